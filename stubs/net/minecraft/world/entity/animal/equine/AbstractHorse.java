// Stand-in for Minecraft (net.minecraft): a rideable horse-like animal.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<?> type, Level level) { super(type, level); }
}
