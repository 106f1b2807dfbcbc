// Stand-in for basicsmod's TeleportApi (me.andy.basicsmod.api): gates other mods can put on /sethome, /back and /dback.
package me.andy.basicsmod.api;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Each event's invoker asks its listeners in list order and returns the first denial unchanged,
 * skipping the rest; when none denies, or there are none, it returns an allow whose message is
 * null.
 */
public final class TeleportApi {
    private TeleportApi() {}

    /** The first listener that denies wins. */
    public static final Event<LocationCheck> BEFORE_SET_HOME = new Event<>(listeners -> (player, world, pos) -> {
        for (LocationCheck l : listeners) {
            LocationResult result = l.check(player, world, pos);
            if (!result.allowed()) return result;
        }
        return LocationResult.allow();
    });

    public static final Event<BeforeUseStoredLocation> BEFORE_DBACK_USE = new Event<>(TeleportApi::firstDenial);

    public static final Event<BeforeUseStoredLocation> BEFORE_BACK_USE = new Event<>(TeleportApi::firstDenial);

    private static BeforeUseStoredLocation firstDenial(java.util.List<BeforeUseStoredLocation> listeners) {
        return (player, stored) -> {
            for (BeforeUseStoredLocation l : listeners) {
                UseResult result = l.beforeUse(player, stored);
                if (!result.allowed()) return result;
            }
            return UseResult.allow();
        };
    }

    @FunctionalInterface
    public interface LocationCheck { LocationResult check(Player player, ResourceKey<Level> world, Vec3 pos); }

    @FunctionalInterface
    public interface BeforeUseStoredLocation { UseResult beforeUse(Player player, StoredLocation stored); }

    /** A saved position: a home, a /back or a /dback point. */
    public record StoredLocation(ResourceKey<Level> world, double x, double y, double z) {}

    public record LocationResult(boolean allowed, String message) {
        public static LocationResult allow() { return new LocationResult(true, null); }
        public static LocationResult deny(String message) { return new LocationResult(false, message); }
    }

    public record UseResult(boolean allowed, String message) {
        public static UseResult allow() { return new UseResult(true, null); }
        public static UseResult deny(String message) { return new UseResult(false, message); }
    }
}
