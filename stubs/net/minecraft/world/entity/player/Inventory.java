// Stand-in for Minecraft (net.minecraft): a player's 36 slots (0 to 8 the hotbar) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final Player player;
    private final ItemStack[] slots = new ItemStack[36];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
    }

    public ItemStack getSelectedItem() { return slots[selected]; }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) { selected = slot; }

    public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }

    /** Puts the stack in the first free slot; false when every slot is taken. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isEmpty()) {
                slots[i] = stack;
                MinecraftServer.print("[" + player.getScoreboardName() + "] inventory slot " + i + ": " + stack.getCount() + " "
                        + BuiltInRegistries.ITEM.getKey(stack.getItem()) + stack.describeName());
                return true;
            }
        }
        return false;
    }
}
