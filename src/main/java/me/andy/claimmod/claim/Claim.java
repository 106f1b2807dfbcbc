/*
 * A land claim is a vertical column over an inclusive XZ rectangle in one world. Each claim has a
 * random UUID, an owner, nested trust tiers, per-claim flag overrides, an admin marker and a
 * priority. The spatial checks, the trust checks and flag resolution read this state, and
 * moveCorner changes the bounds in place. toJson and fromJson round-trip every field, and the
 * private constructor keeps the stored id and creation time.
 */
package me.andy.claimmod.claim;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.andy.claimmod.Claimmod;

import net.minecraft.core.BlockPos;

public class Claim {

    private final UUID id;
    private UUID ownerUuid;
    private String ownerName;
    /**
     * Stays false, and priority stays 0, when the JSON has no adminClaim or priority key.
     */
    private boolean adminClaim = false;
    private int priority = 0;

    private final String worldKey;

    /**
     * These are inclusive block coordinates with minX ≤ maxX and minZ ≤ maxZ. The public
     * constructor and moveCorner keep that order. The JSON constructor takes the values as stored.
     */
    private int minX, minZ, maxX, maxZ;

    private final Set<UUID> coOwners = new HashSet<>();
    private final Set<UUID> trustedPlayers = new HashSet<>();
    /** May modify protection flags only */
    private final Set<UUID> flagsPlayers = new HashSet<>();
    /** Container access only */
    private final Set<UUID> containerPlayers = new HashSet<>();
    /** Travel to this claim */
    private final Set<UUID> travelerPlayers = new HashSet<>();
    /**
     * Every add* method records a display name here, keyed by UUID. getTrustedUuidByName searches
     * this map, so a player can be found by name whatever their tier.
     */
    private final Map<UUID, String> playerNames = new HashMap<>();

    /**
     * Per-claim raw flag overrides. Absent = resolve from config default; present = explicit.
     * Persisted as a JSON object: {"PVP":false, "EDIT_SIGNS":true}
     */
    private final Map<ClaimFlag, Boolean> flags =
            new EnumMap<>(ClaimFlag.class);

    private String claimName;
    private long createdAt;

    // ── Construction ──────────────────────────────────────────────────────────

