// Stand-in for Minecraft (net.minecraft): a count of one item with its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    /**
     * Fixed once built here; Minecraft's stacks change count through setCount, grow and shrink.
     */
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }
    public int getCount() { return count; }
    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public boolean is(Item other) { return item == other; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    /**
     * Null unless set here; Minecraft falls back to the item's default components.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) { return (T) components.put(type, value); }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** " (custom name)" when the stack has one, else nothing. */
    public String describeName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name == null ? "" : " (" + name.getString().replaceAll("\u00A7.", "") + ")";
    }
}
