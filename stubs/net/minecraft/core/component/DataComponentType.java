// Stand-in for Minecraft (net.minecraft): the type of an item stack data component.
package net.minecraft.core.component;

public interface DataComponentType<T> {}
