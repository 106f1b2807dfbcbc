// Stand-in for Minecraft (net.minecraft): an explosion on the server: it hurts entities nearby, then removes the blocks in its radius.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public ServerExplosion(ServerLevel level, Entity source, Vec3 center, float radius) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
    }

    public ServerLevel level() { return level; }

    public Entity getDirectSourceEntity() { return source; }

    /** Returns how many blocks were blown up. */
    public int explode() {
        List<BlockPos> toBlow = new ArrayList<>();
        BlockPos c = BlockPos.containing(center);
        int r = (int) Math.ceil(radius);
        // Removes every non-air block inside the sphere; Minecraft casts rays that weaken with
        // each block's blast resistance.
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            BlockPos pos = new BlockPos(c.getX() + x, c.getY() + y, c.getZ() + z);
            if (x * x + y * y + z * z <= radius * radius && !level.getBlockState(pos).isAir()) toBlow.add(pos);
        }
        this.hurtEntities();
        for (BlockPos pos : toBlow) level.removeBlock(pos);
        return toBlow.size();
    }

    private void hurtEntities() {
        for (Entity entity : List.copyOf(level.getAllEntities())) {
            if (entity == source) continue;
            Vec3 away = entity.position().subtract(center);
            double distance = away.length();
            if (distance > radius * 2) continue;
            // Damage falls linearly with distance and ignores cover here; Minecraft also scales it
            // by how exposed the entity is.
            entity.hurtServer(level, new DamageSource(source, source), (float) ((1 - distance / (radius * 2)) * radius * 4));
            if (distance > 0) entity.push(away.x / distance, away.y / distance, away.z / distance);
        }
    }
}
