// Stand-in for Minecraft (net.minecraft): the block tags the mod tests blocks against.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    /**
     * A bare name; Minecraft's TagKey also holds a registry and namespace.
     */
    public static final TagKey<Block> ALL_SIGNS = new TagKey<>("all_signs");
    public static final TagKey<Block> ANVIL = new TagKey<>("anvil");
    public static final TagKey<Block> BEDS = new TagKey<>("beds");
    public static final TagKey<Block> FENCES = new TagKey<>("fences");
    public static final TagKey<Block> DOORS = new TagKey<>("doors");
    public static final TagKey<Block> TRAPDOORS = new TagKey<>("trapdoors");
    public static final TagKey<Block> FENCE_GATES = new TagKey<>("fence_gates");
    public static final TagKey<Block> BUTTONS = new TagKey<>("buttons");
}
