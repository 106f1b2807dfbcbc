// Stand-in for Minecraft (net.minecraft): powder snow.
package net.minecraft.world.level.block;

public class PowderSnowBlock extends Block {}
