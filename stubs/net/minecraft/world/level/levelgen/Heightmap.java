// Stand-in for Minecraft (net.minecraft): the kinds of column height a level can be asked for.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    public enum Types { WORLD_SURFACE, MOTION_BLOCKING }
}
