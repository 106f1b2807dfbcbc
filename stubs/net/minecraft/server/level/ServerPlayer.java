// Stand-in for Minecraft (net.minecraft): a connected player; what it receives is shown as console lines.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final String name;
    private final int permissionLevel;
    public final ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    /** An offline-mode player: the UUID follows from the name, as on a server without sign-in. */
    public ServerPlayer(ServerLevel level, String name, int permissionLevel, Set<Identifier> channels) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.connection = new ServerGamePacketListenerImpl(this, channels);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    @Override public Component getName() { return Component.literal(name); }

    @Override public String getScoreboardName() { return name; }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    public PermissionSet permissions() { return PermissionSet.forLevel(permissionLevel); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level().getServer(), this, permissionLevel);
    }

    /** Shows the message without colour codes; each part that runs a command on click is followed by it. */
    public void sendSystemMessage(Component message) {
        MinecraftServer.print("[" + name + "] " + render(message).replaceAll("\u00A7.", ""));
    }

    private static String render(Component component) {
        StringBuilder sb = new StringBuilder(((MutableComponent) component).getText());
        if (component.getStyle().clickEvent() instanceof ClickEvent.RunCommand(String command)) {
            sb.append(" <click: ").append(command).append(">");
        }
        for (Component sibling : component.getSiblings()) sb.append(render(sibling));
        return sb.toString();
    }

    @Override
    public void onUpdateAbilities() {
        MinecraftServer.print("[" + name + "] abilities mayfly=" + getAbilities().mayfly + " flying=" + getAbilities().flying);
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        teleportTo(level(), x, y, z, Set.of(), getYRot(), getXRot(), true);
    }

    /**
     * relatives and resetCamera are ignored here, so every coordinate is taken as absolute, while
     * Minecraft applies each axis named in relatives as an offset from the current position.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yRot, float xRot, boolean resetCamera) {
        if (level != level()) {
            level().removeEntity(this);
            setLevel(level);
            level.getAllEntities().add(this);
        }
        setPos(x, y, z);
        setRot(yRot, xRot);
        MinecraftServer.print("[" + name + "] at " + num(x) + " " + num(y) + " " + num(z) + " " + level.dimension().identifier());
        return true;
    }

    private static String num(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    /** Throws the stack out at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean dropAround, Prediction prediction) {
        // dropAround and prediction are ignored, and an empty stack still spawns an item;
        // Minecraft returns null for an empty stack and throws the item from just below the eyes
        // with a motion, while here it appears at the feet standing still.
        MinecraftServer.print("[" + name + "] drops " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }
}
