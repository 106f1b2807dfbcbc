package me.andy.claimmod.claim;

/**
 * All per-claim protection flags in ClaimMod, each with a built-in default value.
 *
 * Default values come from the config; per-claim overrides are stored on Claim.
 * A missing override in Claim means "no override — use config default".
 */
public enum ClaimFlag {

    // ── Core Protection ────────────────────────────────────────────────────────
    BLOCK_BREAK(false),
    BLOCK_PLACE(false),
    BLOCK_INTERACT(false),
    CONTAINER_ACCESS(false),

    // ── Player combat / hurt settings ─────────────────────────────────────────
    PVP(false),
    ANIMAL_KILLING(false),
    MOB_KILLING(true),
    PROTECT_NAMETAGGED(true),
    FRIENDLY_FIRE(true),

    // ── Explosions & Fire ──────────────────────────────────────────────────────
    TNT_EXPLOSION(false),
    CREEPER_EXPLOSION(true),
    OTHER_EXPLOSION(true),
    EXPLOSION_PLAYER_DAMAGE(true),
    FIRE_SPREAD(true),
    FIRE_DAMAGE(true),

    // ── Mob / Item ─────────────────────────────────────────────────────────────
    MOB_SPAWNING(true),
    ANIMAL_SPAWNING(true),
    ITEM_PICKUP(true),
    VEHICLE_USE(false),
    VEHICLE_DESTROY(false),
    PORTAL_USE(false),

    // ── Piston / Fluid ────────────────────────────────────────────────────────
    PISTON_PROTECTION(false),
    FLUID_PROTECTION(false),

    // ── Interaction ───────────────────────────────────────────────────────────
    COMMAND_USE(true),
    USE_CRAFTING_TABLE(true),
    USE_ANVIL(true),
    USE_ENCHANTING_TABLE(true),
    USE_BED(false),
    USE_ENDER_CHEST(true),
    USE_WANDERING_TRADER(true),
    SHOP_ACCESS(true),
    EDIT_SIGNS(false),

    // ── Access / Permission flags ──────────────────────────────────────────────
    ALLOW_FLIGHT(false),
    PASSTHROUGH(true),

    // ── Environment ───────────────────────────────────────────────────────────
    PROTECT_CROPS(true),

    // ── Traveler / Miscellaneous interaction ──────────────────────────────────
    TRAVELER_INTERACTION_PLAYER(false),
    MISCELLANEOUS_INTERACTION_PLAYER(false),
    TRAVELER_INTERACTION_ADMIN(true),
    MISCELLANEOUS_INTERACTION_ADMIN(true),

    // ── Display ───────────────────────────────────────────────────────────────
    SHOW_BORDER(true),

    // ── Teleport ──────────────────────────────────────────────────────────────
    SETHOME(false),

    // ── Notifications ─────────────────────────────────────────────────────────
    /** When a vanilla animal dies inside this claim. */
    NOTIFY_ANIMAL_DEATHS(true),
    /** When a vanilla animal is killed inside this claim. */
    NOTIFY_ANIMAL_KILLS(true),
    /** When a villager dies inside this claim. */
    NOTIFY_VILLAGER_DEATHS(true),
    /** When a villager is killed inside this claim. */
    NOTIFY_VILLAGER_KILLS(true);

    /**
     * Used by Claim.getFlag only when no config is loaded. Otherwise the config's per-world
     * default applies.
     */
    private final boolean defaultValue;

    ClaimFlag(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    /**
     * Case-insensitive linear scan over every constant. Returns null for an unknown key, and
     * callers must handle that.
     */
    public static ClaimFlag fromKey(String key) {
        for (ClaimFlag f : values()) {
            if (f.name().equalsIgnoreCase(key)) return f;
        }
        return null;
    }
}
