// Stand-in for the basicsmod mod: its /sethome, /back, /dback and /spawn [player] commands. Each asks
// TeleportApi's gate first (BEFORE_SET_HOME, BEFORE_BACK_USE, BEFORE_DBACK_USE); a denial shows its
// message and nothing happens. /back returns to where the player's last teleport by these commands
// started, /dback to where the player last died.
package me.andy.basicsmod;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.brigadier.context.CommandContext;

import me.andy.basicsmod.api.TeleportApi;
import me.andy.basicsmod.api.TeleportApi.StoredLocation;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Homes, /back points and death points live only in these static maps, so they are gone when the
 * process ends. /spawn moves players to 0, 64, 0 in the overworld, the same point Console gives
 * every joining player, and asks no gate first.
 */
public final class BasicsMod {
    private BasicsMod() {}

    private static final Map<UUID, StoredLocation> HOMES = new ConcurrentHashMap<>();
    private static final Map<UUID, StoredLocation> BACK = new ConcurrentHashMap<>();
    private static final Map<UUID, StoredLocation> DEATHS = new ConcurrentHashMap<>();

    public static void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> {
            dispatcher.register(literal("sethome").executes(ctx -> setHome(self(ctx))));
            dispatcher.register(literal("back").executes(ctx -> use(self(ctx), BACK, TeleportApi.BEFORE_BACK_USE)));
            dispatcher.register(literal("dback").executes(ctx -> use(self(ctx), DEATHS, TeleportApi.BEFORE_DBACK_USE)));
            dispatcher.register(literal("spawn").executes(ctx -> spawn(self(ctx)))
                    .then(argument("player", EntityArgument.players()).executes(ctx -> {
                        for (ServerPlayer p : EntityArgument.getPlayers(ctx, "player")) spawn(p);
                        return 1;
                    })));
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer p) DEATHS.put(p.getUUID(), here(p));
        });
    }

    private static ServerPlayer self(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) throw new IllegalStateException("A player is required to run this command here");
        return player;
    }

    private static StoredLocation here(ServerPlayer p) {
        return new StoredLocation(p.level().dimension(), p.getX(), p.getY(), p.getZ());
    }

    private static int setHome(ServerPlayer p) {
        TeleportApi.LocationResult result = TeleportApi.BEFORE_SET_HOME.invoker().check(p, p.level().dimension(), p.position());
        if (!result.allowed()) return deny(p, result.message());
        HOMES.put(p.getUUID(), here(p));
        p.sendSystemMessage(Component.literal("Home set."));
        return 1;
    }

    /** Teleports the player to the stored location once the gate allows it. */
    private static int use(ServerPlayer p, Map<UUID, StoredLocation> from, Event<TeleportApi.BeforeUseStoredLocation> gate) {
        StoredLocation stored = from.get(p.getUUID());
        if (stored == null) return deny(p, "You have no location to return to.");
        TeleportApi.UseResult result = gate.invoker().beforeUse(p, stored);
        if (!result.allowed()) return deny(p, result.message());
        teleport(p, stored);
        return 1;
    }

    private static int spawn(ServerPlayer p) {
        // The world spawn, where players join.
        teleport(p, new StoredLocation(p.level().getServer().overworld().dimension(), 0, 64, 0));
        return 1;
    }

    /** Moves the player there; where the player stood becomes the /back location. */
    private static void teleport(ServerPlayer p, StoredLocation to) {
        BACK.put(p.getUUID(), here(p));
        p.teleportTo(p.level().getServer().getLevel(to.world().identifier().toString()), to.x(), to.y(), to.z(),
                Set.of(), p.getYRot(), p.getXRot(), true);
    }

    private static int deny(ServerPlayer p, String message) {
        p.sendSystemMessage(Component.literal(message));
        return 0;
    }
}
