// Stand-in for Minecraft (net.minecraft): a dimension: a flat world of blocks (stone up to y 63) and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final int GROUND_Y = 63;

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public MinecraftServer getServer() { return server; }

    public boolean isClientSide() { return false; }

    public int getMinY() { return -64; }

    public int getMaxY() { return 319; }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        // Unset positions read as stone up to GROUND_Y and air above; Minecraft generates terrain
        // instead.
        return pos.getY() <= GROUND_Y && pos.getY() >= getMinY() ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** Places a block (and its block entity, if it has one) and says so on the console. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (getBlockState(pos).equals(state)) return false;
        blocks.put(pos, state);
        BlockEntity blockEntity = state.getBlock().newBlockEntity(pos);
        if (blockEntity != null) blockEntities.put(pos, blockEntity);
        else blockEntities.remove(pos);
        MinecraftServer.print("block " + pos + " is now " + BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        return true;
    }

    public boolean removeBlock(BlockPos pos) {
        return setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** The first y above the highest block in that column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored; Minecraft keeps separate heightmaps, such as one skipping
        // leaves.
        for (int y = getMaxY(); y > getMinY(); y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return getMinY();
    }

    /** Steps along the ray and returns the first block it enters, with the face it entered through. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 step = ctx.to().subtract(ctx.from());
        // Samples points 0.05 apart and counts any non-air block as a full cube; Minecraft walks
        // blocks exactly against their shapes.
        int steps = (int) Math.ceil(step.length() / 0.05);
        BlockPos previous = BlockPos.containing(ctx.from());
        for (int i = 1; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(ctx.from().add(step.scale((double) i / steps)));
            if (pos.equals(previous)) continue;
            BlockState state = getBlockState(pos);
            boolean fluid = !state.getFluidState().isEmpty();
            if (!state.isAir() && !(fluid && ctx.fluid() == ClipContext.Fluid.NONE)) {
                return new BlockHitResult(pos, faceBetween(pos, previous), false);
            }
            previous = pos;
        }
        return BlockHitResult.miss(BlockPos.containing(ctx.to()));
    }

    private static Direction faceBetween(BlockPos pos, BlockPos from) {
        for (Direction d : Direction.values()) {
            if (pos.relative(d).equals(from)) return d;
        }
        return Direction.UP;
    }

    public List<Entity> getAllEntities() { return entities; }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // Only the entity's position must lie in the box; Minecraft tests its bounding box for
        // intersection.
        return entities.stream().filter(type::isInstance).filter(e -> box.contains(e.position())).map(type::cast).toList();
    }
}
