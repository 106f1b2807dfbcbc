// Stand-in for Minecraft (net.minecraft): a hanging picture or frame.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class HangingEntity extends BlockAttachedEntity {
    protected HangingEntity(EntityType<?> type, Level level) { super(type, level); }
}
