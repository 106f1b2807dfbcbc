// Stand-in for Minecraft (net.minecraft): a named group of registry entries.
package net.minecraft.tags;

public record TagKey<T>(String name) {}
