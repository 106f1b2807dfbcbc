// Stand-in for Minecraft (net.minecraft): the knot of a lead tied to a fence.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LeashFenceKnotEntity extends BlockAttachedEntity {
    public LeashFenceKnotEntity(EntityType<?> type, Level level) { super(type, level); }
}
