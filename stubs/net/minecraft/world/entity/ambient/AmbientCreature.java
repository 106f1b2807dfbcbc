// Stand-in for Minecraft (net.minecraft): an ambient creature such as a bat.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AmbientCreature extends Mob {
    protected AmbientCreature(EntityType<?> type, Level level) { super(type, level); }
}
