// Stand-in for Minecraft (net.minecraft): read and write access to a world's blocks.
package net.minecraft.world.level;

public interface LevelAccessor {}
