/*
 * Stores claims on disk as one pretty-printed JSON file per claim, named by the claim id, inside a
 * per-dimension folder of the world save. loadAll empties the in-memory ClaimManager and rebuilds
 * it from every loaded dimension's folder, loading that dimension's world config along the way.
 * saveAll, saveClaim and deleteClaim each match the claim's world key against the loaded levels to
 * find its folder. The ClaimManager and ClaimSessionManager are created once per instance and
 * handed to the event handlers through the getters. If no loaded level matches a claim's world
 * key, its file is neither written nor deleted.
 */
package me.andy.claimmod.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimManager;
import me.andy.claimmod.claim.ClaimSessionManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

public class ClaimDataManager {

    /**
     * One shared Gson instance for every write; pretty printing changes only the layout of the
     * saved files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final MinecraftServer server;
    private final ClaimManager claimManager = new ClaimManager();
    private final ClaimSessionManager sessionManager = new ClaimSessionManager();

    public ClaimDataManager(MinecraftServer server) {
        this.server = server;
    }

    public ClaimManager getClaims() { return claimManager; }
    public ClaimSessionManager getSessions() { return sessionManager; }

    // ─── Load ───────────────────────────────────────────────────────────────

    public void loadAll() {
        // Clearing first makes a load replace the in-memory claims rather than merge with them, so
        // a claim whose file fails to parse is simply missing afterwards.
        claimManager.clear();
        for (ServerLevel level : server.getAllLevels()) {
            String worldKey = level.dimension().identifier().toString();
            // Load world config for this dimension
            Claimmod.getConfig().loadWorldConfig(worldKey);
            
            Path dir = getClaimsDir(level);
            // A dimension without a claims folder has nothing to load, because the folder is only
            // created by the first save into it.
            if (!Files.exists(dir)) continue;

            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
                for (Path file : stream) {
                    // Each file gets its own try, so a malformed or unreadable file is logged and
                    // skipped while the remaining files in the folder still load.
                    try (Reader r = Files.newBufferedReader(file)) {
                        JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                        Claim claim = Claim.fromJson(obj);
                        claimManager.addClaim(claim);
                    } catch (Exception e) {
                        Claimmod.LOGGER.error("Failed to load claim from {}: {}", file, e.getMessage());
                    }
                }
            } catch (IOException e) {
                // A failure while listing the folder drops only the rest of that dimension; the
                // loop moves on to the other levels.
                Claimmod.LOGGER.error("Failed to read claims dir for {}: {}", worldKey, e.getMessage());
            }
        }
        Claimmod.LOGGER.info("Loaded {} claims.", claimManager.getAllClaims().size());
    }

    // ─── Save ───────────────────────────────────────────────────────────────

    public void saveAll() {
        // Builds a world key to folder map once, so each claim then costs one map lookup instead
        // of a scan over all levels.
        Map<String, Path> worldPaths = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            worldPaths.put(level.dimension().identifier().toString(), getClaimsDir(level));
        }
        for (Claim claim : claimManager.getAllClaims()) {
            Path dir = worldPaths.get(claim.getWorldKey());
            // A claim whose dimension is not loaded is skipped, and any existing file for it stays
            // as it was.
            if (dir == null) continue;
            saveClaim(claim, dir);
        }
    }

    /**
     * Finds the folder by scanning the loaded levels and writes to the first match; it does
     * nothing if no level matches the world key.
     */
    public void saveClaim(Claim claim) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().identifier().toString().equals(claim.getWorldKey())) {
                saveClaim(claim, getClaimsDir(level));
                return;
            }
        }
    }

    public void deleteClaim(Claim claim) {
        // The claim leaves memory even when no level matches, and in that case its file stays on
        // disk.
        claimManager.removeClaim(claim.getId());
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().identifier().toString().equals(claim.getWorldKey())) {
                Path file = getClaimsDir(level).resolve(claim.getId() + ".json");
                try {
                    // deleteIfExists treats a missing file as success, so deleting a claim that
                    // was never saved is not an error.
                    Files.deleteIfExists(file);
                } catch (IOException e) {
                    Claimmod.LOGGER.error("Could not delete claim file {}: {}", file, e.getMessage());
                }
                return;
            }
        }
    }

    private void saveClaim(Claim claim, Path dir) {
        try {
            // Creates the whole folder chain if it is missing. The write below replaces any
            // earlier file for the same id.
            Files.createDirectories(dir);
            Path file = dir.resolve(claim.getId() + ".json");
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(claim.toJson(), w);
            }
        } catch (IOException e) {
            Claimmod.LOGGER.error("Failed to save claim {}: {}", claim.getId(), e.getMessage());
        }
    }

    /**
     * The overworld keeps its claims directly under the world root; every other dimension uses
     * dimensions/namespace/path. For example, minecraft:the_nether resolves to
     * root/dimensions/minecraft/the_nether/claimmod/claims, and the overworld to
     * root/claimmod/claims.
     */
    private Path getClaimsDir(ServerLevel level) {
        Path worldRoot = server.getWorldPath(LevelResource.ROOT);
        String dimId = level.dimension().identifier().toString();
        
        Path dimFolder;
        if (dimId.equals("minecraft:overworld")) {
            dimFolder = worldRoot;
        } else {
            // e.g. "minecraft:the_nether" -> ["minecraft", "the_nether"]
            String[] parts = dimId.split(":", 2);
            String namespace = parts[0];
            // If an id has no colon, the whole id serves as both namespace and path.
            String path = parts.length > 1 ? parts[1] : parts[0];
            
            dimFolder = worldRoot.resolve("dimensions")
                                 .resolve(namespace)
                                 .resolve(path);
        }
        
        return dimFolder.resolve("claimmod").resolve("claims");
    }
}
