// Stand-in for Minecraft (net.minecraft): a player's connection; shows each packet the server sends as a console line.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    /** The payload channels the client said it understands (all of them for a modded client). */
    private final Set<Identifier> channels;

    public ServerGamePacketListenerImpl(ServerPlayer player, Set<Identifier> channels) {
        this.player = player;
        this.channels = channels;
    }

    public ServerPlayer getPlayer() { return player; }

    public boolean hasChannel(Identifier channel) { return channels.contains(channel); }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundBlockUpdatePacket(BlockPos pos, var state)) {
            MinecraftServer.print("[" + player.getScoreboardName() + "] block " + pos + " "
                    + BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        } else {
            MinecraftServer.print("[" + player.getScoreboardName() + "] " + packet);
        }
    }

    /** A custom payload on its channel, already encoded to bytes and read back. */
    public void sendPayload(Identifier channel, Object decoded) {
        MinecraftServer.print("[" + player.getScoreboardName() + "] payload " + channel + " " + decoded);
    }
}
