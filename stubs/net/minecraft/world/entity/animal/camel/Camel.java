// Stand-in for Minecraft (net.minecraft): a camel.
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.level.Level;

/**
 * Only the type: a Minecraft camel's sitting and dashing are absent here.
 */
public class Camel extends AbstractHorse {
    public Camel(EntityType<?> type, Level level) { super(type, level); }
}
