package me.andy.claimmod.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Central message store for ClaimMod.
 *
 * All player-facing text is defined in
 *   config/claimmod/message_formatting.yml
 * and can be freely edited by administrators.
 *
 * Colour codes use Minecraft's '&' prefix convention
 * (e.g. &6 = gold, &c = red, &a = green, &l = bold, &r = reset).
 *
 * The 'prefix' entry is prepended to every line sent via send().
 *
 * Placeholders supported in send():
 *   {player}              – sending player's name
 *   {player_uuid}         – sending player's UUID (as dashed string)
 *   {player_x/y/z}        – sending player's current block coords
 *   {world}               – dimension name without namespace (e.g. "overworld")
 *   {online_players}      – number of players currently on the server
 *   {server_name}         – server MOTD / name
 *   {claim_name}          – claim's display name  (if a Claim is passed)
 *   {claim_id}            – claim's UUID
 *   {claim_owner}         – owner's display name
 *   {claim_owner_uuid}    – owner's UUID
 *   {claim_area}          – claim's net block area
 *   {claim_width}         – claim's width in X
 *   {claim_length}        – claim's length in Z
 *   {claim_min_x/z}       – minimum corner coords
 *   {claim_max_x/z}       – maximum corner coords
 *   {claim_world}         – claim world (short key)
 *
 * Note: newlines inside a value, or YAML list values (joined with newlines),
 * produce multi-line output from a single key.
 */
public final class MessageUtil {

    private MessageUtil() {}

    private static final Path                CONFIG_FILE = Paths.get("config", "claimmod", "message_formatting.yml");
    // LinkedHashMap preserves insertion order (and matches YAML key order)
    private static final Map<String, String> messages    = new LinkedHashMap<>();

    // ── Loading ───────────────────────────────────────────────────────────

    /**
     * Loads message_formatting.yml from the config directory.
     * If the file does not exist the bundled default is extracted first.
     * Nested YAML maps are flattened into dot-separated keys.
     */
    public static void load() {
        // Messages are cleared before reading. If the read fails, the map stays empty, so every
        // send() shows the MSG MISSING text with no prefix.
        messages.clear();
        try {
            if (!Files.exists(CONFIG_FILE)) {
                extractDefault();
            }

            Yaml yaml = new Yaml();
            try (InputStream is = Files.newInputStream(CONFIG_FILE)) {
                Object root = yaml.load(is);
                // A root that is not a mapping, such as an empty file, loads zero entries without
                // logging an error.
                if (root instanceof Map<?, ?> map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> typed = (Map<String, Object>) map;
                    flattenInto("", typed, messages);
                }
            }

            Claimmod.LOGGER.info("ClaimMod messages loaded ({} entries).", messages.size());
        } catch (IOException | YAMLException e) {
            Claimmod.LOGGER.error("Failed to load message_formatting.yml", e);
        }
    }

