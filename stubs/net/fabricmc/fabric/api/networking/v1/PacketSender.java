// Stand-in for Fabric API (net.fabricmc.fabric.api.networking.v1): sends packets to one connection.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
