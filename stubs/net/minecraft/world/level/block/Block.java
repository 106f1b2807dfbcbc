// Stand-in for Minecraft (net.minecraft): a kind of block, with its tags and the game's hooks on it.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class Block {
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    @SafeVarargs
    public Block(TagKey<Block>... tags) { this.tags = Set.of(tags); }

    public BlockState defaultBlockState() { return defaultState; }

    public boolean is(TagKey<Block> tag) { return tags.contains(tag); }

    /** The block entity a newly placed block of this kind gets, or null. */
    public BlockEntity newBlockEntity(BlockPos pos) { return null; }

    /** An entity lands on this block and takes its fall damage. */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        entity.causeFallDamage(fallDistance, 1f, new DamageSource(null, null));
    }

    public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {}

    /** A scheduled tick of this block. */
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}
