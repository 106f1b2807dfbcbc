// Stand-in for Minecraft (net.minecraft): values a resource pack picks an item model by.
package net.minecraft.world.item.component;

import java.util.List;

public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {}
