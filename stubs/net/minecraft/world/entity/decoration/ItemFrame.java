// Stand-in for Minecraft (net.minecraft): an item frame; a hit first knocks out the item it holds.
package net.minecraft.world.entity.decoration;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends HangingEntity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(EntityType<?> type, Level level) { super(type, level); }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (item.isEmpty()) return super.hurtServer(level, source, damage);
        MinecraftServer.print("#" + getId() + " item frame drops its item");
        // The item just vanishes here; Minecraft drops it into the world as an item entity.
        item = ItemStack.EMPTY;
        return true;
    }

    @Override
    public void push(double x, double y, double z) { super.push(x, y, z); }
}
