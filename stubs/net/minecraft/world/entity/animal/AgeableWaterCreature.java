// Stand-in for Minecraft (net.minecraft): a water creature such as a squid.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AgeableWaterCreature extends Mob {
    protected AgeableWaterCreature(EntityType<?> type, Level level) { super(type, level); }
}
