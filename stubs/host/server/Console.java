// Stand-in for the Minecraft dedicated server's console: runs one console line (a command, or one of
// the verbs that stand in for what players and the world do).
package host.server;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Console {
    private final MinecraftServer server;

    public Console(MinecraftServer server) { this.server = server; }

    /** Runs one line; a bad line prints its error and the server goes on. */
    public void run(String line) {
        if (line.isEmpty()) return;
        String[] w = line.split(" +");
        try {
            switch (w[0]) {
                case "join" -> join(w[1], Arrays.asList(w).contains("op"), Arrays.asList(w).contains("modded"));
                case "leave" -> leave(player(w[1]));
                case "setblock" -> server.overworld().setBlockAndUpdate(pos(w, 1), block(w[4]).defaultBlockState());
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
                }
                default -> {
                    if (w[0].startsWith("@")) playerAction(player(w[0].substring(1)), line.substring(w[0].length()).trim());
                    else server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                }
            }
        } catch (RuntimeException e) {
            MinecraftServer.print("Invalid line '" + line + "': " + (e instanceof ArrayIndexOutOfBoundsException ? "missing argument" : e.getMessage()));
        }
    }

    private void playerAction(ServerPlayer p, String action) {
        if (action.startsWith("/")) {
            server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), action);
            return;
        }
        String[] w = action.split(" +");
        switch (w[0]) {
            case "say" -> say(p, action.substring(3).trim());
            case "tp" -> p.teleportTo(w.length > 4 ? level(w[4]) : p.level(), num(w[1]), num(w[2]), num(w[3]),
                    Set.of(), p.getYRot(), p.getXRot(), true);
            case "look" -> p.lookAt(new Vec3(num(w[1]), num(w[2]), num(w[3])));
            case "sneak" -> p.setShiftKeyDown(w[1].equals("on"));
            case "gamemode" -> p.gameMode.changeGameModeForPlayer(GameType.valueOf(w[1].toUpperCase(Locale.ROOT)));
            case "hold" -> p.getInventory().setItem(p.getInventory().getSelectedSlot(),
                    new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1));
            case "select" -> p.getInventory().setSelectedSlot(Integer.parseInt(w[1]));
            case "fall" -> {
                BlockPos pos = pos(w, 1);
                BlockState state = p.level().getBlockState(pos);
                p.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
                state.getBlock().fallOn(p.level(), state, pos, p, 3.0);
            }
            default -> throw new IllegalArgumentException("unknown player action " + w[0]);
        }
    }

    private void join(String name, boolean op, boolean modded) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        Set<Identifier> channels = modded ? PayloadTypeRegistry.Clientbound.CODECS.keySet() : Set.of();
        ServerPlayer player = new ServerPlayer(server.overworld(), name, op ? 4 : 0, channels);
        player.setPos(0, 64, 0);
        server.getPlayerList().getPlayers().add(player);
        server.overworld().addFreshEntity(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() {}, server);
    }

    private void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.getPlayerList().getPlayers().remove(player);
        player.level().removeEntity(player);
    }

    private void say(ServerPlayer sender, String text) {
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new PlayerChatMessage(text), sender,
                new ChatType.Bound(sender.getName()))) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.sendSystemMessage(Component.literal("<" + sender.getScoreboardName() + "> " + text));
        }
    }

    private void tick() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) entity.tickCount++;
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return p;
    }

    private ServerLevel level(String dimension) {
        ServerLevel level = server.getLevel(Identifier.parse(dimension).toString());
        if (level == null) throw new IllegalArgumentException("unknown dimension " + dimension);
        return level;
    }

    private static Block block(String id) {
        return BuiltInRegistries.BLOCK.get(Identifier.parse(id)).orElseThrow(() -> new IllegalArgumentException("unknown block " + id)).value();
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(Identifier.parse(id)).orElseThrow(() -> new IllegalArgumentException("unknown item " + id)).value();
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static double num(String s) { return Double.parseDouble(s); }
}
