// Stand-in for Minecraft (net.minecraft): spawns a phantom above each player who is not a spectator.
package net.minecraft.world.level.levelgen;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class PhantomSpawner {
    public void tick(ServerLevel level, boolean spawnEnemies) {
        if (!spawnEnemies) return;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            Entity phantom = EntityType.PHANTOM.create(level);
            phantom.setPos(player.getX(), player.getY() + 20, player.getZ());
            level.addFreshEntity(phantom);
        }
    }
}
