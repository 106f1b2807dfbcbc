// Stand-in for Minecraft (net.minecraft): what a player may do: fly, and whether they fly now.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean mayfly;
    public boolean flying;
}
