// Stand-in for Minecraft (net.minecraft): a pig.
package net.minecraft.world.entity.animal.pig;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Only the type: a Minecraft pig's riding behaviour is absent here.
 */
public class Pig extends Animal {
    public Pig(EntityType<?> type, Level level) { super(type, level); }
}
