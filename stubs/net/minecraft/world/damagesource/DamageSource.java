// Stand-in for Minecraft (net.minecraft): what hurt an entity: the causing entity and the direct one (an arrow, a TNT).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(Entity causingEntity, Entity directEntity) {
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
}
