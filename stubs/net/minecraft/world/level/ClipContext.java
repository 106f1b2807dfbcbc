// Stand-in for Minecraft (net.minecraft): a ray from one point to another, for ray tracing blocks.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    public enum Block { COLLIDER, OUTLINE, VISUAL }

    /** NONE passes through fluids; the others stop at them. */
    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
