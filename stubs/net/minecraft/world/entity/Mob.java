// Stand-in for Minecraft (net.minecraft): a mob that can be leashed and may be kept from despawning.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean leashed;
    private boolean persistenceRequired;

    protected Mob(EntityType<?> type, Level level) { super(type, level); }

    public boolean isLeashed() { return leashed; }
    public void setLeashed(boolean leashed) { this.leashed = leashed; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { persistenceRequired = true; }
}
