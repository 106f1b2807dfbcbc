// Stand-in for Minecraft (net.minecraft): a fluid that spreads down and sideways into air.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class FlowingFluid {
    private Block block;

    public void setBlock(Block block) { this.block = block; }

    public FluidState defaultFluidState() { return new FluidState(this); }

    /** Flows from the fluid at pos into the neighbouring air in the given direction. */
    public void flow(Level level, BlockPos pos, Direction direction) {
        BlockPos to = pos.relative(direction);
        BlockState state = level.getBlockState(to);
        if (state.isAir()) spreadTo(level, to, state, direction, defaultFluidState());
    }

    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluidState) {
        ((Level) level).setBlockAndUpdate(pos, block.defaultBlockState());
    }
}
