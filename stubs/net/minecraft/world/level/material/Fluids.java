// Stand-in for Minecraft (net.minecraft): the fluids.
package net.minecraft.world.level.material;

public final class Fluids {
    private Fluids() {}

    public static final FlowingFluid WATER = new FlowingFluid() {};
    public static final FlowingFluid LAVA = new FlowingFluid() {};
}
