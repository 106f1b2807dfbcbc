// Stand-in for Minecraft (net.minecraft): whatever can hold scores, known by its scoreboard name.
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();

    static ScoreHolder forNameOnly(String name) { return () -> name; }
}
