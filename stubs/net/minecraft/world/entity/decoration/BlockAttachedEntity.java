// Stand-in for Minecraft (net.minecraft): an entity hung on a block; a hit or a push pops it off.
package net.minecraft.world.entity.decoration;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class BlockAttachedEntity extends Entity {
    protected BlockAttachedEntity(EntityType<?> type, Level level) { super(type, level); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        discard();
        return true;
    }

    @Override
    public void push(double x, double y, double z) {
        if (x * x + y * y + z * z > 0) discard();
    }
}
