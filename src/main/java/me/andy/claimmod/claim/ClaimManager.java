package me.andy.claimmod.claim;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;

/**
 * Stores and queries all claims.
 *
 * <p>Access pattern is heavily biased toward "is this position in a claim?".
 * To make that O(1) on average instead of O(n) over all claims, we maintain a
 * per-world index that maps chunk coordinates (X >> 4, Z >> 4) to the claims
 * touching that chunk. A lookup hits one chunk bucket, scans the candidate
 * claims, and returns the one containing the position.
 *
 * <p>The index is updated whenever a claim is added, removed or re-indexed.
 */
public class ClaimManager {

    /**
     * Every claim stored here is also entered in chunkIndex under each chunk its bounds touch.
     */
    private final Map<UUID, Claim> claimsById = new ConcurrentHashMap<>();

    /** worldKey -> (chunkKey -> claims touching that chunk). */
    private final Map<String, Map<Long, Set<Claim>>> chunkIndex = new ConcurrentHashMap<>();

    public void addClaim(Claim claim) {
        claimsById.put(claim.getId(), claim);
        indexClaim(claim);
    }

    public void removeClaim(UUID claimId) {
        // Unknown ids are ignored and nothing is unindexed.
        Claim claim = claimsById.remove(claimId);
        if (claim != null) {
            unindexClaim(claim);
        }
    }

    /** Re-indexes a claim after its bounds changed (resize). */
    public void reindexClaim(Claim claim) {
        // This must run before indexClaim. Unindexing scans every bucket, so it also drops the
        // claim from chunks the old bounds covered but the new ones don't.
        unindexClaim(claim);
        indexClaim(claim);
    }

    public Optional<Claim> getClaimById(UUID id) {
        return Optional.ofNullable(claimsById.get(id));
    }

    /**
     * Read-only live view that reflects later adds and removes.
     */
    public Collection<Claim> getAllClaims() {
        return Collections.unmodifiableCollection(claimsById.values());
    }

    /**
     * Finds the claim at the given coordinates. Returns the one with the
     * highest priority, or empty if no claim covers that position.
     *
     * <p>O(1) average: hits one chunk bucket and scans the claims that
     * have a chunk overlapping it.
     */
    public Optional<Claim> getClaimAt(String worldKey, int x, int z) {
        Map<Long, Set<Claim>> worldChunks = chunkIndex.get(worldKey);
        if (worldChunks == null) {
            return Optional.empty();
        }
        // x >> 4 floors toward negative infinity, so x = -1 lands in chunk -1, not 0 as x / 16
        // would give.
        Set<Claim> bucket = worldChunks.get(chunkKey(x >> 4, z >> 4));
        if (bucket == null) {
            return Optional.empty();
        }
        Claim best = null;
        // The bucket holds every claim touching this chunk, not only those containing the point,
        // so contains() still filters. On equal priority the first claim seen wins, and the set
        // has no fixed iteration order.
        for (Claim c : bucket) {
            if (c.contains(x, z)
                    && (best == null || c.getPriority() > best.getPriority())) {
                best = c;
            }
        }
        return Optional.ofNullable(best);
    }

    public Optional<Claim> getClaimAt(String worldKey, BlockPos pos) {
        return getClaimAt(worldKey, pos.getX(), pos.getZ());
    }

    /* Returns all claims containing the given position, sorted by priority DESC. */
    public List<Claim> getAllClaimsAt(String worldKey, int x, int z) {
        Map<Long, Set<Claim>> worldChunks = chunkIndex.get(worldKey);
        if (worldChunks == null) {
            return List.of();
        }
        Set<Claim> bucket = worldChunks.get(chunkKey(x >> 4, z >> 4));
        if (bucket == null) {
            return List.of();
        }
        // Highest priority comes first.
        return bucket.stream()
                .filter(c -> c.contains(x, z))
                .sorted(Comparator.comparingInt(Claim::getPriority).reversed())
                .collect(Collectors.toList());
    }