    /** Recursively flattens nested YAML maps into dot-separated keys. */
    @SuppressWarnings("unchecked")
    private static void flattenInto(String prefix, Map<String, Object> map,
                                    Map<String, String> out) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String key = prefix.isEmpty() ? e.getKey() : prefix + "." + e.getKey();
            Object val = e.getValue();
            // Nested maps become dotted keys, so a key "a" holding "b: x" is stored as "a.b".
            if (val instanceof Map<?, ?> child) {
                flattenInto(key, (Map<String, Object>) child, out);
            } else if (val instanceof List<?> list) {
                // Join list entries with real newlines
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) sb.append("\n");
                    // Items are added as text, so a null list item becomes the word "null".
                    sb.append(list.get(i));
                }
                out.put(key, sb.toString());
            } else if (val != null) {
                out.put(key, val.toString());
            }
        }
    }

    /**
     * This is only called when the file is absent. Files.copy would fail if the target already
     * existed.
     */
    private static void extractDefault() throws IOException {
        Files.createDirectories(CONFIG_FILE.getParent());
        try (InputStream is = MessageUtil.class.getResourceAsStream(
                "/claimmod/message_formatting.yml")) {
            if (is != null) {
                Files.copy(is, CONFIG_FILE);
            } else {
                // When the bundled resource is not found, the written file contains only a prefix,
                // so every other key reads as missing.
                Files.writeString(CONFIG_FILE, "prefix: \"&8[&6ClaimMod&8] &r\"\n");
            }
        }
    }

    // ── Colour-code utilities ─────────────────────────────────────────────

    /** Converts '&' codes to '§' so they are rendered correctly by Minecraft. */
    public static String translateColors(String text) {
        return translateColorCodes(text);
    }

    private static String translateColorCodes(String text) {
        if (text == null) return "";
        char[] chars = text.toCharArray();
        // The loop stops one character early, so a trailing '&' stays as it is. A code letter is
        // lowercased, so "&C" and "&c" give the same result. An '&' before any other character is
        // kept.
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&'
                    && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00A7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /**
     * Strips the Minecraft namespace from a dimension key for display.
     * E.g. "minecraft:overworld" → "overworld",  "minecraft:the_nether" → "the_nether"
     */
    public static String shortDimName(String fullKey) {
        if (fullKey == null) return "";
        int colon = fullKey.indexOf(':');
        return colon >= 0 ? fullKey.substring(colon + 1) : fullKey;
    }

    // ── Sending ───────────────────────────────────────────────────────────

    /**
     * Sends a message identified by {@code key} to {@code player}.
     *
     * The {@code prefix} entry is prepended to each line, and all placeholders
     * are resolved from the player's current state plus the optional
     * {@code claim} context plus any {@code extra} override pairs.
     *
     * @param extra  map of placeholder-name → value
     */
    public static void send(ServerPlayer player, String key, Claim claim,
                            Map<String, String> extra) {
        String prefixRaw = messages.getOrDefault("prefix", "");
        // Trimming drops the trailing space of a prefix like "&8[&6ClaimMod&8] &r", so each line
        // starts right after "§r".
        String prefix    = translateColorCodes(prefixRaw).trim();

        String raw      = messages.getOrDefault(key, "&c[MSG MISSING: " + key + "]");
        // Placeholders are filled before colours are translated. '&' codes inside substituted
        // values, such as a claim name, get translated as well.
        String resolved = translateColorCodes(applyPlaceholders(raw, player, claim, extra));

        // Support newline-separated multi-line messages stored in YAML
        for (String line : resolved.split("\n")) {
            String out = prefix.isEmpty() ? line : prefix + line;
            player.sendSystemMessage(Component.literal(out));
        }
    }

    public static void send(ServerPlayer player, String key) {
        send(player, key, null, Map.of());
    }

    public static void send(ServerPlayer player, String key, Claim claim) {
        send(player, key, claim, Map.of());
    }

    /**
     * Sends a message with extra placeholders given as a map of
     * placeholder-name → value, without claim context.
     */
    public static void send(ServerPlayer player, String key, Map<String, String> extra) {
        send(player, key, null, extra);
    }

    /**
     * Sends the header line stored under {@code titleKey}, without the prefix.
     * If the key is missing, a default header showing the key itself is used.
     *
     * @param titleKey the message key for the header
     */
    public static void sendHeader(ServerPlayer player, String titleKey) {
        // The header path skips the prefix and has no claim context, so claim placeholders stay as
        // written.
        String raw = messages.getOrDefault(titleKey,
                "&8&m----&r &6&l" + titleKey + " &8&m----");
        player.sendSystemMessage(Component.literal(
            translateColorCodes(applyPlaceholders(raw, player, null, Map.of()))));
    }

    /**
     * Sends the given text to the player after resolving player placeholders
     * and colour codes.  Does NOT prepend the prefix.
     */
    public static void sendRaw(ServerPlayer player, String text) {
        player.sendSystemMessage(
            Component.literal(translateColorCodes(applyPlaceholders(text, player, null, Map.of()))));
    }

    /**
     * Returns the raw template string for a key, with placeholders and colour
     * codes left unresolved.
     */
    public static String getRaw(String key) {
        // This uses the same fallback text as send(), so callers see the missing-key marker
        // instead of null.
        return messages.getOrDefault(key, "&c[MSG MISSING: " + key + "]");
    }

    // ── Placeholder resolution ────────────────────────────────────────────

    private static String applyPlaceholders(String text, ServerPlayer player,
                                            Claim claim, Map<String, String> extra) {
        if (text == null) return "";
        String result = text;

        // ── Extra overrides (e.g. {name}, {id}, {count}), first so they win ─────
        for (Map.Entry<String, String> e : extra.entrySet()) {
            result = result.replace("{" + e.getKey() + "}", e.getValue());
        }

        // ── Player / server context ────────────────────────────────────────
        if (player != null) {
            MinecraftServer srv = player.level().getServer();
            result = result
                .replace("{player}",          player.getName().getString())
                .replace("{player_uuid}",     player.getUUID().toString())
                .replace("{player_x}",        String.valueOf(player.getBlockX()))
                .replace("{player_y}",        String.valueOf(player.getBlockY()))
                .replace("{player_z}",        String.valueOf(player.getBlockZ()))
                .replace("{world}",           shortDimName(player.level().dimension().identifier().toString()))
                .replace("{online_players}",  String.valueOf(
                        srv != null ? srv.getPlayerList().getPlayerCount() : 0))
                .replace("{server_name}",     srv != null ? srv.getMotd() : "Server");
        }

        // ── Claim context ──────────────────────────────────────────────────
        if (claim != null) {
            // The bounds are inclusive: minX 0 and maxX 9 give a width of 10.
            int width  = claim.getMaxX() - claim.getMinX() + 1;
            int length = claim.getMaxZ() - claim.getMinZ() + 1;
            result = result
                .replace("{claim_name}",       claim.getClaimName())
                .replace("{claim_id}",         claim.getId().toString())

                .replace("{claim_owner}",      claim.getOwnerName())
                .replace("{claim_owner_uuid}", claim.getOwnerUuid().toString())
                .replace("{claim_area}",       String.valueOf(claim.getArea()))
                .replace("{claim_width}",      String.valueOf(width))
                .replace("{claim_length}",     String.valueOf(length))
                .replace("{claim_min_x}",      String.valueOf(claim.getMinX()))
                .replace("{claim_min_z}",      String.valueOf(claim.getMinZ()))
                .replace("{claim_max_x}",      String.valueOf(claim.getMaxX()))
                .replace("{claim_max_z}",      String.valueOf(claim.getMaxZ()))
                .replace("{claim_world}",      shortDimName(claim.getWorldKey()));
        }

        return result;
    }
}
