// Stand-in for Minecraft (net.minecraft): the registered items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only a few items are registered here; Minecraft registers every item, so most items have no
 * field.
 */
public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new BlockItem(Blocks.AIR));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item OAK_DOOR = block(Blocks.OAK_DOOR);
    public static final Item BUCKET = register("bucket", new BucketItem(Blocks.AIR));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Blocks.WATER));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Blocks.LAVA));
    public static final Item FISHING_ROD = register("fishing_rod", new Item());
    public static final Item LEAD = register("lead", new Item());
    public static final Item ENDER_PEARL = register("ender_pearl", new Item());
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item());
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item());
    public static final Item GOLDEN_SHOVEL = register("golden_shovel", new Item());
    public static final Item COPPER_SHOVEL = register("copper_shovel", new Item());
    public static final Item STICK = register("stick", new Item());
    public static final Item IRON_SWORD = register("iron_sword", new Item());

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block));
    }

    private static Item register(String path, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", path), item);
    }
}
