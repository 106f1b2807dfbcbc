// Stand-in for Minecraft (net.minecraft): fire; each tick it sets burnable neighbours alight.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class FireBlock extends Block {
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Turns every listed neighbour to fire each tick, ignoring random; Minecraft spreads fire
        // by chance and flammability.
        Set<Block> burnable = Set.of(Blocks.OAK_PLANKS, Blocks.OAK_DOOR, Blocks.OAK_FENCE, Blocks.OAK_TRAPDOOR, Blocks.CHEST);
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.relative(direction);
            if (burnable.contains(level.getBlockState(next).getBlock())) {
                level.setBlockAndUpdate(next, defaultBlockState());
            }
        }
    }
}
