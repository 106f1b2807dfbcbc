// Stand-in for Minecraft (net.minecraft): a folder inside the world save.
package net.minecraft.world.level.storage;

public record LevelResource(String path) {
    public static final LevelResource ROOT = new LevelResource("");
}
