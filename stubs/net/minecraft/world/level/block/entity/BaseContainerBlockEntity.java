// Stand-in for Minecraft (net.minecraft): the block entity of a container such as a chest.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BaseContainerBlockEntity extends BlockEntity {
    public BaseContainerBlockEntity(BlockPos pos) { super(pos); }
}
