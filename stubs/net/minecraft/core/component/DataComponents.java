// Stand-in for Minecraft (net.minecraft): the item data component types the mod sets on its tools.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TooltipDisplay;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>() {};
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>() {};
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>() {};
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>() {};
    /**
     * Typed as Object in this stub; in Minecraft this component holds ItemAttributeModifiers.
     */
    public static final DataComponentType<Object> ATTRIBUTE_MODIFIERS = new DataComponentType<>() {};
    public static final DataComponentType<TooltipDisplay> TOOLTIP_DISPLAY = new DataComponentType<>() {};
}
