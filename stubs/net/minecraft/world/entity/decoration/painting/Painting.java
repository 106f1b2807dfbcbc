// Stand-in for Minecraft (net.minecraft): a painting.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.Level;

/**
 * Only the type: a Minecraft painting's variants are absent here.
 */
public class Painting extends HangingEntity {
    public Painting(EntityType<?> type, Level level) { super(type, level); }
}
