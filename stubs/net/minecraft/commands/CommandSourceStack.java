// Stand-in for Minecraft (net.minecraft): who runs a command (the console or a player) on which server.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** The player behind this source, or null for the console. */
    public ServerPlayer getPlayer() { return player; }

    public MinecraftServer getServer() { return server; }

    /** Feedback for this source: the player's chat, or the console. */
    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else MinecraftServer.print("[server] " + message.getString());
    }
}
