// Stand-in for Minecraft (net.minecraft): an armor stand; a hit breaks it.
package net.minecraft.world.entity.decoration;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<?> type, Level level) { super(type, level); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // One hit removes it; Minecraft's takes two quick survival hits.
        discard();
        return true;
    }
}
