// Stand-in for Minecraft (net.minecraft): a score that exists, read only.
package net.minecraft.world.scores;

public interface ReadOnlyScoreInfo {
    int value();
}
