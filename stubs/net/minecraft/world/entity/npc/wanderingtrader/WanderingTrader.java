// Stand-in for Minecraft (net.minecraft): the wandering trader.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.level.Level;

/**
 * Only the type: a Minecraft wandering trader's trades and despawn timer are absent here.
 */
public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<?> type, Level level) { super(type, level); }
}
