// Stand-in for Minecraft (net.minecraft): an explosion.
package net.minecraft.world.level;

public interface Explosion {}
