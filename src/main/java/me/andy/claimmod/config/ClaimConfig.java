/*
 * Loads a global YAML config from config/claimmod/config.yml into a nested map, plus per-world
 * override files from config/claimmod/worlds into a map keyed by world key, and answers typed
 * lookups over both. load must run first; until then root is empty and every getter returns its
 * fallback. Flag defaults, flag locks and restricted commands read the world map first and
 * otherwise use the global tree. setFlagDefault and toggleFlagLock change the in-memory world map
 * and at once rewrite that world's file through saveWorldConfig. Missing files are created from a
 * bundled resource or inline text, and read errors are only logged, keeping whatever was loaded
 * before.
 */
package me.andy.claimmod.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.ClaimFlag;

import net.minecraft.server.MinecraftServer;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class ClaimConfig {

    /**
     * Relative paths, so they resolve against the server's working directory.
     */
    private static final Path CONFIG_DIR  = Paths.get("config", "claimmod");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("config.yml");
    private static final Path WORLDS_DIR  = CONFIG_DIR.resolve("worlds");

    /**
     * Replaced as a whole only when a load parses to a map, which is why it is not final.
     */
    private Map<String, Object> root = new HashMap<>();
    /**
     * Keyed by the raw world key such as "minecraft:overworld", not by the sanitized file name.
     */
    private final Map<String, Map<String, Object>> worldConfigs = new HashMap<>();

    // ─── Loading ──────────────────────────────────────────────────────────────

    public void load() {
        try {
            // createDirectories does not fail when the directory already exists, so repeated loads
            // are fine.
            Files.createDirectories(CONFIG_DIR);
            Files.createDirectories(WORLDS_DIR);

            // The default is written only when the file is absent, so edits to an existing file
            // are never overwritten.
            if (!Files.exists(CONFIG_FILE)) writeDefaultConfig();

            Yaml yaml = new Yaml();
            try (InputStream is = Files.newInputStream(CONFIG_FILE)) {
                Object loaded = yaml.load(is);
                // An empty file parses to null and a scalar is not a map; both leave root at its
                // previous value. castMap turns only the top-level keys into strings, and nested
                // maps keep the keys SnakeYAML produced.
                if (loaded instanceof Map<?, ?> map) root = castMap(map);
            }
            Claimmod.LOGGER.info("ClaimMod config loaded from {}", CONFIG_FILE);
        } catch (IOException | YAMLException e) {
            Claimmod.LOGGER.error("Failed to load ClaimMod config", e);
        }
    }

    public void loadWorldConfig(String worldKey) {
        // Colons and slashes cannot stay in a file name, so "minecraft:the_nether" becomes
        // "minecraft_the_nether.yml"; two keys that differ only in those characters share one
        // file.
        String safeName = worldKey.replace(':', '_').replace('/', '_');
        Path   worldFile = WORLDS_DIR.resolve(safeName + ".yml");

        // The example file holds only comments, so the first load parses to null and no entry is
        // stored until the file is edited or saved.
        if (!Files.exists(worldFile)) writeExampleWorldConfig(worldFile, worldKey);

        Yaml yaml = new Yaml();
        // If writing the example failed, this open throws NoSuchFileException, an IOException,
        // which the catch below logs.
        try (InputStream is = Files.newInputStream(worldFile)) {
            Object loaded = yaml.load(is);
            // A non-map result leaves any earlier entry for this world in place.
            if (loaded instanceof Map<?, ?> map) {
                worldConfigs.put(worldKey, castMap(map));
                Claimmod.LOGGER.info("ClaimMod world config loaded for {}", worldKey);
            }
        } catch (IOException | YAMLException e) {
            Claimmod.LOGGER.warn("Could not load world config for {}: {}", worldKey, e.getMessage());
        }
    }

    public void saveWorldConfig(String worldKey) {
        String safeName  = worldKey.replace(':', '_').replace('/', '_');
        Path   worldFile = WORLDS_DIR.resolve(safeName + ".yml");
        // Saving a world that was never loaded creates an empty entry and writes it out.
        Map<String, Object> wc = worldConfigs.computeIfAbsent(worldKey, k -> new LinkedHashMap<>());
        try {
            DumperOptions opts = new DumperOptions();
            // Block style puts each key on its own line instead of inline braces.
            opts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            opts.setPrettyFlow(true);
            Yaml yaml = new Yaml(opts);
            // The dump replaces the whole file, so comments a user wrote in it, including the
            // example header, are lost.
            Files.writeString(worldFile, yaml.dump(wc));
        } catch (IOException e) {
            Claimmod.LOGGER.error("Failed to save world config for {}: {}", worldKey, e.getMessage());
        }
    }

    // ─── Flag defaults ────────────────────────────────────────────────────────

    public boolean getFlagDefault(String worldKey, ClaimFlag flag) {
        Map<String, Object> wc = worldConfigs.get(worldKey);
        if (wc != null) {
            // World overrides are flat keys with a literal dot, e.g. FIRE_SPREAD reads the
            // top-level key "flags.fire_spread", not a nested flags map. A quoted "true" is a
            // String and is ignored.
            Object v = wc.get("flags." + flag.name().toLowerCase());
            if (v instanceof Boolean b) return b;
        }
        // The global lookup is nested instead: default_flags then fire_spread. The enum's own
        // default applies when that is missing or not a boolean.
        return getBoolean("default_flags." + flag.name().toLowerCase(), flag.getDefaultValue());
    }

    public void setFlagDefault(String worldKey, ClaimFlag flag, boolean value) {
        Map<String, Object> wc = worldConfigs.computeIfAbsent(worldKey, k -> new LinkedHashMap<>());
        wc.put("flags." + flag.name().toLowerCase(), value);
        // Every change is written to disk at once.
        saveWorldConfig(worldKey);
    }

    public boolean isFlagLocked(String worldKey, ClaimFlag flag) {
        Map<String, Object> wc = worldConfigs.get(worldKey);
        // Locks exist only in world files; with no world entry nothing is locked.
        if (wc == null) return false;
        Object locked = wc.get("locked_flags");
        if (locked instanceof List<?> list) {
            // Matching ignores case, so "PVP" in the file locks the PVP flag.
            return list.stream().anyMatch(e ->
                e instanceof String s && s.equalsIgnoreCase(flag.name()));
        }
        return false;
    }

    public void toggleFlagLock(String worldKey, ClaimFlag flag) {
        Map<String, Object> wc = worldConfigs.computeIfAbsent(worldKey, k -> new LinkedHashMap<>());
        @SuppressWarnings("unchecked")
        List<String> locked = (List<String>) wc.computeIfAbsent("locked_flags", k -> new ArrayList<String>());
        String key = flag.name().toLowerCase();
        // removeIf returns true only if something was removed, which makes this a toggle: with
        // ["PVP"], toggling PVP empties the list, and toggling again adds "pvp" in lower case.
        if (!locked.removeIf(e -> e.equalsIgnoreCase(key))) locked.add(key);
        saveWorldConfig(worldKey);
    }

    // ─── Restricted commands ──────────────────────────────────────────────────

    public List<String> getRestrictedCommands(String worldKey) {
        Map<String, Object> wc = worldConfigs.get(worldKey);
        if (wc != null) {
            Object v = wc.get("restricted_commands");
            // A world list wins outright, even when empty, so a world can clear the global list
            // with an empty list.
            if (v instanceof List<?> list)
                return list.stream().filter(e -> e instanceof String)
                    .map(e -> ((String) e).toLowerCase().replaceFirst("^/", "")).toList();
        }
        // A bare "restricted_commands:" key, as in the inline defaults, parses to null and yields
        // an empty list.
        Object v = get("restricted_commands", null);
        if (v instanceof List<?> list)
            return list.stream().filter(e -> e instanceof String)
                .map(e -> ((String) e).toLowerCase().replaceFirst("^/", "")).toList();
        return List.of();
    }

    // ─── Tool blacklist dimensions ───────────────────────────────────────────────
 
    /**
     * Dimension names listed under "tool_blacklist_dimensions" for the claim tool.
     */
    public List<String> getToolBlacklistDimensions() {
        // Read only from the global config; world files have no say here.
        Object v = get("tool_blacklist_dimensions", null);
        if (v instanceof List<?> list)
            return list.stream().filter(e -> e instanceof String).map(e -> (String) e).toList();
        return List.of();
    }
    /**
     * Walks a dotted path through nested maps, so "claim_tool_item.glint" reads glint under
     * claim_tool_item. Returns the fallback if a step is not a map or the leaf is absent. The cast
     * is unchecked, and getString, getBoolean, getInt and the list getters test the type themselves.
     */
    public <T> T get(String key, T fallback) {
        // A key with no dot skips the loop and reads root directly.
        String[] parts = key.split("\\.");
        Map<String, Object> current = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            // Lists are not walked, so a path through a list element returns the fallback.
            if (!(next instanceof Map<?, ?> m)) return fallback;
            @SuppressWarnings("unchecked")
            Map<String, Object> cast = (Map<String, Object>) m;
            current = cast;
        }
        Object value = current.get(parts[parts.length - 1]);
        // A key written with no value parses to null and counts as absent.
        if (value == null) return fallback;
        @SuppressWarnings("unchecked")
        T result = (T) value;
        return result;
    }

    /**
     * A value of another type, e.g. a number under a name key, gives the fallback.
     */
    public String  getString(String key, String fallback) { return get(key, null) instanceof String v ? v : fallback; }
    public boolean isClaimToolGlint() { return getBoolean("claim_tool_item.glint", true); }
    public boolean isClaimToolHideAttributeTooltips() { return getBoolean("claim_tool_item.hide_attribute_tooltips", true); }
    public int getClaimToolItemModelData() { return getInt("claim_tool_item.custom_model_data", 1999); }
    public String getAdminToolName() { return getString("admin_claim_tool_item.name", "&c&lAdmin Claim Shovel"); }
    public List<String> getAdminToolLore() { return getStringList("admin_claim_tool_item.lore"); }
    public boolean isAdminToolGlint() { return getBoolean("admin_claim_tool_item.glint", true); }
    public boolean isAdminToolHideAttributeTooltips() { return getBoolean("admin_claim_tool_item.hide_attribute_tooltips", true); }
    public int getAdminToolItemModelData() { return getInt("admin_claim_tool_item.custom_model_data", 1999); }
    public boolean getBoolean(String key, boolean fallback) { return get(key, null) instanceof Boolean v ? v : fallback; }
    public String getClaimToolId()        { return getString("claim_tool", "minecraft:golden_shovel"); }
    public String getAdminClaimToolId()  { return getString("admin_claim_tool", "minecraft:copper_shovel"); }
    public int    getClaimToolModelData() {
        // -1 marks "not set"; only a value of zero or more under claim_tool_item is used.
        int v = getInt("claim_tool_item.custom_model_data", -1);
        if (v >= 0) return v;
        // Otherwise the top-level claim_tool_model_data key applies, then 1999.
        return getInt("claim_tool_model_data", 1999);
    }
    public String getClaimToolName() { return getString("claim_tool_item.name", "&6&lClaiming Shovel"); }
    public List<String> getClaimToolLore() { return getStringList("claim_tool_item.lore"); }
    public List<String> getStringList(String key) {
        Object v = get(key, null);
        if (v instanceof List<?> list)
            return list.stream().filter(e -> e instanceof String).map(e -> (String) e).toList();
        return List.of();
    }
    public int getInt(String key, int fallback) {
        Object v = get(key, null);
        // Any Number is accepted: 2.9 becomes 2 through intValue, and a Long beyond int range
        // wraps.
        return v instanceof Number n ? n.intValue() : fallback;
    }
    public int getMinClaimArea()               { return getInt("min_claim_area", 32); }
    public int getMaxClaimArea()               { return getInt("max_claim_area", 0); }
    public int getMaxClaimBlocksPerPlayer()     { return getInt("max_claim_blocks_per_player", 0); }
    public int getMaxClaimsPerPlayer()          { return getInt("max_claims_per_player", 0); }
    public int getAdminPermissionLevel()       { return getInt("admin_permission_level", 2); }
    public int getBorderViewRange()            { return getInt("border_view_range", 20); }
    public int getBorderSpacing()              { return getInt("border_spacing", 8); }
    public int getStartingClaimBlocks()        { return getInt("starting_claim_blocks", 500); }
    public int getAdminClaimDefaultPriority() { return getInt("admin_claim_default_priority", 100); }
    /**
     * Fills the title template's placeholders and turns &-colour codes into section-sign codes.
     */
    public String resolveCompanionTooltipTitle(MinecraftServer server, String worldKey, String claimName, String ownerName) {
        String raw = getString("companion_tooltip_title", "&6{server_name}");
        // The server MOTD stands in for the server name, with "Server" when no server is given.
        String serverName = server != null ? server.getMotd() : "Server";
        // Drops the namespace: "minecraft:overworld" becomes "overworld"; a null key becomes
        // empty.
        String shortWorld = worldKey != null && worldKey.contains(":")
            ? worldKey.substring(worldKey.indexOf(':') + 1)
            : (worldKey != null ? worldKey : "");
        // Replacements run in order on the growing string, so a claim name containing "{owner}" or
        // "{world}" is itself expanded by the later steps.
        String result = raw
            .replace("{server_name}", serverName)
            .replace("{claim_name}", claimName != null ? claimName : "")
            .replace("{owner}", ownerName != null ? ownerName : "")
            .replace("{world}", shortWorld);
        // Conversion runs after substitution, so & codes inside claim or owner names are converted
        // too. "&6Hub" becomes "§6Hub", "&B" becomes "§b", and "&x" or a trailing "&" stays as it
        // is.
        char[] chars = result.toCharArray();
        // The bound stops one short of the end, so chars[i + 1] never goes out of range.
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /**
     * Reads interaction_flags, then a claim type, then a group, e.g. ("player_claim",
     * "traveler_interaction") gives doors through pressure_plates in the inline defaults. Any
     * missing or non-map level yields an empty list.
     */
    public List<String> getInteractionGroup(String claimType, String group) {
        Object section = get("interaction_flags", null);
        if (section instanceof Map<?, ?> ifMap) {
            // castMap gives a String-keyed view so the claim type can be looked up by name.
            Object ct = castMap(ifMap).get(claimType);
            if (ct instanceof Map<?, ?> ctMap) {
                Object grp = castMap(ctMap).get(group);
                if (grp instanceof List<?> list)
                return list.stream().filter(e -> e instanceof String).map(e -> (String) e).toList();
                return List.of();
            }
            return List.of();
        }
        return List.of();
    }

    /**
     * Copies only the top level into insertion-ordered map; String.valueOf turns a YAML key 1 into
     * "1" and a null key into "null".
     */
    private static Map<String, Object> castMap(Map<?, ?> raw) {
        Map<String, Object> result = new LinkedHashMap<>();
        raw.forEach((k, v) -> result.put(String.valueOf(k), v));
        return result;
    }

    /**
     * Called only when the file is missing, which Files.copy needs, since it fails if the target
     * already exists.
     */
    private void writeDefaultConfig() throws IOException {
        // Copy bundled default config from JAR resources
        try (InputStream is = ClaimConfig.class.getResourceAsStream("/claimmod/config.yml")) {
            // The return skips the inline text once the bundled resource is copied; without that
            // resource the inline defaults below are written.
            if (is != null) { Files.copy(is, CONFIG_FILE); return; }
        }
        // Fallback inline defaults
        Files.writeString(CONFIG_FILE, """
            # \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500
            # ClaimMod — Global Configuration
            # \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500

            claim_tool: minecraft:golden_shovel
            admin_claim_tool: minecraft:copper_shovel

            claim_tool_item:
              name: "&6&lClaiming Shovel"
              lore:
                - "&aRight click 2 corners"
                - "&ato create a claim."
              glint: true
              hide_attribute_tooltips: true
              custom_model_data: 1999

            admin_claim_tool_item:
              name: "&c&lAdmin Claim Shovel"
              lore:
                - "&aRight click 2 corners"
                - "&ato create a claim."
              glint: true
              hide_attribute_tooltips: true
              custom_model_data: 1999

            admin_claim_default_priority: 100
            min_claim_area: 32
            max_claim_area: 0
            max_claim_blocks_per_player: 0
            max_claims_per_player: 0
            starting_claim_blocks: 500
            admin_permission_level: 2
            border_view_range: 20
            border_spacing: 8

            companion_tooltip_title: "&6{server_name}"

            tool_blacklist_dimensions:
              - resource

            restricted_commands:

            default_flags:
              block_break: false
              block_place: false
              block_interact: false
              container_access: false
              pvp: false
              animal_killing: false
              mob_killing: true
              protect_nametagged: true
              friendly_fire: true
              tnt_explosion: false
              creeper_explosion: true
              other_explosion: true
              explosion_player_damage: true
              fire_spread: true
              fire_damage: true
              mob_spawning: true
              animal_spawning: true
              item_pickup: true
              vehicle_use: false
              vehicle_destroy: false
              portal_use: false
              piston_protection: false
              fluid_protection: false
              command_use: true
              use_crafting_table: true
              use_anvil: true
              use_enchanting_table: true
              use_bed: false
              use_ender_chest: true
              use_wandering_trader: true
              shop_access: true
              edit_signs: false
              allow_flight: false
              passthrough: true
              show_border: true
              protect_crops: true
              sethome: false
              traveler_interaction_player: false
              traveler_interaction_admin: true
              miscellaneous_interaction_player: false
              miscellaneous_interaction_admin: true
              notify_animal_deaths: true
              notify_animal_kills: true
              notify_villager_deaths: true
              notify_villager_kills: true

            interaction_flags:
              player_claim:
                traveler_interaction:
                  - doors
                  - trapdoors
                  - fence_gates
                  - buttons
                  - levers
                  - pressure_plates
                miscellaneous_interaction:
                  - item_frames
                  - paintings
                  - leash
                  - armor_stands
                  - lecterns
                  - note_blocks
                  - composters
                  - bells
                  - jukeboxes
                  - flower_pots
                  - cake
                  - candles
                  - daylight_detectors
                  - tripwire_hooks
                  - repeaters
                  - comparators
                  - fishing_rod
                  - ender_pearl
                  - chorus_fruit
                  - other_block
              admin_claim:
                traveler_interaction:
                  - doors
                  - trapdoors
                  - fence_gates
                  - buttons
                  - levers
                  - pressure_plates
                miscellaneous_interaction:
                  - item_frames
                  - paintings
                  - leash
                  - armor_stands
                  - lecterns
                  - note_blocks
                  - composters
                  - bells
                  - jukeboxes
                  - flower_pots
                  - cake
                  - candles
                  - daylight_detectors
                  - tripwire_hooks
                  - repeaters
                  - comparators
                  - fishing_rod
                  - ender_pearl
                  - chorus_fruit
                  - other_block
            """);
    }

    /**
     * Writes a commented template with the world key in its header, so the file shows override
     * syntax but defines no overrides.
     */
    private void writeExampleWorldConfig(Path path, String worldKey) {
        try {
            Files.writeString(path, """
                # \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500
                # ClaimMod — World Override: %s
                # \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500

                # flags.pvp: true
                # flags.fire_spread: true

                # locked_flags:
                #   - pvp
                #   - tnt_explosion

                # restricted_commands:
                #   - home
                #   - warp
                """.formatted(worldKey));
        } catch (IOException e) {
            // Only logged; loadWorldConfig then fails to open the file and logs that too.
            Claimmod.LOGGER.warn("Could not write example world config: {}", e.getMessage());
        }
    }
}
