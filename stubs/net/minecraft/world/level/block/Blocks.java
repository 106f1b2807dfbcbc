// Stand-in for Minecraft (net.minecraft): the registered blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    private Blocks() {}

    /**
     * Only a few blocks are registered, most as plain Block with no behaviour of their own, where
     * Minecraft gives fences, doors, anvils, beds and the like their own block classes and
     * properties.
     */
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block FARMLAND = register("farmland", new FarmlandBlock());
    public static final Block FIRE = register("fire", new FireBlock());
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA));
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    /**
     * Tags are fixed at construction here; in Minecraft block tags come from data pack tag files
     * and can change on reload.
     */
    public static final Block OAK_FENCE = register("oak_fence", new Block(BlockTags.FENCES));
    public static final Block OAK_DOOR = register("oak_door", new Block(BlockTags.DOORS));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new Block(BlockTags.TRAPDOORS));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new Block(BlockTags.FENCE_GATES));
    public static final Block STONE_BUTTON = register("stone_button", new Block(BlockTags.BUTTONS));
    public static final Block OAK_SIGN = register("oak_sign", new Block(BlockTags.ALL_SIGNS));
    public static final Block ANVIL = register("anvil", new Block(BlockTags.ANVIL));
    public static final Block RED_BED = register("red_bed", new Block(BlockTags.BEDS));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block());
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block());
    public static final Block ENDER_CHEST = register("ender_chest", new Block());
    public static final Block NETHER_PORTAL = register("nether_portal", new Block());
    /**
     * The chest is an anonymous Block giving a plain container block entity; Minecraft uses
     * ChestBlock with its own chest block entity.
     */
    public static final Block CHEST = register("chest", new Block() {
        @Override public BlockEntity newBlockEntity(BlockPos pos) { return new BaseContainerBlockEntity(pos); }
    });
    public static final Block DECORATED_POT = register("decorated_pot", new DecoratedPotBlock());
    public static final Block PISTON = register("piston", new PistonBaseBlock());
    public static final Block PISTON_HEAD = register("piston_head", new Block());
    public static final Block SHORT_GRASS = register("short_grass", new Block());
    public static final Block POWDER_SNOW = register("powder_snow", new PowderSnowBlock());
    public static final Block GLOWSTONE = register("glowstone", new Block());
    public static final Block SEA_LANTERN = register("sea_lantern", new Block());
    public static final Block SHROOMLIGHT = register("shroomlight", new Block());
    public static final Block GOLD_BLOCK = register("gold_block", new Block());
    public static final Block LAPIS_BLOCK = register("lapis_block", new Block());
    public static final Block IRON_BLOCK = register("iron_block", new Block());

    private static Block register(String path, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("minecraft", path), block);
    }
}