    /**
     * Returns claims touching any chunk in the square around (cx, cz), without an exact distance
     * check. For example, cx = 0 with blockRadius = 20 scans chunk columns -2 through 1. Results
     * follow scan order, not priority.
     */
    public List<Claim> getClaimsNear(String worldKey, int cx, int cz, int blockRadius) {
        List<Claim> result = new ArrayList<>();
        // A claim spanning several chunks sits in several buckets, and the id set keeps each one
        // once.
        Set<UUID> seen = new HashSet<>();
        int minCX = (cx - blockRadius) >> 4;
        int maxCX = (cx + blockRadius) >> 4;
        int minCZ = (cz - blockRadius) >> 4;
        int maxCZ = (cz + blockRadius) >> 4;
        Map<Long, Set<Claim>> worldChunks = chunkIndex.get(worldKey);
        if (worldChunks == null) {
            return result;
        }
        for (int chX = minCX; chX <= maxCX; chX++) {
            for (int chZ = minCZ; chZ <= maxCZ; chZ++) {
                Set<Claim> bucket = worldChunks.get(chunkKey(chX, chZ));
                if (bucket == null) {
                    continue;
                }
                for (Claim c : bucket) {
                    if (seen.add(c.getId())) {
                        result.add(c);
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when the suggested rectangle overlaps any existing claim. Standard
     * AABB test, sped up by checking only claims that touch the same chunks.
     */
    public boolean overlapsExistingClaim(String worldKey, int x1, int z1, int x2, int z2, UUID skipId) {
        // The corners may come in either order.
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minZ = Math.min(z1, z2);
        int maxZ = Math.max(z1, z2);
        Map<Long, Set<Claim>> worldChunks = chunkIndex.get(worldKey);
        if (worldChunks == null) {
            return false;
        }
        int minCX = minX >> 4;
        int maxCX = maxX >> 4;
        int minCZ = minZ >> 4;
        int maxCZ = maxZ >> 4;
        Set<UUID> checked = new HashSet<>();
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                Set<Claim> bucket = worldChunks.get(chunkKey(cx, cz));
                if (bucket == null) {
                    continue;
                }
                for (Claim c : bucket) {
                    // Skip claims already tested through another chunk.
                    if (!checked.add(c.getId())) {
                        continue;
                    }
                    // With a null skipId, every claim is tested.
                    if (skipId != null && c.getId().equals(skipId)) {
                        continue;
                    }
                    // Equal edges count as overlap, so a claim whose max X equals the rectangle's
                    // min X is reported.
                    if (c.getMaxX() < minX || c.getMinX() > maxX
                            || c.getMaxZ() < minZ || c.getMinZ() > maxZ) {
                        continue;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public List<Claim> getClaimsOwnedBy(UUID playerUuid) {
        return claimsById.values().stream()
                .filter(c -> c.getOwnerUuid().equals(playerUuid))
                .collect(Collectors.toList());
    }

    public List<Claim> getClaimsOwnedOrCoOwnedBy(UUID playerUuid) {
        return claimsById.values().stream()
                .filter(c -> c.getOwnerUuid().equals(playerUuid) || c.getCoOwners().contains(playerUuid))
                .collect(Collectors.toList());
    }

    /**
     * Only claims the player owns are counted, not co-owned ones, and admin claims are left out.
     */
    public int getTotalBlocksClaimedBy(UUID playerUuid) {
        return getClaimsOwnedBy(playerUuid).stream()
                .filter(c -> !c.isAdminClaim())
                .mapToInt(Claim::getArea)
                .sum();
    }

    public void clear() {
        // Clearing both maps keeps the index and the id map in step.
        claimsById.clear();
        chunkIndex.clear();
    }

    /* === index helpers === */

    private void indexClaim(Claim claim) {
        // A claim is placed only under its own world's map, so a lookup with another world key
        // never sees it.
        Map<Long, Set<Claim>> worldChunks = chunkIndex.computeIfAbsent(
                claim.getWorldKey(), k -> new ConcurrentHashMap<>());
        int minCX = claim.getMinX() >> 4;
        int maxCX = claim.getMaxX() >> 4;
        int minCZ = claim.getMinZ() >> 4;
        int maxCZ = claim.getMaxZ() >> 4;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                // Every chunk the bounds touch gets the claim. For example, X 10..40 covers chunks
                // 0 through 2.
                worldChunks.computeIfAbsent(chunkKey(cx, cz), k -> ConcurrentHashMap.newKeySet())
                        .add(claim);
            }
        }
    }

    private void unindexClaim(Claim claim) {
        Map<Long, Set<Claim>> worldChunks = chunkIndex.get(claim.getWorldKey());
        if (worldChunks == null) {
            return;
        }
        // This scans all buckets of the world rather than the claim's chunk range, because on
        // resize the bounds have already changed and the old range can't be computed. Emptied
        // buckets stay in the map. The claim's world key is assumed unchanged.
        for (Set<Claim> bucket : worldChunks.values()) {
            bucket.remove(claim);
        }
    }

    private static long chunkKey(int cx, int cz) {
        // cx fills the high 32 bits and cz the low 32. The mask stops a negative cz from
        // sign-extending over cx, so cx = 1, cz = -1 gives 0x00000001FFFFFFFF.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }
}