    public Claim(UUID ownerUuid, String ownerName, String worldKey,
                 int x1, int z1, int x2, int z2) {
        // Each new claim gets a fresh random id. Reloaded claims go through the private
        // constructor instead, so their id stays stable across restarts.
        this.id = UUID.randomUUID();
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName;
        this.worldKey  = worldKey;
        // The two corners may be given in any order. For example, (10,5) and (2,8) give minX 2,
        // maxX 10, minZ 5 and maxZ 8.
        this.minX = Math.min(x1, x2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxZ = Math.max(z1, z2);
        this.claimName = ownerName + "'s claim";
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Used only by fromJson, so the id, createdAt and stored name are restored rather than
     * regenerated.
     */
    private Claim(UUID id, UUID ownerUuid, String ownerName, String worldKey,
                  int minX, int minZ, int maxX, int maxZ, String claimName, long createdAt,
                  boolean adminClaim, int priority) {
        this.id = id;
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName;
        this.worldKey  = worldKey;
        this.minX = minX; this.minZ = minZ;
        this.maxX = maxX; this.maxZ = maxZ;
        this.claimName = claimName;
        this.createdAt = createdAt;
        this.adminClaim = adminClaim;
        this.priority = priority;
    }

    // ── Spatial ───────────────────────────────────────────────────────────────

    public boolean contains(int x, int z) {
        // Both edges are inclusive, and Y is ignored, so the claim covers every height.
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    public boolean contains(BlockPos pos) {
        return contains(pos.getX(), pos.getZ());
    }

    public boolean overlaps(Claim other) {
        // Claims in different worlds never overlap, even when their coordinates coincide.
        if (!this.worldKey.equals(other.worldKey)) return false;
        // The test is inclusive, so touching edges count as overlap. A claim spanning x 0..10 and
        // one spanning x 10..20 share column 10 and return true.
        return other.maxX >= this.minX && other.minX <= this.maxX
                && other.maxZ >= this.minZ && other.minZ <= this.maxZ;
    }

    public int getArea() {
        // The +1 is needed because the bounds are inclusive. For example, x 0..9 and z 0..4 give
        // 10 × 5 = 50 blocks.
        return (maxX - minX + 1) * (maxZ - minZ + 1);
    }

    // ── Trust checks ──────────────────────────────────────────────────────────

    public boolean isOwner(UUID uuid)      { return this.ownerUuid.equals(uuid); }
    /**
     * The tiers nest by delegation: owner implies co-owner, co-owner implies trusted, trusted
     * implies container, and container implies traveler. Flags access is a side branch reached
     * only through the flags set or co-owner status. A trusted player can open containers and
     * travel but cannot change flags.
     */
    public boolean isCoOwner(UUID uuid)    { return coOwners.contains(uuid) || isOwner(uuid); }
    public boolean isTrusted(UUID uuid)    { return trustedPlayers.contains(uuid) || isCoOwner(uuid); }
    public boolean hasFlagsAccess(UUID uuid)    { return flagsPlayers.contains(uuid) || isCoOwner(uuid); }
    public boolean hasContainerAccess(UUID uuid){ return containerPlayers.contains(uuid) || isTrusted(uuid); }
    public boolean hasTravelerAccess(UUID uuid) { return travelerPlayers.contains(uuid) || hasContainerAccess(uuid); }

    /** Add a co-owner (highest trust tier) */
    public void addCoOwner(UUID uuid, String name) {
        // The sets ignore duplicates. Adding the same player again only refreshes their stored
        // name.
        coOwners.add(uuid); playerNames.put(uuid, name);
    }

    public void removeCoOwner(UUID uuid) {
        // Only the co-owner tier is dropped. The name entry stays in playerNames, so
        // getTrustedUuidByName can still resolve it.
        coOwners.remove(uuid);
    }

    public void addTrusted(UUID uuid, String name) {
        trustedPlayers.add(uuid); playerNames.put(uuid, name);
    }

    public void addFlags(UUID uuid, String name) {
        flagsPlayers.add(uuid); playerNames.put(uuid, name);
    }

    public void addContainer(UUID uuid, String name) {
        containerPlayers.add(uuid); playerNames.put(uuid, name);
    }

    public void addTraveler(UUID uuid, String name) {
        travelerPlayers.add(uuid); playerNames.put(uuid, name);
    }

    public void removeAllTrust(UUID uuid) {
        // Clears every tier and the name entry. Ownership is unaffected, because the owner is held
        // separately in ownerUuid.
        coOwners.remove(uuid); trustedPlayers.remove(uuid); flagsPlayers.remove(uuid);
        containerPlayers.remove(uuid); travelerPlayers.remove(uuid); playerNames.remove(uuid);
    }

    /** True if the player has any trust tier in this claim. */
    public boolean hasAnyTrust(UUID uuid) {
        return coOwners.contains(uuid) || trustedPlayers.contains(uuid) || flagsPlayers.contains(uuid)
                || containerPlayers.contains(uuid) || travelerPlayers.contains(uuid);
    }

    public UUID getTrustedUuidByName(String name) {
        // The name match ignores case and returns the first hit in HashMap iteration order. If two
        // UUIDs share a name, which one is returned is unspecified.
        for (Map.Entry<UUID, String> e : playerNames.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) return e.getKey();
        }
        return null;
    }

    /** Returns the player's highest-tier trust label for display. */
    public String getTrustTierName(UUID uuid) {
        // Tiers are checked from highest to lowest, so a player in several sets is shown only
        // their top tier.
        if (isOwner(uuid))           return "Owner";
        if (coOwners.contains(uuid))        return "Co-Owner";
        if (trustedPlayers.contains(uuid))  return "Trusted";
        if (flagsPlayers.contains(uuid))    return "Flags";
        if (containerPlayers.contains(uuid))return "Container";
        if (travelerPlayers.contains(uuid)) return "Traveler";
        return "None";
    }

    // ── Flag accessors ────────────────────────────────────────────────────────

    /** Raw stored override — null means no explicit override exists (use config default). */
    public Boolean getFlagRaw(ClaimFlag flag) { return flags.get(flag); }

    /** Effective value: explicit override if set, otherwise resolved from config. */
    public boolean getFlag(ClaimFlag flag) {
        // Resolution order is the explicit override, then the config default for this world, then
        // the enum's own default. The last is used only when the config has not been created yet.
        Boolean explicit = flags.get(flag);
        if (explicit != null) return explicit;
        if (Claimmod.getConfig() != null) {
            return Claimmod.getConfig().getFlagDefault(worldKey, flag);
        }
        return flag.getDefaultValue();
    }

    /** Explicitly set a flag override (stored even if equal to config default). */
    public void setFlag(ClaimFlag flag, boolean v) { flags.put(flag, v); }

    /** Remove an explicit override — the flag reverts to the config default. */
    public void clearFlag(ClaimFlag flag) { flags.remove(flag); }

    // ── Admin Claim ───────────────────────────────────────────────────────────

    public boolean isAdminClaim() { return adminClaim; }
    public void setAdminClaim(boolean v) { this.adminClaim = v; }
    public int getPriority() { return priority; }
    public void setPriority(int p) { this.priority = p; }

    // ── Corner resizing ────────────────────────────────────────────────────────

    public enum Corner {
        MIN_MIN, // minX, minZ
        MAX_MIN, // maxX, minZ
        MIN_MAX, // minX, maxZ
        MAX_MAX  // maxX, maxZ
    }

    /**
     * Returns which corner has exactly the given XZ, or null if it doesn't match
     * any corner exactly.
     */
    public Corner getExactCorner(BlockPos pos) {
        // The corners are tested in a fixed order. On a claim one block wide or long, several
        // corners coincide and the first match wins. A 1×1 claim at (5,5) returns MIN_MIN.
        int bx = pos.getX(), bz = pos.getZ();
        if (bx == minX && bz == minZ) return Corner.MIN_MIN;
        if (bx == maxX && bz == minZ) return Corner.MAX_MIN;
        if (bx == minX && bz == maxZ) return Corner.MIN_MAX;
        if (bx == maxX && bz == maxZ) return Corner.MAX_MAX;
        return null;
    }

    /**
     * Moves the specified corner to the new XZ position, ensuring the claim
     * dimensions remain positive (min ≤ max).
     */
    public void moveCorner(Corner corner, int newX, int newZ) {
        // Clamping against the opposite edge stops a corner from crossing over; the claim
        // collapses to one block wide instead. With minX 0 and maxX 10, moving MIN_MIN to x 15
        // sets minX to 10.
        switch (corner) {
            case MIN_MIN -> { minX = Math.min(newX, maxX); minZ = Math.min(newZ, maxZ); }
            case MAX_MIN -> { maxX = Math.max(newX, minX); minZ = Math.min(newZ, maxZ); }
            case MIN_MAX -> { minX = Math.min(newX, maxX); maxZ = Math.max(newZ, minZ); }
            case MAX_MAX -> { maxX = Math.max(newX, minX); maxZ = Math.max(newZ, minZ); }
        }
    }

    // ── Serialization ─────────────────────────────────────────────────────────

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        // UUIDs are written as strings, and the trust tiers are written as arrays further down.
        // fromJson reads back every key written here.
        obj.addProperty("id",        id.toString());
        obj.addProperty("ownerUuid", ownerUuid.toString());
        obj.addProperty("ownerName", ownerName);
        obj.addProperty("worldKey",  worldKey);
        obj.addProperty("minX", minX); obj.addProperty("minZ", minZ);
        obj.addProperty("maxX", maxX); obj.addProperty("maxZ", maxZ);
        obj.addProperty("claimName", claimName);
        obj.addProperty("createdAt", createdAt);
        obj.addProperty("adminClaim", adminClaim);
        obj.addProperty("priority", priority);

        JsonArray coOwnerArr = new JsonArray();
        coOwners.forEach(u -> coOwnerArr.add(u.toString()));
        obj.add("coOwners", coOwnerArr);

        JsonArray trusted = new JsonArray();
        trustedPlayers.forEach(u -> trusted.add(u.toString()));
        obj.add("trusted", trusted);

        JsonArray flagsTier = new JsonArray();
        flagsPlayers.forEach(u -> flagsTier.add(u.toString()));
        obj.add("flagsTier", flagsTier);

        JsonArray container = new JsonArray();
        containerPlayers.forEach(u -> container.add(u.toString()));
        obj.add("container", container);

        JsonArray traveler = new JsonArray();
        travelerPlayers.forEach(u -> traveler.add(u.toString()));
        obj.add("traveler", traveler);

        JsonObject names = new JsonObject();
        playerNames.forEach((u, n) -> names.addProperty(u.toString(), n));
        obj.add("playerNames", names);

        // Per-claim flag overrides — only stored if explicitly set
        JsonObject flagsObj = new JsonObject();
        // Keys are enum names. Flags without an override are left out, so changing the config
        // default later still changes them in saved claims.
        flags.forEach((flag, val) -> flagsObj.addProperty(flag.name(), val));
        obj.add("flags", flagsObj);

        return obj;
    }

    public static Claim fromJson(JsonObject obj) {
        // These keys are required. Gson returns null for an absent key, so a missing one ends in a
        // NullPointerException, and a malformed UUID throws IllegalArgumentException.
        UUID   id        = UUID.fromString(obj.get("id").getAsString());
        UUID   ownerUuid = UUID.fromString(obj.get("ownerUuid").getAsString());
        String owner     = obj.get("ownerName").getAsString();
        String world     = obj.get("worldKey").getAsString();
        int    minX      = obj.get("minX").getAsInt();
        int    minZ      = obj.get("minZ").getAsInt();
        int    maxX      = obj.get("maxX").getAsInt();
        int    maxZ      = obj.get("maxZ").getAsInt();
        String name      = obj.get("claimName").getAsString();
        long   created   = obj.get("createdAt").getAsLong();

        // Optional keys fall back to false and 0, matching the field initialisers.
        boolean admin    = obj.has("adminClaim") && obj.get("adminClaim").getAsBoolean();
        int priority     = obj.has("priority") ? obj.get("priority").getAsInt() : 0;
        Claim claim = new Claim(id, ownerUuid, owner, world, minX, minZ, maxX, maxZ, name, created, admin, priority);

        // Each tier array is optional, and an absent array leaves that tier empty. The lambdas
        // write straight into the final sets of the new instance.
        if (obj.has("coOwners")) obj.getAsJsonArray("coOwners").forEach(e -> claim.coOwners.add(UUID.fromString(e.getAsString())));
        if (obj.has("trusted"))    obj.getAsJsonArray("trusted").forEach(e -> claim.trustedPlayers.add(UUID.fromString(e.getAsString())));
        if (obj.has("flagsTier"))  obj.getAsJsonArray("flagsTier").forEach(e -> claim.flagsPlayers.add(UUID.fromString(e.getAsString())));
        if (obj.has("container"))  obj.getAsJsonArray("container").forEach(e -> claim.containerPlayers.add(UUID.fromString(e.getAsString())));
        if (obj.has("traveler"))   obj.getAsJsonArray("traveler").forEach(e -> claim.travelerPlayers.add(UUID.fromString(e.getAsString())));
        if (obj.has("playerNames")) obj.getAsJsonObject("playerNames")
                .entrySet().forEach(e -> claim.playerNames.put(UUID.fromString(e.getKey()), e.getValue().getAsString()));

        // Restore per-claim flag overrides only (config is authoritative for everything else)
        if (obj.has("flags")) {
            obj.getAsJsonObject("flags").entrySet().forEach(entry -> {
                // fromKey ignores case and returns null for unknown names, so a flag that is no
                // longer in ClaimFlag is dropped silently rather than failing the load.
                ClaimFlag flag = ClaimFlag.fromKey(entry.getKey());
                if (flag != null) {
                    claim.flags.put(flag, entry.getValue().getAsBoolean());
                }
            });
        }

        return claim;
    }

    // ── Getters / Setters ─────────────────────────────────────────────────────

    public UUID   getId()          { return id; }
    public UUID   getOwnerUuid()   { return ownerUuid; }
    public String getOwnerName()   { return ownerName; }
    /**
     * Replacing the owner does not touch the trust sets or playerNames. A new owner who was also a
     * co-owner stays in coOwners.
     */
    public void   setOwnerUuid(UUID u)   { this.ownerUuid = u; }
    public void   setOwnerName(String n) { this.ownerName = n; }
    public String getWorldKey()    { return worldKey; }
    public int    getMinX()        { return minX; }
    public int    getMinZ()        { return minZ; }
    public int    getMaxX()        { return maxX; }
    public int    getMaxZ()        { return maxZ; }
    public String getClaimName()   { return claimName; }
    public void   setClaimName(String n) { this.claimName = n; }
    public long   getCreatedAt()   { return createdAt; }

    /**
     * These are read-only views of the live sets, so later add/remove calls show through them.
     * Changes must go through the add/remove methods.
     */
    public Set<UUID>        getCoOwners()    { return Collections.unmodifiableSet(coOwners); }
    public Set<UUID>        getTrustedPlayers() { return Collections.unmodifiableSet(trustedPlayers); }
    public Set<UUID>        getFlagsPlayers()  { return Collections.unmodifiableSet(flagsPlayers); }
    public Set<UUID>        getContainerPlayers() { return Collections.unmodifiableSet(containerPlayers); }
    public Set<UUID>        getTravelerPlayers() { return Collections.unmodifiableSet(travelerPlayers); }
    public Map<UUID,String> getPlayerNames() { return Collections.unmodifiableMap(playerNames); }

    /**
     * Holds explicit overrides only. Use getFlag to get the effective value, including config
     * defaults.
     */
    public Map<ClaimFlag, Boolean> getFlags() {
        return Collections.unmodifiableMap(flags);
    }
}
