// Stand-in for Minecraft (net.minecraft): the fluid in a block, if any.
package net.minecraft.world.level.material;

public record FluidState(FlowingFluid type) {
    public static final FluidState EMPTY = new FluidState(null);

    public boolean isEmpty() { return type == null; }
}
