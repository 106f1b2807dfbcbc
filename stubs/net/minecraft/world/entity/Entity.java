// Stand-in for Minecraft (net.minecraft): anything in a level with a position, a look direction and a motion.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.ScoreHolder;

public abstract class Entity implements ScoreHolder {
    private static int nextId = 1;

    private final int id = nextId++;
    private final EntityType<?> type;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Component customName;
    private boolean shiftKeyDown;
    private boolean removed;
    public int tickCount;
    private final Set<String> tags = new HashSet<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() { return id; }
    public EntityType<?> getType() { return type; }
    public String getTypeId() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)); }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }
    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    /**
     * Fixed at 0.5 for every entity in this stub; Minecraft takes eye height from each entity
     * type's dimensions, about 1.62 for a standing player.
     */
    protected float getEyeHeight() { return 0.5f; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Faces the given point from the eyes. */
    public void lookAt(Vec3 target) {
        double dx = target.x - x, dy = target.y - getEyeY(), dz = target.z - z;
        // The yaw is not wrapped to -180..180 here, unlike Minecraft: a target with dx = -1 and dz
        // = -1 gives atan2 = -135, so yaw -225, where Minecraft stores 135.
        setRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f,
                (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /**
     * partialTick is ignored here; Minecraft blends the previous and current rotation by it.
     */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    /** Adds to the motion, as a push from another entity, water or an explosion does. */
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(new Vec3(x, y, z)));
        MinecraftServer.print("#" + id + " pushed to motion " + deltaMovement);
    }

    /**
     * Without a custom name this gives the literal registry id, such as "minecraft:pig"; Minecraft
     * gives the translatable name of the entity type.
     */
    public Component getName() { return hasCustomName() ? customName : Component.literal(getTypeId()); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }

    @Override public String getScoreboardName() { return uuid.toString(); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public boolean isSpectator() { return false; }

    /** Plain entities take no fall damage. */
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return false; }

    /** Adds a tag, kept with the entity when its chunk is saved; false if it was there already. */
    public boolean addTag(String tag) { return tags.add(tag); }

    /** Plain entities take no damage. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public boolean isRemoved() { return removed; }

    public void discard() {
        if (removed) return;
        removed = true;
        if (level instanceof ServerLevel sl) sl.removeEntity(this);
        MinecraftServer.print("removed #" + id + " " + getTypeId());
    }
}
