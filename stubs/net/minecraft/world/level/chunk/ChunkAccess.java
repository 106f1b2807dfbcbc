// Stand-in for Minecraft (net.minecraft): a chunk of a level.
package net.minecraft.world.level.chunk;

public class ChunkAccess {}
