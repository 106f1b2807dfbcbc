// Stand-in for Minecraft (net.minecraft): finds the line of blocks a piston would push (12 at most) and the block the push breaks.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class PistonStructureResolver {
    private static final int MAX_PUSH = 12;

    private final Level level;
    private final BlockPos start;
    private final Direction direction;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction direction, boolean extending) {
        this.level = level;
        this.direction = extending ? direction : direction.getOpposite();
        this.start = extending ? pistonPos.relative(direction) : pistonPos.relative(direction, 2);
    }

    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = start;
        while (!level.getBlockState(pos).isAir()) {
            // Short grass is the block here that a push breaks; the line ends at it.
            if (level.getBlockState(pos).getBlock() == Blocks.SHORT_GRASS) {
                toDestroy.add(pos);
                return true;
            }
            if (toPush.size() == MAX_PUSH) return false;
            toPush.add(pos);
            pos = pos.relative(direction);
        }
        return true;
    }

    public List<BlockPos> getToPush() { return toPush; }

    public List<BlockPos> getToDestroy() { return toDestroy; }
}
