// Stand-in for Minecraft (net.minecraft): farmland; a living entity landing on it tramples it to dirt.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FarmlandBlock extends Block {
    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        if (entity instanceof LivingEntity && fallDistance > 0.5) {
            level.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
        }
        super.fallOn(level, state, pos, entity, fallDistance);
    }
}
