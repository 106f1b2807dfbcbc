// Stand-in for Minecraft (net.minecraft): a level on the server; it adds entities and tells Fabric's ENTITY_LOAD listeners.
package net.minecraft.server.level;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension);
    }

    public List<ServerPlayer> players() {
        return entities.stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    /** Adds the entity to this level; a listener may discard it again at once. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        if (!(entity instanceof ServerPlayer)) MinecraftServer.print("spawned #" + entity.getId() + " " + entity.getTypeId());
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return !entity.isRemoved();
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }
}
