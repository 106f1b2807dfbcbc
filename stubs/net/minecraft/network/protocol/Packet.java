// Stand-in for Minecraft (net.minecraft): a packet sent to a client.
package net.minecraft.network.protocol;

public interface Packet<T> {}
