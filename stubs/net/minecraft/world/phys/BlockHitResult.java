// Stand-in for Minecraft (net.minecraft): a hit on a block face, or a miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction direction;
    private final boolean miss;

    public BlockHitResult(BlockPos pos, Direction direction, boolean miss) {
        this.pos = pos;
        this.direction = direction;
        this.miss = miss;
    }

    /**
     * Fixes the direction to UP; Minecraft's miss takes direction and location from the caller.
     */
    public static BlockHitResult miss(BlockPos pos) { return new BlockHitResult(pos, Direction.UP, true); }

    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
    public BlockPos getBlockPos() { return pos; }
    public Direction getDirection() { return direction; }
}
