// Stand-in for Minecraft (net.minecraft): a piston; when it fires it breaks what the push breaks, moves the blocks in
// front one step and puts its head in front.
package net.minecraft.world.level.block.piston;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class PistonBaseBlock extends Block {
    /** The piston at pos extends toward the direction, as a redstone signal makes it do. */
    public boolean extend(Level level, BlockPos pos, Direction direction) {
        return moveBlocks(level, pos, direction, true);
    }

    private boolean moveBlocks(Level level, BlockPos pos, Direction direction, boolean extending) {
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, direction, extending);
        if (!resolver.resolve()) return false;
        resolver.getToDestroy().forEach(level::removeBlock);
        List<BlockPos> toPush = resolver.getToPush();
        for (int i = toPush.size() - 1; i >= 0; i--) {
            BlockPos from = toPush.get(i);
            level.setBlockAndUpdate(from.relative(direction), level.getBlockState(from));
            level.removeBlock(from);
        }
        if (extending) level.setBlockAndUpdate(pos.relative(direction), Blocks.PISTON_HEAD.defaultBlockState());
        return true;
    }
}
