// Stand-in for shopshelves' ShopshelvesApi (me.andy.shopshelves.api): its shop shelf block and the check for it.
package me.andy.shopshelves.api;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ShopshelvesApi {
    private static final ShopshelvesApi INSTANCE = new ShopshelvesApi();

    /** The block entity of a shop shelf. */
    static final class ShopShelfBlockEntity extends BlockEntity {
        ShopShelfBlockEntity(BlockPos pos) { super(pos); }
    }

    public static final Block SHOP_SHELF = BuiltInRegistries.BLOCK.register(
            Identifier.fromNamespaceAndPath("shopshelves", "shop_shelf"), new Block() {
                @Override public BlockEntity newBlockEntity(BlockPos pos) { return new ShopShelfBlockEntity(pos); }
            });

    private ShopshelvesApi() {}

    public static ShopshelvesApi getInstance() { return INSTANCE; }

    public boolean isShopShelf(BlockEntity blockEntity) { return blockEntity instanceof ShopShelfBlockEntity; }
}
