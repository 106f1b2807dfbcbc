// Stand-in for Minecraft (net.minecraft): natural spawning of one mob of a category at a position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class NaturalSpawner {
    private NaturalSpawner() {}

    public interface SpawnPredicate { boolean test(EntityType<?> type, BlockPos pos, ChunkAccess chunk); }

    public interface AfterSpawnCallback { void run(Mob mob, ChunkAccess chunk); }

    public static void spawnCategoryForPosition(MobCategory category, ServerLevel level, ChunkAccess chunk, BlockPos start,
                                                SpawnPredicate extraTest, AfterSpawnCallback spawnCallback) {
        // This stub maps each category to one fixed mob and spawns just one at start; Minecraft
        // picks mobs from the biome's spawn list, in groups.
        EntityType<?> type = switch (category) {
            case MONSTER -> EntityType.ZOMBIE;
            case CREATURE -> EntityType.PIG;
            case AMBIENT -> EntityType.BAT;
            case WATER_CREATURE, WATER_AMBIENT, UNDERGROUND_WATER_CREATURE, AXOLOTLS -> EntityType.SQUID;
            case MISC -> null;
        };
        if (type == null || !extraTest.test(type, start, chunk)) return;
        Entity mob = type.create(level);
        mob.setPos(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);
        if (level.addFreshEntity(mob)) spawnCallback.run((Mob) mob, chunk);
    }
}
