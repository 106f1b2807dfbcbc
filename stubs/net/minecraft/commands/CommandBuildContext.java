// Stand-in for Minecraft (net.minecraft): registry access handed to command registration.
package net.minecraft.commands;

public interface CommandBuildContext {}
