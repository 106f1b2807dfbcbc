// Stand-in for Minecraft (net.minecraft): an entity with health that takes damage, is knocked back and dies.
package net.minecraft.world.entity;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20f;

    protected LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    public float getHealth() { return health; }

    public ItemStack getItemInHand(InteractionHand hand) { return ItemStack.EMPTY; }

    /** Fabric's ALLOW_DAMAGE may veto the hit; a hit from an entity knocks back; zero health dies. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        health -= amount;
        MinecraftServer.print("#" + getId() + " " + getName().getString() + " takes " + amount + " damage, health " + health);
        if (source.getEntity() != null) {
            knockback(0.4, source.getEntity().getX() - getX(), source.getEntity().getZ() - getZ(), source, amount, false);
        }
        if (health <= 0) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
            MinecraftServer.print("#" + getId() + " " + getName().getString() + " died");
            discard();
        }
        return true;
    }

    /** Shows the pickup of an item already taken: only an animation, nothing to send here. */
    public void take(Entity entity, int count) {}

    /** The first 3 blocks of a fall are safe; each block past them deals 1 damage. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3) * multiplier);
        return damage > 0 && hurtServer((ServerLevel) level(), source, damage);
    }

    public void knockback(double strength, double x, double z, DamageSource source, float damage, boolean comesFromEffect) {
        double length = Math.sqrt(x * x + z * z);
        if (length == 0) return;
        setDeltaMovement(-x / length * strength, 0.4, -z / length * strength);
        MinecraftServer.print("#" + getId() + " knocked back");
    }
}
