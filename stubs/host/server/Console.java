// Stand-in for the Minecraft dedicated server's console: runs one console line (a command, or one of
// the verbs that stand in for what players and the world do).
package host.server;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PowderSnowBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.PhantomSpawner;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Console {
    private final MinecraftServer server;

    public Console(MinecraftServer server) { this.server = server; }

    /** Runs one line; a bad line prints its error and the server goes on. */
    public void run(String line) {
        if (line.isEmpty()) return;
        String[] w = line.split(" +");
        try {
            switch (w[0]) {
                case "join" -> join(w[1], Arrays.asList(w).contains("op"), Arrays.asList(w).contains("modded"));
                case "leave" -> leave(player(w[1]));
                case "setblock" -> server.overworld().setBlockAndUpdate(pos(w, 1), block(w[4]).defaultBlockState());
                case "summon" -> summon(w);
                case "explode" -> new ServerExplosion(server.overworld(), w.length > 5 ? entity(w[5]) : null,
                        new Vec3(num(w[1]), num(w[2]), num(w[3])), (float) num(w[4])).explode();
                case "firetick" -> {
                    BlockState state = server.overworld().getBlockState(pos(w, 1));
                    state.getBlock().tick(state, server.overworld(), pos(w, 1), RandomSource.create());
                }
                case "flow" -> {
                    FlowingFluid fluid = server.overworld().getBlockState(pos(w, 1)).getFluidState().type();
                    if (fluid == null) throw new IllegalArgumentException("no fluid at " + pos(w, 1));
                    fluid.flow(server.overworld(), pos(w, 1), direction(w[4]));
                }
                case "piston" -> {
                    if (!(server.overworld().getBlockState(pos(w, 1)).getBlock() instanceof PistonBaseBlock piston))
                        throw new IllegalArgumentException("no piston at " + pos(w, 1));
                    if (!piston.extend(server.overworld(), pos(w, 1), direction(w[4]))) MinecraftServer.print("piston " + pos(w, 1) + " does not move");
                }
                case "spawn" -> NaturalSpawner.spawnCategoryForPosition(MobCategory.valueOf(w[1].toUpperCase(Locale.ROOT)),
                        server.overworld(), new ChunkAccess(), pos(w, 2), (type, pos, chunk) -> true, (mob, chunk) -> {});
                case "phantoms" -> new PhantomSpawner().tick(level(w[1]), true);
                case "push" -> entity(w[1]).push(num(w[2]), num(w[3]), num(w[4]));
                case "reload" -> {
                    for (Entity entity : List.copyOf(server.overworld().getAllEntities())) {
                        if (entity instanceof ServerPlayer) continue;
                        entity.tickCount = 0;
                        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, server.overworld());
                    }
                }
                case "tick" -> {
                    // A tick here only raises every entity's tickCount and fires END_SERVER_TICK;
                    // unlike a Minecraft server tick, no entity, block or level logic runs.
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
                }
                case "wait" -> {
                    long end = System.nanoTime() + (long) (num(w[1]) * 1e9);
                    while (System.nanoTime() < end) LockSupport.parkNanos(end - System.nanoTime());
                }
                default -> {
                    if (w[0].startsWith("@")) playerAction(player(w[0].substring(1)), line.substring(w[0].length()).trim());
                    else server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                }
            }
        } catch (RuntimeException e) {
            MinecraftServer.print("Invalid line '" + line + "': " + (e instanceof ArrayIndexOutOfBoundsException ? "missing argument" : e.getMessage()));
        }
    }

    private void playerAction(ServerPlayer p, String action) {
        if (action.startsWith("/")) {
            server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), action);
            return;
        }
        String[] w = action.split(" +");
        switch (w[0]) {
            case "say" -> say(p, action.substring(3).trim());
            case "tp" -> p.teleportTo(w.length > 4 ? level(w[4]) : p.level(), num(w[1]), num(w[2]), num(w[3]),
                    Set.of(), p.getYRot(), p.getXRot(), true);
            case "look" -> p.lookAt(new Vec3(num(w[1]), num(w[2]), num(w[3])));
            case "sneak" -> p.setShiftKeyDown(w[1].equals("on"));
            case "gamemode" -> p.gameMode.changeGameModeForPlayer(GameType.valueOf(w[1].toUpperCase(Locale.ROOT)));
            case "hold" -> p.getInventory().setItem(p.getInventory().getSelectedSlot(),
                    new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1));
            case "select" -> p.getInventory().setSelectedSlot(Integer.parseInt(w[1]));
            case "use" -> {
                BlockPos pos = pos(w, 1);
                Direction face = w.length > 4 ? direction(w[4]) : Direction.UP;
                if (UseBlockCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(pos, face, false)) != InteractionResult.PASS) return;
                if (p.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof BlockItem bi && bi.getBlock() != Blocks.AIR) {
                    // The placed block does not use up the held stack, unlike survival placement
                    // in Minecraft, which shrinks it by one.
                    p.level().setBlockAndUpdate(pos.relative(face), bi.getBlock().defaultBlockState());
                } else {
                    MinecraftServer.print("[" + p.getScoreboardName() + "] uses " + p.level().getBlockState(pos) + " at " + pos);
                }
            }
            case "break" -> {
                if (AttackBlockCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND, pos(w, 1), Direction.UP)
                        == InteractionResult.PASS) p.level().removeBlock(pos(w, 1));
            }
            case "useitem" -> {
                if (UseItemCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND) == InteractionResult.PASS) useItem(p);
            }
            case "attack" -> {
                Entity target = entity(w[1]);
                if (AttackEntityCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND, target,
                        new EntityHitResult(target)) == InteractionResult.PASS) {
                    target.hurtServer(p.level(), new DamageSource(p, p), w.length > 2 ? (float) num(w[2]) : 1f);
                    // Only an iron sword sweeps here, whereas in Minecraft any sword can sweep.
                    if (p.getItemInHand(InteractionHand.MAIN_HAND).is(Items.IRON_SWORD)) sweep(p, target);
                }
            }
            case "interact" -> {
                Entity target = entity(w[1]);
                if (UseEntityCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND, target,
                        new EntityHitResult(target)) == InteractionResult.PASS) {
                    MinecraftServer.print("[" + p.getScoreboardName() + "] interacts with #" + target.getId() + " " + target.getTypeId());
                }
            }
            case "shoot" -> {
                Projectile arrow = (Projectile) EntityType.ARROW.create(p.level());
                arrow.setOwner(p);
                arrow.setPos(p.getX(), p.getEyeY(), p.getZ());
                if (w.length > 3) {
                    BlockPos pos = pos(w, 1);
                    BlockState state = p.level().getBlockState(pos);
                    state.getBlock().onProjectileHit(p.level(), state, new BlockHitResult(pos, Direction.UP, false), arrow);
                } else {
                    entity(w[1]).hurtServer(p.level(), new DamageSource(p, arrow), w.length > 2 ? (float) num(w[2]) : 1f);
                }
            }
            case "pickup" -> {
                if (!(entity(w[1]) instanceof ItemEntity item)) throw new IllegalArgumentException(w[1] + " is no item");
                item.playerTouch(p);
            }
            case "fall" -> {
                BlockPos pos = pos(w, 1);
                BlockState state = p.level().getBlockState(pos);
                p.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
                // The fall distance passed to fallOn is always 5 blocks, whatever height the
                // player really fell from.
                state.getBlock().fallOn(p.level(), state, pos, p, 5.0);
            }
            default -> throw new IllegalArgumentException("unknown player action " + w[0]);
        }
    }

    /** A sword's sweep: each other living entity within 2 blocks of the target is knocked back, then hurt by 1. */
    private static void sweep(ServerPlayer p, Entity target) {
        for (Entity e : List.copyOf(p.level().getAllEntities())) {
            if (!(e instanceof LivingEntity near) || e == p || e == target || e.position().subtract(target.position()).length() > 2) continue;
            DamageSource source = new DamageSource(p, p);
            near.knockback(0.4, p.getX() - e.getX(), p.getZ() - e.getZ(), source, 1f, false);
            near.hurtServer(p.level(), source, 1f);
        }
    }

    /** What the held item does in the air when no listener stopped it: buckets along the look ray. */
    private void useItem(ServerPlayer p) {
        ItemStack held = p.getItemInHand(InteractionHand.MAIN_HAND);
        if (!(held.getItem() instanceof BucketItem bucket)) {
            MinecraftServer.print("[" + p.getScoreboardName() + "] uses " + held.getItem());
            return;
        }
        boolean empty = bucket.getContent() == Blocks.AIR;
        Vec3 eye = p.getEyePosition();
        BlockHitResult hit = p.level().clip(new ClipContext(eye, eye.add(p.getViewVector(1f).scale(p.blockInteractionRange())),
                ClipContext.Block.OUTLINE, empty ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE, p));
        if (hit.getType() != HitResult.Type.BLOCK) return;
        BlockState state = p.level().getBlockState(hit.getBlockPos());
        if (!empty) {
            p.level().setBlockAndUpdate(hit.getBlockPos().relative(hit.getDirection()), bucket.getContent().defaultBlockState());
            // The bucket always becomes empty, even in creative mode, where Minecraft leaves it
            // full.
            p.getInventory().setItem(p.getInventory().getSelectedSlot(), new ItemStack(Items.BUCKET, 1));
        } else if (state.getFluidState().type() instanceof FlowingFluid fluid) {
            p.level().removeBlock(hit.getBlockPos());
            p.getInventory().setItem(p.getInventory().getSelectedSlot(),
                    new ItemStack(fluid == Fluids.WATER ? Items.WATER_BUCKET : Items.LAVA_BUCKET, 1));
        } else if (state.getBlock() instanceof PowderSnowBlock) {
            // Powder snow is removed but the held bucket stays empty, unlike Minecraft, which
            // gives a powder snow bucket.
            p.level().removeBlock(hit.getBlockPos());
        }
    }

    /** Adds an entity to the overworld: {@code summon TYPE X Y Z [NAME]}, for an item the last word is its item. */
    private void summon(String[] w) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(Identifier.parse(w[1]))
                .orElseThrow(() -> new IllegalArgumentException("unknown entity " + w[1])).value();
        Entity entity = type.create(server.overworld());
        entity.setPos(num(w[2]), num(w[3]), num(w[4]));
        if (entity instanceof ItemEntity item) item.setItem(new ItemStack(item(w.length > 5 ? w[5] : "minecraft:stone"), 1));
        else if (w.length > 5) entity.setCustomName(Component.literal(w[5]));
        server.overworld().addFreshEntity(entity);
    }

    /** An entity by number ({@code #7}) or an online player by name. */
    private Entity entity(String ref) {
        if (!ref.startsWith("#")) return player(ref);
        int id = Integer.parseInt(ref.substring(1));
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) if (e.getId() == id) return e;
        }
        throw new IllegalArgumentException("no entity " + ref);
    }

    private static Direction direction(String name) { return Direction.valueOf(name.toUpperCase(Locale.ROOT)); }

    private void join(String name, boolean op, boolean modded) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        Set<Identifier> channels = modded ? PayloadTypeRegistry.Clientbound.CODECS.keySet() : Set.of();
        ServerPlayer player = new ServerPlayer(server.overworld(), name, op ? 4 : 0, channels);
        // Every new player starts at 0, 64, 0 in the overworld, whereas Minecraft places a player
        // at the world spawn or at their saved position.
        player.setPos(0, 64, 0);
        server.getPlayerList().getPlayers().add(player);
        server.overworld().addFreshEntity(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() {}, server);
    }

    private void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.getPlayerList().getPlayers().remove(player);
        player.level().removeEntity(player);
    }

    private void say(ServerPlayer sender, String text) {
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new PlayerChatMessage(text), sender,
                new ChatType.Bound(sender.getName()))) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Chat reaches every online player as a system message with hand-built "<name> text"
            // formatting, not as Minecraft's player chat.
            p.sendSystemMessage(Component.literal("<" + sender.getScoreboardName() + "> " + text));
        }
    }

    private void tick() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) entity.tickCount++;
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return p;
    }

    private ServerLevel level(String dimension) {
        ServerLevel level = server.getLevel(Identifier.parse(dimension).toString());
        if (level == null) throw new IllegalArgumentException("unknown dimension " + dimension);
        return level;
    }

    private static Block block(String id) {
        return BuiltInRegistries.BLOCK.get(Identifier.parse(id)).orElseThrow(() -> new IllegalArgumentException("unknown block " + id)).value();
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(Identifier.parse(id)).orElseThrow(() -> new IllegalArgumentException("unknown item " + id)).value();
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static double num(String s) { return Double.parseDouble(s); }
}
