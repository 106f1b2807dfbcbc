// Stand-in for Minecraft (net.minecraft): a minecart; a hit breaks it.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(EntityType<?> type, Level level) { super(type, level); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Breaks on any hit; Minecraft lets damage build up first.
        discard();
        return true;
    }
}
