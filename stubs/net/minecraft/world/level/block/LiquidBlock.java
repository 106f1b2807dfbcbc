// Stand-in for Minecraft (net.minecraft): a water or lava block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FlowingFluid;

public class LiquidBlock extends Block {
    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid) {
        this.fluid = fluid;
        fluid.setBlock(this);
    }

    public FlowingFluid getFluid() { return fluid; }
}
