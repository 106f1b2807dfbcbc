// Stand-in for Minecraft (net.minecraft): a block as placed in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    /**
     * Only Blocks.AIR counts here; Minecraft also treats cave air and void air as air.
     */
    public boolean isAir() { return block == Blocks.AIR; }

    public boolean is(TagKey<Block> tag) { return block.is(tag); }

    public FluidState getFluidState() {
        return block instanceof LiquidBlock liquid ? liquid.getFluid().defaultFluidState() : FluidState.EMPTY;
    }

    @Override public String toString() { return block.toString(); }
}
