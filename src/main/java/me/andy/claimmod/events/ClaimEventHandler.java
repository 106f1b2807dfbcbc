/*
 * Enforces land-claim protection on a Fabric server by hooking block use and attack, block
 * placement, entity attack and use, damage, item use, mob spawning, chat commands and player
 * connections. Most handlers follow one path: find the claim at the relevant position through the
 * data manager, let the action pass when there is no data manager, no claim, an admin bypass or a
 * trusted player, and otherwise decide from a flag via resolveFlag, where a config-locked world
 * default overrides the claim's own value, sending a throttled denial message on refusal. A server
 * tick handler hides expired borders, warns sneaking players near other players' claims, grants or
 * revokes claim-given flight and pushes network sync packets. Static maps keyed by UUID hold
 * flight grants, warning cooldowns, kick-back blocks and pending death notices; disconnect or
 * death clears them. Calling register installs every handler, and calling it again would register
 * each one a second time.
 */
package me.andy.claimmod.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimBlockManager;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.claim.ClaimSession;
import me.andy.claimmod.commands.ClaimCommands;
import me.andy.claimmod.compat.BasicsModCompat;
import me.andy.claimmod.config.ClaimConfig;
import me.andy.claimmod.data.ClaimDataManager;
import me.andy.claimmod.network.ClaimNetworkHandler;
import me.andy.claimmod.util.BorderVisualizer;
import me.andy.claimmod.util.DenialThrottle;
import me.andy.claimmod.util.MessageUtil;
import me.andy.shopshelves.api.ShopshelvesApi;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AgeableWaterCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.PowderSnowBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ClaimEventHandler {
    /**
     * Borders are checked for expiry every 10 server ticks, which is twice a second at the normal
     * 20 ticks per second.
     */
    private static final int BORDER_CHECK_TICKS = 10;

    /**
     * Proximity warnings are checked every 5 ticks, four times a second at 20 ticks per second.
     */
    private static final int SKYBLOCK_CHECK_TICKS = 5;
    /**
     * Both counters are static and are advanced only by the end-of-tick callback, which resets
     * each one to 0 when it reaches its limit.
     */
    private static int borderCheckCounter = 0;
    private static int skyblockCheckCounter = 0;

    /**
     * Holds the wall-clock time in milliseconds of each player's last proximity warning; the
     * disconnect handler removes the entry.
     */
    private static final Map<UUID, Long> skyblockWarningCooldown = new HashMap<>();
    /**
     * 8000 ms means a player gets at most one proximity warning every 8 seconds.
     */
    private static final long SKYBLOCK_WARNING_COOLDOWN_MS = 8000L;
    /**
     * A player within 3 blocks of a claim edge counts as near that edge.
     */
    private static final int SKYBLOCK_WARN_DISTANCE = 3;

    // One-shot block per player, keyed as "world|x|z"; consumed on the first match
    private static final Map<UUID, String> kickBackBlacklist =
            new ConcurrentHashMap<>();

    /**
     * The coordinates are truncated by the int cast, which rounds toward zero, so x = -0.7 and z =
     * 12.9 in "minecraft:overworld" give the key "minecraft:overworld|0|12". A later call for the
     * same player replaces the earlier key, since the map holds one entry per player.
     */
    public static void recordKickBackBlock(UUID playerUuid,
                                           String worldKey, double x, double z) {
        kickBackBlacklist.put(playerUuid, worldKey + "|" + (int) x + "|" + (int) z);
    }

    public static void clearKickBackBlock(UUID playerUuid) {
        kickBackBlacklist.remove(playerUuid);
    }

    /**
     * Builds the key the same way as recordKickBackBlock and removes the entry only on a match. A
     * second call for the same position therefore returns false, and a call for another position
     * leaves the stored block in place.
     */
    public static boolean isKickBackBlockedPublic(UUID playerUuid,
                                                   String worldKey, double x, double z) {
        String blocked = kickBackBlacklist.get(playerUuid);
        if (blocked == null) return false;
        String key = worldKey + "|" + (int) x + "|" + (int) z;
        boolean match = blocked.equals(key);
        if (match) kickBackBlacklist.remove(playerUuid);
        return match;
    }

    /**
     * Fabric runs the callbacks of one event in registration order and stops at the first result
     * that is not PASS, so the order of these registrations decides which checks can run.
     */
    public static void register() {
        UseBlockCallback.EVENT.register(ClaimEventHandler::onUseBlock);
        AttackBlockCallback.EVENT.register(ClaimEventHandler::onAttackBlock);

        // Registered after onUseBlock on the same event, so it only runs when onUseBlock returned
        // PASS, for example after a trusted player or an allowed interaction.
        UseBlockCallback.EVENT.register(ClaimEventHandler::onBlockPlace);

        AttackEntityCallback.EVENT.register(ClaimEventHandler::onAttackEntity);

        UseEntityCallback.EVENT.register(ClaimEventHandler::onUseEntity);

        ServerEntityEvents.ENTITY_LOAD.register(ClaimEventHandler::onEntityLoad);

        // Returning false cancels the damage. This catches player damage that the attack callback
        // does not see, such as projectile hits, and repeats the melee rules for direct hits.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((target, source, amount) -> {
            if (!(target.level() instanceof ServerLevel sl)) return true;
            ClaimDataManager dm = Claimmod.getDataManager();
            if (dm == null) return true;

            Entity directSource = source.getDirectEntity();
            Entity causingEntity = source.getEntity();

            // Only damage caused by a player is restricted; damage from mobs, the environment or
            // no source passes.
            if (!(causingEntity instanceof ServerPlayer attacker)) return true;

            boolean isProjectile = directSource instanceof Projectile;
            boolean isDirectHit = directSource == causingEntity;
            // Damage is judged only when the player hit the target directly or through a
            // projectile; any other direct entity lets it through.
            if (!isProjectile && !isDirectHit) return true;

            // The world key is the dimension id as text, such as "minecraft:overworld", the same
            // format every claim lookup in this class uses.
            String worldKey = sl.dimension().identifier().toString();
            Optional<Claim> claimOpt =
                    dm.getClaims().getClaimAt(worldKey, target.blockPosition());
            if (claimOpt.isEmpty()) return true;
            Claim claim = claimOpt.get();
            if (isAdminBypassing(attacker)) return true;
            ClaimConfig cfg = Claimmod.getConfig();

            // Player-versus-player is decided before the attacker's trust check, so trusted
            // players are bound by the PvP rules too: two trusted players fall under
            // FRIENDLY_FIRE, and any other pairing, such as a trusted member hitting a visitor,
            // falls under PVP.
            if (target instanceof ServerPlayer defender) {
                boolean attackerTrusted = claim.isTrusted(attacker.getUUID());
                boolean defenderTrusted = claim.isTrusted(defender.getUUID());
                if (attackerTrusted && defenderTrusted) {
                    if (!resolveFlag(claim, ClaimFlag.FRIENDLY_FIRE, worldKey, cfg)) {
                        sendDenied(attacker, "denied.friendly_fire", claim);
                        return false;
                    }
                } else {
                    if (!resolveFlag(claim, ClaimFlag.PVP, worldKey, cfg)) {
                        sendDenied(attacker, "denied.pvp", claim);
                        return false;
                    }
                }
                return true;
            }

            // For any target that is not a player, a trusted attacker is not restricted.
            if (claim.isTrusted(attacker.getUUID())) return true;

            // This flag works the other way from the rest: true means name-tagged creatures are
            // protected, so a hit on any named living entity is refused before its type is
            // considered.
            if (target instanceof LivingEntity le
                    && le.hasCustomName()
                    && resolveFlag(claim, ClaimFlag.PROTECT_NAMETAGGED, worldKey, cfg)) {
                sendDenied(attacker, "denied.protect_nametagged", claim);
                return false;
            }
            // Armor stands are living entities, so they are tested before the generic living
            // branch and are governed by the interaction-group flag, not MOB_KILLING.
            if (target instanceof ArmorStand) {
                ClaimFlag flag = resolveInteractFlag(claim, "armor_stands", worldKey, cfg);
                if (!resolveFlag(claim, flag, worldKey, cfg)) {
                    sendDenied(attacker, "denied.block_interact", claim);
                    return false;
                }
            } else if (target instanceof Animal) {
                if (!resolveFlag(claim, ClaimFlag.ANIMAL_KILLING, worldKey, cfg)) {
                    sendDenied(attacker, "denied.animal_killing", claim);
                    return false;
                }
            } else if (target instanceof LivingEntity
                    && !(target instanceof Player)) {
                if (!resolveFlag(claim, ClaimFlag.MOB_KILLING, worldKey, cfg)) {
                    sendDenied(attacker, "denied.mob_killing", claim);
                    return false;
                }
            }
            return true;
        });

        // Lethal damage inside a claim: notify members once per death
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((target, source, amount) -> {
            // This listener is registered after the protection listener, and Fabric stops at the
            // first false, so damage cancelled there never reaches it.
            if (!(target.level() instanceof ServerLevel sl)) return true;

            // Only a hit at least as large as the target's current health counts as lethal: 6
            // damage on a cow with 6 health counts, 5.9 does not.
            if (amount < target.getHealth()) return true;
            // Set.add returns false when the UUID is already pending, so repeated lethal hits
            // before death notify only once; AFTER_DEATH removes the entry again.
            if (!pendingDeathNotification.add(target.getUUID())) return true;

            ClaimDataManager dm = Claimmod.getDataManager();
            if (dm == null) return true;
            String worldKey = sl.dimension().identifier().toString();
            Optional<Claim> claimOpt =
                    dm.getClaims().getClaimAt(worldKey, target.blockPosition());
            if (claimOpt.isEmpty()) return true;
            Claim claim = claimOpt.get();

            // The killer is the player who caused the damage, directly or through a projectile,
            // and stays null for deaths from mobs or the environment.
            Entity causingEntity = source.getEntity();
            Entity directSource = source.getDirectEntity();
            ServerPlayer killer = null;
            if (causingEntity instanceof ServerPlayer sp) {
                killer = sp;
            } else if (directSource instanceof Projectile
                    && causingEntity instanceof ServerPlayer shooter) {
                killer = shooter;
            }
            ClaimConfig cfg = Claimmod.getConfig();
            // Villagers and animals each choose between a kill notice, with the killer's name, and
            // a plain death notice; the matching flag is passed on and checked in
            // notifyClaimMembers. Other entity types produce no notice.
            if (target instanceof AbstractVillager villager) {
                String mobName = getEntityDisplayName(villager);
                if (killer != null) {
                    boolean notify = resolveFlag(claim, ClaimFlag.NOTIFY_VILLAGER_KILLS, worldKey, cfg);
                    notifyClaimMembers(claim, sl, "notify.villager_kill", claim,
                            Map.of("killer", killer.getName().getString(), "mob_type", mobName), notify);
                } else {
                    boolean notify = resolveFlag(claim, ClaimFlag.NOTIFY_VILLAGER_DEATHS, worldKey, cfg);
                    notifyClaimMembers(claim, sl, "notify.villager_death", claim,
                            Map.of("mob_type", mobName), notify);
                }
            } else if (target instanceof Animal animal) {
                String mobName = getEntityDisplayName(animal);
                if (killer != null) {
                    boolean notify = resolveFlag(claim, ClaimFlag.NOTIFY_ANIMAL_KILLS, worldKey, cfg);
                    notifyClaimMembers(claim, sl, "notify.animal_kill", claim,
                            Map.of("killer", killer.getName().getString(), "mob_type", mobName), notify);
                } else {
                    boolean notify = resolveFlag(claim, ClaimFlag.NOTIFY_ANIMAL_DEATHS, worldKey, cfg);
                    notifyClaimMembers(claim, sl, "notify.animal_death", claim,
                            Map.of("mob_type", mobName), notify);
                }
            }
            return true;
        });

        // Clearing the entry on death lets the same UUID be tracked again, for example after a
        // totem or a later respawned player.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) ->
                pendingDeathNotification.remove(entity.getUUID()));

        // Item use without a targeted block comes here: claim tools used in the air, buckets,
        // ender pearls and chorus fruit.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
            if (world.isClientSide()) return InteractionResult.PASS;
            ItemStack held = sp.getItemInHand(hand);
            String heldId  = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
            ClaimConfig cfg = Claimmod.getConfig();

            // The held value is the first custom-model-data float truncated to an int, or -1 when
            // the component or its floats are absent. With a required value of 1001, a stack
            // holding 1001.0 matches and a plain stack gives -1 and does not; a required value of
            // 0 or less turns the check off.
            int requiredCmd = cfg.getClaimToolModelData();
            int heldCmd = held.has(DataComponents.CUSTOM_MODEL_DATA)
                    ? held.get(DataComponents.CUSTOM_MODEL_DATA).floats().isEmpty()
                        ? -1 : held.get(DataComponents.CUSTOM_MODEL_DATA).floats().get(0).intValue()
                    : -1;
            boolean cmdOk = requiredCmd <= 0 || heldCmd == requiredCmd;
            // Either claim tool in the air has its normal item use cancelled; its claim actions
            // are handled by the block-use path.
            if (cmdOk && (heldId.equals(cfg.getClaimToolId())
                       || heldId.equals(cfg.getAdminClaimToolId()))) {
                return InteractionResult.FAIL;
            }

            // Any BucketItem other than the empty bucket counts as full, so water, lava and other
            // filled buckets all take the placement path.
            boolean isEmptyBucket = held.is(Items.BUCKET);
            boolean isFullBucket  = held.getItem() instanceof BucketItem
                                    && !isEmptyBucket;
            if (isEmptyBucket || isFullBucket) {
                if (!(world instanceof ServerLevel sl)) return InteractionResult.PASS;
                ClaimDataManager dm = Claimmod.getDataManager();
                if (dm == null) return InteractionResult.PASS;
                if (isAdminBypassing(sp)) return InteractionResult.PASS;
                // An empty bucket picks up source fluids, so its trace stops at fluid sources; a
                // full bucket's trace ignores fluids and stops at the block it would place
                // against. The extra 1.0 on reach makes the trace slightly longer than the
                // interaction range.
                ClipContext.Fluid clipFluid =
                    isEmptyBucket
                        ? ClipContext.Fluid.SOURCE_ONLY
                        : ClipContext.Fluid.NONE;
                double reach = sp.blockInteractionRange() + 1.0;
                Vec3 eyePos = sp.getEyePosition();
                Vec3 lookVec = sp.getViewVector(1.0f);
                Vec3 endPos = eyePos.add(lookVec.scale(reach));
                ClipContext clipCtx =
                    new ClipContext(
                        eyePos, endPos,
                        ClipContext.Block.OUTLINE,
                        clipFluid, sp);
                BlockHitResult bhr = sl.clip(clipCtx);
                // When the first trace reports a miss, a second trace that ignores fluids is
                // accepted only if it lands on powder snow, so scooping powder snow is checked
                // like taking a fluid.
                if (isEmptyBucket && bhr.getType()
                        != HitResult.Type.BLOCK) {
                    ClipContext solidCtx =
                        new ClipContext(
                            eyePos, endPos,
                            ClipContext.Block.OUTLINE,
                            ClipContext.Fluid.NONE, sp);
                    BlockHitResult solidBhr = sl.clip(solidCtx);
                    if (solidBhr.getType() == HitResult.Type.BLOCK) {
                        var solidState = sl.getBlockState(solidBhr.getBlockPos());
                        if (solidState.getBlock()
                                instanceof PowderSnowBlock) {
                            bhr = solidBhr;
                        }
                    }
                }
                if (bhr.getType() == HitResult.Type.BLOCK) {
                    BlockPos hitPos = bhr.getBlockPos();
                    String worldKey = sl.dimension().identifier().toString();
                    // A full bucket checks the face position where the fluid would land first and
                    // the clicked block second; the first claim found decides and the break skips
                    // the other. Clicking the outer face of a wall on a claim edge, with the face
                    // position outside and the wall inside, is thus judged by the wall's claim.
                    if (!isEmptyBucket) {
                        BlockPos facePos = hitPos.relative(bhr.getDirection());
                        BlockPos[] candidates = { facePos, hitPos };
                        for (BlockPos checkPos : candidates) {
                            Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, checkPos);
                            if (claimOpt.isPresent()) {
                                Claim claim = claimOpt.get();
                                if (!claim.isTrusted(sp.getUUID()) && !resolveFlag(claim, ClaimFlag.BLOCK_PLACE, worldKey, cfg)) {
                                    sendDenied(sp, "denied.block_place", claim);
                                    return InteractionResult.FAIL;
                                }
                                break;
                            }
                        }
                    } else {
                        // An empty bucket is judged only at the hit block, and only when that
                        // block holds a fluid or powder snow, under BLOCK_BREAK because taking it
                        // removes something from the claim.
                        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, hitPos);
                        if (claimOpt.isPresent()) {
                            Claim claim = claimOpt.get();
                            if (!claim.isTrusted(sp.getUUID())) {
                                BlockState ts = sl.getBlockState(hitPos);
                                boolean hasTakeable = !ts.getFluidState().isEmpty()
                                        || ts.getBlock()
                                        instanceof PowderSnowBlock;
                                if (hasTakeable) {
                                    if (!resolveFlag(claim, ClaimFlag.BLOCK_BREAK, worldKey, cfg)) {
                                        sendDenied(sp, "denied.block_break", claim);
                                        return InteractionResult.FAIL;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Teleport items are judged by the claim the player stands in, not by where the pearl
            // or fruit would send them.
            boolean isTeleportItem = heldId.equals("minecraft:ender_pearl")
                                  || heldId.equals("minecraft:chorus_fruit");
            if (isTeleportItem) {
                if (isAdminBypassing(sp)) return InteractionResult.PASS;
                ClaimDataManager dm = Claimmod.getDataManager();
                if (dm == null) return InteractionResult.PASS;
                if (!(world instanceof ServerLevel sl)) return InteractionResult.PASS;
                String worldKey = sl.dimension().identifier().toString();
                Optional<Claim> claimOpt =
                        dm.getClaims().getClaimAt(worldKey, sp.blockPosition());
                if (claimOpt.isEmpty()) return InteractionResult.PASS;
                Claim claim = claimOpt.get();
                if (claim.isTrusted(sp.getUUID())) return InteractionResult.PASS;
                ClaimFlag flag = resolveInteractFlag(claim, "ender_pearl", worldKey, cfg);
                if (!resolveFlag(claim, flag, worldKey, cfg)) {
                    sendDenied(sp, "denied.block_interact", claim);
                    return InteractionResult.FAIL;
                }
            }

            return InteractionResult.PASS;
        });

        // Runs once per server tick; each counter keeps running even while the data manager is
        // absent.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ClaimDataManager dm = Claimmod.getDataManager();

            borderCheckCounter++;
            if (borderCheckCounter >= BORDER_CHECK_TICKS) {
                borderCheckCounter = 0;
                if (dm != null) {
                    for (ServerLevel level : server.getAllLevels()) {
                        for (ServerPlayer wp : level.players()) {
                            dm.getSessions().get(wp.getUUID()).ifPresent(session ->
                                BorderVisualizer.hideBorderIfExpired(wp, session, level));
                        }
                    }
                }
            }

            skyblockCheckCounter++;
            if (skyblockCheckCounter >= SKYBLOCK_CHECK_TICKS) {
                skyblockCheckCounter = 0;
                if (dm != null) {
                    for (ServerLevel level : server.getAllLevels()) {
                        String worldKey = level.dimension().identifier().toString();
                        for (ServerPlayer player : level.players()) {
                            checkSkyblockProximity(player, worldKey, dm);
                        }
                    }
                }
            }

            // Called every tick, whether or not the data manager is present.
            ClaimBlockManager.maybeAccrue(server);

            // Every tick, each online player in every level gets a flight update and three sync
            // packets, so the work here grows with the player count.
            if (dm != null) {
                for (ServerLevel level : server.getAllLevels()) {
                    String worldKey = level.dimension().identifier().toString();
                    for (ServerPlayer player : level.players()) {
                        updateFlightForPlayer(player, worldKey, dm, Claimmod.getConfig());
                        ClaimNetworkHandler.sendSync(player);
                        ClaimNetworkHandler.sendNearbySync(player);
                        ClaimNetworkHandler.sendToolState(player);
                    }
                }
            }
        });

        // A joining player gets a normal sync plus a forced nearby sync, instead of waiting for
        // the next tick.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ClaimNetworkHandler.sendSync(handler.getPlayer());
            ClaimNetworkHandler.sendNearbySyncForce(handler.getPlayer());
        });

        // Flight is revoked only when the player's flight record shows a claim granted it, and
        // then every per-player map and session is cleared. Nothing is cleared when the data
        // manager is absent.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ClaimDataManager dm = Claimmod.getDataManager();
            if (dm == null) return;
            ServerPlayer player = handler.getPlayer();
            if (claimFlightPlayers.remove(player.getUUID()) != null)
                removeClaimFlight(player);
            dm.getSessions().get(player.getUUID()).ifPresent(session ->
                BorderVisualizer.revokeAll(player, player.level(), session));
            // The session is removed only after revokeAll has used it to clear the shown borders.
            dm.getSessions().remove(player.getUUID());
            DenialThrottle.remove(player.getUUID());
            skyblockWarningCooldown.remove(player.getUUID());
            clearKickBackBlock(player.getUUID());
            ClaimNetworkHandler.clearPlayer(player.getUUID());
        });

        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // Checking the prefix after trim means leading spaces in front of "claimmod:" or "/"
            // are ignored.
            String text = message.signedContent().trim();
            // A message with this prefix is run as a command and never reaches chat, whether or
            // not the command runs. A parse or syntax error goes back to the sender.
            if (text.startsWith("claimmod:")) {
                String cmd = "/" + text.substring("claimmod:".length()).trim();
                // The restricted-command check is given the command text without its slash, the
                // same form used for slash messages below; a refusal swallows the message.
                if (!interceptRestrictedCommand(sender, cmd.substring(1))) return false;
                try {
                    // Any exception from running the command is dropped here; the message is
                    // swallowed either way by the return below.
                    sender.level().getServer().getCommands()
                        .performPrefixedCommand(sender.createCommandSourceStack(), cmd);
                } catch (Exception ignored) {}
                return false;
            }
            // A chat message that begins with a slash is let through only when the
            // restricted-command check allows it.
            if (text.startsWith("/")) {
                return interceptRestrictedCommand(sender, text.substring(1));
            }
            return true;
        });

        // The BasicsMod hooks are installed only when that mod is loaded, so this class still
        // works without it.
        if (FabricLoader.getInstance().isModLoaded("basicsmod")) {
            BasicsModCompat.register();
            Claimmod.LOGGER.info("ClaimMod: BasicsMod detected \u2014 TeleportApi hooks registered.");
        }
    }

    /**
     * The checks run in a fixed order: claim tools and the inspect stick first, even outside
     * claims, then claim lookup, bypass and trust, then shop shelves, containers, signs, crafting
     * stations, beds, ender chests, leash knots on fences, portals and finally the generic
     * interaction category.
     */
    private static InteractionResult onUseBlock(Player player, Level world, InteractionHand hand, BlockHitResult hit) {
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (world.isClientSide()) return InteractionResult.PASS;

        ServerLevel level = (ServerLevel) world;
        ClaimDataManager dm = Claimmod.getDataManager();
        ClaimConfig cfg = Claimmod.getConfig();
        if (dm == null) return InteractionResult.PASS;

        BlockPos clickedPos = hit.getBlockPos();
        String worldKey = level.dimension().identifier().toString();

        ItemStack heldStack = sp.getItemInHand(hand);
        String heldId = BuiltInRegistries.ITEM.getKey(heldStack.getItem()).toString();

        // Custom model data is read the same way as in the item-use handler, so a stack counts as
        // a tool in both or in neither.
        int requiredCmd = cfg.getClaimToolModelData();
        int heldCmd = heldStack.has(DataComponents.CUSTOM_MODEL_DATA)
                ? heldStack.get(DataComponents.CUSTOM_MODEL_DATA).floats().isEmpty()
                    ? -1 : heldStack.get(DataComponents.CUSTOM_MODEL_DATA).floats().get(0).intValue()
                : -1;
        boolean cmdOk = requiredCmd <= 0 || heldCmd == requiredCmd;
        boolean isClaimTool = heldId.equals(cfg.getClaimToolId()) && hand == InteractionHand.MAIN_HAND && cmdOk;
        boolean isAdminTool = heldId.equals(cfg.getAdminClaimToolId()) && hand == InteractionHand.MAIN_HAND && cmdOk;
        // The stick inspects only as a plain stick in the main hand without custom model data, and
        // not on a container block, so right-clicking a chest with a stick still opens it.
        boolean isStick     = heldId.equals("minecraft:stick") && hand == InteractionHand.MAIN_HAND
                              && !heldStack.has(DataComponents.CUSTOM_MODEL_DATA)
                              && !isContainerBlock(level, clickedPos);

        // The dimension blacklist applies to the player claim tool only; the admin tool works in
        // every dimension.
        if (isClaimTool && isToolBlacklistedDimension(worldKey, cfg)) {
            if (DenialThrottle.shouldSendTool(sp.getUUID()))
                    MessageUtil.send(sp, "selection.tool_disabled_in_world");
            return InteractionResult.FAIL;
        }
        if (isClaimTool) return ClaimToolHandler.handlePlayerToolUse(sp, level, clickedPos, worldKey, dm);
        if (isAdminTool) return ClaimToolHandler.handleAdminToolUse(sp, level, clickedPos, worldKey, dm);
        if (isStick)     return handleInspect(sp, level, clickedPos, worldKey, dm);

        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, clickedPos);

        if (claimOpt.isEmpty()) return InteractionResult.PASS;
        Claim claim = claimOpt.get();
        // Bypass and trust are checked only after a claim is found, so unclaimed land skips both
        // lookups.
        if (isAdminBypassing(sp)) return InteractionResult.PASS;
        if (claim.isTrusted(sp.getUUID())) return InteractionResult.PASS;

        BlockState state = level.getBlockState(clickedPos);

        // Shop shelves are tested before containers, so a block that is both is governed by
        // SHOP_ACCESS alone.
        if (isShopShelfBlock(level, clickedPos)) {
            if (resolveFlag(claim, ClaimFlag.SHOP_ACCESS, worldKey, cfg)) return InteractionResult.PASS;
            sendDenied(sp, "denied.shop_access", claim);
            return InteractionResult.FAIL;
        }

        // A per-player container grant allows access even when the claim's CONTAINER_ACCESS flag
        // is off.
        if (isContainerBlock(level, clickedPos)) {
            if (claim.hasContainerAccess(sp.getUUID())) return InteractionResult.PASS;
            if (resolveFlag(claim, ClaimFlag.CONTAINER_ACCESS, worldKey, cfg)) return InteractionResult.PASS;
            sendDenied(sp, "denied.container_access", claim);
            return InteractionResult.FAIL;
        }

        // An allowed sign does not return here; it falls through to the generic category, where it
        // counts as "other_block", so editing also needs the miscellaneous interaction flag.
        if (state.is(BlockTags.ALL_SIGNS)) {
            if (!resolveFlag(claim, ClaimFlag.EDIT_SIGNS, worldKey, cfg)) {
                sendDenied(sp, "denied.edit_signs", claim);
                return InteractionResult.FAIL;
            }
        }

        // Each crafting station, as well as beds and ender chests, returns PASS once allowed, so
        // it skips the generic interaction check below.
        if (isCraftingTable(state)) {
            if (!resolveFlag(claim, ClaimFlag.USE_CRAFTING_TABLE, worldKey, cfg)) {
                sendDenied(sp, "denied.use_crafting_table", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        if (state.is(BlockTags.ANVIL)) {
            if (!resolveFlag(claim, ClaimFlag.USE_ANVIL, worldKey, cfg)) {
                sendDenied(sp, "denied.use_anvil", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        if (isEnchantingTable(state)) {
            if (!resolveFlag(claim, ClaimFlag.USE_ENCHANTING_TABLE, worldKey, cfg)) {
                sendDenied(sp, "denied.use_enchanting_table", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        if (state.is(BlockTags.BEDS)) {
            if (!resolveFlag(claim, ClaimFlag.USE_BED, worldKey, cfg)) {
                sendDenied(sp, "denied.use_bed", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        if (isEnderChest(state)) {
            if (!resolveFlag(claim, ClaimFlag.USE_ENDER_CHEST, worldKey, cfg)) {
                sendDenied(sp, "denied.use_ender_chest", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }

        // The box reaches half a block past the fence on every side, from x - 0.5 to x + 1.5 for a
        // fence at x, so a knot tied to this fence is found. An allowed leash falls through to the
        // later checks.
        if (state.is(BlockTags.FENCES)) {
            AABB knotBox = new AABB(
                clickedPos.getX() - 0.5, clickedPos.getY() - 0.5, clickedPos.getZ() - 0.5,
                clickedPos.getX() + 1.5, clickedPos.getY() + 1.5, clickedPos.getZ() + 1.5);
            boolean hasKnot = !level.getEntitiesOfClass(
                LeashFenceKnotEntity.class, knotBox).isEmpty();
            if (hasKnot) {
                ClaimFlag flag = resolveInteractFlag(claim, "leash", worldKey, cfg);
                if (!resolveFlag(claim, flag, worldKey, cfg)) {
                    sendDenied(sp, "denied.block_interact", claim);
                    return InteractionResult.FAIL;
                }
            }
        }

        // Portal blocks are matched by registry id and, once allowed, skip the generic category
        // check.
        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        boolean isPortalBlock = blockId.equals("minecraft:nether_portal")
                             || blockId.equals("minecraft:end_portal_frame")
                             || blockId.equals("minecraft:end_portal");
        if (isPortalBlock) {
            if (!resolveFlag(claim, ClaimFlag.PORTAL_USE, worldKey, cfg)) {
                sendDenied(sp, "denied.portal_use", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }

        // Doors, trapdoors and fence gates can still be opened by a player with traveler access
        // when the category flag refuses; every other block is refused outright.
        String interactCategory = categorizeBlockInteraction(state, level, clickedPos);
        ClaimFlag interactFlag  = resolveInteractFlag(claim, interactCategory, worldKey, cfg);
        if (!resolveFlag(claim, interactFlag, worldKey, cfg)) {
            if (isTravelBlock(state) && claim.hasTravelerAccess(sp.getUUID())) return InteractionResult.PASS;
            sendDenied(sp, "denied.block_interact", claim);
            return InteractionResult.FAIL;
        }
        return InteractionResult.PASS;
    }

    /**
     * Fires when a player starts hitting a block. Shop shelves follow SHOP_ACCESS, and every other
     * block follows BLOCK_BREAK.
     */
    private static InteractionResult onAttackBlock(Player player, Level world, InteractionHand hand,
                                                    BlockPos pos, Direction dir) {
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (world.isClientSide()) return InteractionResult.PASS;

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return InteractionResult.PASS;
        String worldKey = ((ServerLevel) world).dimension().identifier().toString();

        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, pos);
        if (claimOpt.isEmpty()) return InteractionResult.PASS;
        Claim claim = claimOpt.get();
        if (isAdminBypassing(sp)) return InteractionResult.PASS;
        if (claim.isTrusted(sp.getUUID())) return InteractionResult.PASS;

        if (isShopShelfBlock((ServerLevel) world, pos)) {
            if (resolveFlag(claim, ClaimFlag.SHOP_ACCESS, worldKey, Claimmod.getConfig())) return InteractionResult.PASS;
            sendDenied(sp, "denied.shop_access", claim);
            return InteractionResult.FAIL;
        }

        if (!resolveFlag(claim, ClaimFlag.BLOCK_BREAK, worldKey, Claimmod.getConfig())) {
            sendDenied(sp, "denied.block_break", claim);
            return InteractionResult.FAIL;
        }
        return InteractionResult.PASS;
    }

    /**
     * Only runs for held BlockItems, and only after onUseBlock has passed. The position judged is
     * the block next to the clicked face, so clicking the top of the block at (10, 64, 5) checks
     * the claim at (10, 65, 5).
     */
    private static InteractionResult onBlockPlace(Player player, Level world, InteractionHand hand, BlockHitResult hit) {
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (world.isClientSide()) return InteractionResult.PASS;
        ItemStack held = sp.getItemInHand(hand);
        if (held.isEmpty() || !(held.getItem() instanceof BlockItem)) return InteractionResult.PASS;

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return InteractionResult.PASS;
        String worldKey = ((ServerLevel) world).dimension().identifier().toString();
        BlockPos target = hit.getBlockPos().relative(hit.getDirection());

        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, target);
        if (claimOpt.isEmpty()) return InteractionResult.PASS;
        Claim claim = claimOpt.get();
        if (isAdminBypassing(sp)) return InteractionResult.PASS;
        if (claim.isTrusted(sp.getUUID())) return InteractionResult.PASS;

        if (!resolveFlag(claim, ClaimFlag.BLOCK_PLACE, worldKey, Claimmod.getConfig())) {
            sendDenied(sp, "denied.block_place", claim);
            return InteractionResult.FAIL;
        }
        return InteractionResult.PASS;
    }

    /**
     * Melee counterpart of the damage listener: it uses the same PvP, friendly-fire, name-tag,
     * animal and mob rules, and adds vehicles and decorations, which can be destroyed without
     * taking living damage.
     */
    private static InteractionResult onAttackEntity(Player player, Level world, InteractionHand hand,
                                                     Entity entity, EntityHitResult hit) {
        if (!(player instanceof ServerPlayer attacker)) return InteractionResult.PASS;
        if (world.isClientSide()) return InteractionResult.PASS;

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return InteractionResult.PASS;
        String worldKey = ((ServerLevel) world).dimension().identifier().toString();
        Optional<Claim> claimOpt =
                dm.getClaims().getClaimAt(worldKey, entity.blockPosition());
        if (claimOpt.isEmpty()) return InteractionResult.PASS;
        Claim claim = claimOpt.get();
        if (isAdminBypassing(attacker)) return InteractionResult.PASS;

        ClaimConfig cfg = Claimmod.getConfig();

        if (entity instanceof ServerPlayer defender) {
            boolean attackerTrusted = claim.isTrusted(attacker.getUUID());
            boolean defenderTrusted = claim.isTrusted(defender.getUUID());
            if (attackerTrusted && defenderTrusted) {
                if (!resolveFlag(claim, ClaimFlag.FRIENDLY_FIRE, worldKey, cfg)) {
                    sendDenied(attacker, "denied.friendly_fire", claim);
                    return InteractionResult.FAIL;
                }
            } else {
                if (!resolveFlag(claim, ClaimFlag.PVP, worldKey, cfg)) {
                    sendDenied(attacker, "denied.pvp", claim);
                    return InteractionResult.FAIL;
                }
            }
            return InteractionResult.PASS;
        }

        // As in the damage listener, trust is checked only after the player-versus-player case has
        // been decided.
        if (claim.isTrusted(attacker.getUUID())) return InteractionResult.PASS;

        if (entity instanceof LivingEntity le
                && le.hasCustomName()
                && resolveFlag(claim, ClaimFlag.PROTECT_NAMETAGGED, worldKey, cfg)) {
            sendDenied(attacker, "denied.protect_nametagged", claim);
            return InteractionResult.FAIL;
        }

        if (entity instanceof Animal) {
            if (!resolveFlag(claim, ClaimFlag.ANIMAL_KILLING, worldKey, cfg)) {
                sendDenied(attacker, "denied.animal_killing", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        // Boats, minecarts, paintings and item frames are not LivingEntity. Each is tested
        // explicitly, because otherwise it would pass at the end. Armor stands are tested with
        // paintings and frames, before the living-entity branch, as in the damage handler.
        if (entity instanceof AbstractBoat
                || entity instanceof AbstractMinecart) {
            if (!resolveFlag(claim, ClaimFlag.VEHICLE_DESTROY, worldKey, cfg)) {
                sendDenied(attacker, "denied.vehicle_destroy", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        if (entity instanceof Painting
                || entity instanceof ItemFrame
                || entity instanceof ArmorStand) {
            ClaimFlag flag = resolveInteractFlag(claim,
                    entity instanceof Painting ? "paintings"
                        : entity instanceof ArmorStand ? "armor_stands"
                        : "item_frames", worldKey, cfg);
            if (!resolveFlag(claim, flag, worldKey, cfg)) {
                sendDenied(attacker, "denied.block_interact", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        if (entity instanceof LivingEntity) {
            if (!resolveFlag(claim, ClaimFlag.MOB_KILLING, worldKey, cfg)) {
                sendDenied(attacker, "denied.mob_killing", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    /**
     * The checks run in order, and some of them fall through after allowing: a fishing rod on
     * another player, and a leash action on a mob, still reach the trader and vehicle checks.
     */
    private static InteractionResult onUseEntity(Player player, Level world, InteractionHand hand,
                                                  Entity entity, EntityHitResult hitResult) {
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (world.isClientSide()) return InteractionResult.PASS;

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return InteractionResult.PASS;
        String worldKey = ((ServerLevel) world).dimension().identifier().toString();
        Optional<Claim> claimOpt =
                dm.getClaims().getClaimAt(worldKey, entity.blockPosition());
        if (claimOpt.isEmpty()) return InteractionResult.PASS;
        Claim claim = claimOpt.get();
        if (isAdminBypassing(sp)) return InteractionResult.PASS;
        if (claim.isTrusted(sp.getUUID())) return InteractionResult.PASS;

        ClaimConfig cfg = Claimmod.getConfig();

        // Hooking a player other than oneself with a fishing rod follows the "fishing_rod"
        // interaction category.
        if (entity instanceof ServerPlayer targetPlayer && targetPlayer != sp) {
            ItemStack held = sp.getItemInHand(hand);
            if (held.is(Items.FISHING_ROD)) {
                ClaimFlag fishFlag = resolveInteractFlag(claim, "fishing_rod", worldKey, cfg);
                if (!resolveFlag(claim, fishFlag, worldKey, cfg)) {
                    sendDenied(sp, "denied.block_interact", claim);
                    return InteractionResult.FAIL;
                }
            }
        }

        if (entity instanceof LeashFenceKnotEntity) {
            ClaimFlag flag = resolveInteractFlag(claim, "leash", worldKey, cfg);
            if (!resolveFlag(claim, flag, worldKey, cfg)) {
                sendDenied(sp, "denied.block_interact", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }

        if (entity instanceof ItemFrame) {
            ClaimFlag flag = resolveInteractFlag(claim, "item_frames", worldKey, cfg);
            if (!resolveFlag(claim, flag, worldKey, cfg)) {
                sendDenied(sp, "denied.block_interact", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }

        if (entity instanceof ArmorStand) {
            ClaimFlag flag = resolveInteractFlag(claim, "armor_stands", worldKey, cfg);
            if (!resolveFlag(claim, flag, worldKey, cfg)) {
                sendDenied(sp, "denied.block_interact", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }

        if (entity instanceof Mob mob) {
            ItemStack held = sp.getItemInHand(hand);
            // Using an empty hand or a lead, or acting on a mob that is already leashed, counts as
            // a leash action, so feeding wheat to a leashed cow also needs the leash flag.
            boolean isLeashAction = held.isEmpty()
                    || held.is(Items.LEAD)
                    || mob.isLeashed();
            if (isLeashAction) {
                ClaimFlag flag = resolveInteractFlag(claim, "leash", worldKey, cfg);
                if (!resolveFlag(claim, flag, worldKey, cfg)) {
                    sendDenied(sp, "denied.block_interact", claim);
                    return InteractionResult.FAIL;
                }
            }
        }

        // Only wandering traders have a trading rule here; other villagers reach the vehicle check
        // and then pass.
        if (entity instanceof WanderingTrader) {
            if (!resolveFlag(claim, ClaimFlag.USE_WANDERING_TRADER, worldKey, cfg)) {
                sendDenied(sp, "denied.use_wandering_trader", claim);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }

        // Boats, minecarts and rideable animals share the VEHICLE_USE flag.
        if (entity instanceof AbstractBoat
                || entity instanceof AbstractMinecart
                || isRideableAnimal(entity)) {
            if (!resolveFlag(claim, ClaimFlag.VEHICLE_USE, worldKey, cfg)) {
                sendDenied(sp, "denied.vehicle_use", claim);
                return InteractionResult.FAIL;
            }
        }
        return InteractionResult.PASS;
    }

    static void onEntityLoad(Entity entity, ServerLevel level) {
        // Only entities that have not yet ticked are considered, each once: tickCount starts again
        // at 0 when a chunk is reloaded, so the tag, saved with the entity, marks one seen before.
        // Mobs marked persistence-required are never discarded.
        if (entity.tickCount > 0) return;
        if (!(entity instanceof Mob mob)) return;
        // addTag returns false when the tag is already present, which stops the mob from being
        // judged a second time; the tag stays on mobs that are kept too.
        if (!mob.addTag("claimmod.seen")) return;
        if (mob.isPersistenceRequired()) return;
        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return;
        String worldKey = level.dimension().identifier().toString();
        Optional<Claim> claimOpt =
            dm.getClaims().getClaimAt(worldKey, entity.blockPosition());
        if (claimOpt.isEmpty()) return;
        Claim claim = claimOpt.get();
        ClaimConfig cfg = Claimmod.getConfig();
        boolean shouldDiscard = false;
        // Monsters follow MOB_SPAWNING, while animals, villagers, ambient creatures and ageable
        // water creatures follow ANIMAL_SPAWNING. A mob in neither group is left alone.
        if (entity instanceof Monster) {
            shouldDiscard = !resolveFlag(claim, ClaimFlag.MOB_SPAWNING, worldKey, cfg);
        } else if (entity instanceof Animal
                || entity instanceof AbstractVillager
                || entity instanceof AmbientCreature
                || entity instanceof AgeableWaterCreature) {
            shouldDiscard = !resolveFlag(claim, ClaimFlag.ANIMAL_SPAWNING, worldKey, cfg);
        }
        if (shouldDiscard) entity.discard();
    }

    /**
     * Returns true to allow the command. The command line comes without its slash and is
     * lower-cased before a prefix match, so config entries match only when written in lower case,
     * and an entry "home" also catches "homes". An allowed COMMAND_USE flag lets every command
     * through before the list is read.
     */
    public static boolean interceptRestrictedCommand(ServerPlayer player, String commandLine) {
        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return true;
        if (isAdminBypassing(player)) return true;
        if (!(player.level() instanceof ServerLevel sl)) return true;
        String worldKey = sl.dimension().identifier().toString();
        Optional<Claim> claimOpt =
                dm.getClaims().getClaimAt(worldKey, player.blockPosition());
        if (claimOpt.isEmpty()) return true;
        Claim claim = claimOpt.get();
        if (claim.isTrusted(player.getUUID())) return true;
        String cmdLower = commandLine.toLowerCase();
        if (resolveFlag(claim, ClaimFlag.COMMAND_USE, worldKey, Claimmod.getConfig()))
                return true;
        var restricted = Claimmod.getConfig().getRestrictedCommands(worldKey);
        boolean isRestricted = restricted.stream().anyMatch(r -> cmdLower.startsWith(r));
        if (isRestricted) {
            sendDenied(player, "denied.command_use", claim);
            return false;
        }
        return true;
    }

    /**
     * Runs only while the player sneaks, and at most once per cooldown. For a claim spanning x 0
     * to 20 and z 0 to 20, a player at (22, 10) is inside on z and 2 blocks from maxX, so is
     * warned; a player at (-2, -2) is outside on both axes and 2 blocks from minX and minZ, so is
     * also warned. The first claim found near an edge gets the warning and ends the loop.
     */
    private static void checkSkyblockProximity(ServerPlayer player, String worldKey,
                                                     ClaimDataManager dm) {
        if (!player.isShiftKeyDown()) return;
        long now = System.currentTimeMillis();
        Long lastWarn = skyblockWarningCooldown.get(player.getUUID());
        if (lastWarn != null
                && (now - lastWarn) < SKYBLOCK_WARNING_COOLDOWN_MS) return;
        List<Claim> nearby = dm.getClaims().getClaimsNear(worldKey,
                player.getBlockX(), player.getBlockZ(), 7);
        int px = player.getBlockX();
        int pz = player.getBlockZ();
        for (Claim claim : nearby) {
            // Claims the player owns or is trusted in produce no warning.
            if (claim.isOwner(player.getUUID()) || claim.isTrusted(player.getUUID())) continue;
            boolean nearEdge = false;
            int distToMinX = Math.abs(px - claim.getMinX());
            int distToMaxX = Math.abs(px - claim.getMaxX());
            int distToMinZ = Math.abs(pz - claim.getMinZ());
            int distToMaxZ = Math.abs(pz - claim.getMaxZ());
            boolean insideX = px >= claim.getMinX() && px <= claim.getMaxX();
            boolean insideZ = pz >= claim.getMinZ() && pz <= claim.getMaxZ();
            if (insideZ && (distToMinX <= SKYBLOCK_WARN_DISTANCE
                         || distToMaxX <= SKYBLOCK_WARN_DISTANCE)) nearEdge = true;
            if (insideX && (distToMinZ <= SKYBLOCK_WARN_DISTANCE
                         || distToMaxZ <= SKYBLOCK_WARN_DISTANCE)) nearEdge = true;
            if (!insideX && !insideZ
                    && distToMinX <= SKYBLOCK_WARN_DISTANCE
                    && distToMinZ <= SKYBLOCK_WARN_DISTANCE) nearEdge = true;
            if (nearEdge) {
                MessageUtil.send(player, "border.skyblock_warning", claim);
                skyblockWarningCooldown.put(player.getUUID(), now);
                return;
            }
        }
    }

    /**
     * Returns SUCCESS in both branches, so the stick's own use is consumed either way. A claim's
     * border is shown through the player's session, which is created if missing.
     */
    static InteractionResult handleInspect(ServerPlayer player, ServerLevel world, BlockPos pos,
                                            String worldKey, ClaimDataManager dm) {
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, pos);
        if (claimOpt.isEmpty()) {
            if (DenialThrottle.shouldSendTool(player.getUUID()))
                MessageUtil.send(player, "border.no_claim_here_inspect",
                        Map.of("corner_x", String.valueOf(pos.getX()),
                               "corner_z", String.valueOf(pos.getZ())));
            return InteractionResult.SUCCESS;
        }
        Claim claim = claimOpt.get();
        ClaimSession session = dm.getSessions().getOrCreate(player.getUUID());
        BorderVisualizer.showTemporaryBorder(player, claim, world, session);
        if (DenialThrottle.shouldSendTool(player.getUUID()))
                MessageUtil.send(player, "border.shown", claim,
                        Map.of("border_seconds", "10"));
        return InteractionResult.SUCCESS;
    }

    /**
     * An entry matches a world key exactly or as the path after a colon, so the entry "the_nether"
     * blocks "minecraft:the_nether".
     */
    public static boolean isToolBlacklistedDimension(String worldKey, ClaimConfig cfg) {
        var blacklist = cfg.getToolBlacklistDimensions();
        for (String entry : blacklist) {
            if (worldKey.equals(entry)) return true;
            if (worldKey.endsWith(":" + entry)) return true;
        }
        return false;
    }

    /**
     * A flag locked in the config for this world takes the config's default, whatever the claim
     * has set; with a null config or an unlocked flag the claim's own value is used.
     */
    public static boolean resolveFlag(Claim claim, ClaimFlag flag,
                                       String worldKey, ClaimConfig cfg) {
        if (cfg != null && cfg.isFlagLocked(worldKey, flag)) {
            return cfg.getFlagDefault(worldKey, flag);
        }
        return claim.getFlag(flag);
    }

    private static boolean isAdminBypassing(ServerPlayer player) {
        return ClaimCommands.isBypassing(player.getUUID());
    }

    /**
     * Public wrapper so other classes can check the bypass state through this class.
     */
    public static boolean isAdminBypassingPublic(ServerPlayer player) {
        return isAdminBypassing(player);
    }

    /**
     * Maps each player to the id of the claim that gave them flight; only players recorded here
     * have their flight revoked by this class.
     */
    private static final Map<UUID, String> claimFlightPlayers =
            new ConcurrentHashMap<>();

    /**
     * Entity UUIDs that have already taken a lethal hit and are waiting for their death event;
     * backed by a concurrent map.
     */
    private static final Set<UUID> pendingDeathNotification =
            Collections.newSetFromMap(
                new ConcurrentHashMap<>());

    /**
     * Flight is granted only when the player cannot already fly, so creative players or flight
     * from another source are not recorded and not taken away here. Moving from one flight claim
     * into another keeps the first claim's id, since mayfly is already set.
     */
    private static void updateFlightForPlayer(ServerPlayer player, String worldKey,
                                               ClaimDataManager dm, ClaimConfig cfg) {
        Optional<Claim> claimOpt =
            dm.getClaims().getClaimAt(worldKey, player.blockPosition());

        if (claimOpt.isPresent()) {
            Claim claim = claimOpt.get();
            boolean flightAllowed = resolveFlag(claim, ClaimFlag.ALLOW_FLIGHT, worldKey, cfg);
            String claimKey = claim.getId().toString();
            String grantedBy = claimFlightPlayers.get(player.getUUID());

            if (flightAllowed) {
                if (!player.getAbilities().mayfly) {
                    claimFlightPlayers.put(player.getUUID(), claimKey);
                    player.getAbilities().mayfly  = true;
                    player.getAbilities().flying  = true;
                    player.onUpdateAbilities();
                }
            } else {
                // When the claim does not allow flight, any recorded grant is revoked, whether it
                // came from this claim or another one.
                if (grantedBy != null && grantedBy.equals(claimKey)) {
                    claimFlightPlayers.remove(player.getUUID());
                    removeClaimFlight(player);
                } else if (grantedBy != null) {
                    claimFlightPlayers.remove(player.getUUID());
                    removeClaimFlight(player);
                }
            }

            // With PASSTHROUGH off, every flying player inside the claim is kept at least one
            // block from its edges, regardless of trust. For a claim with minX 0 and maxX 15, x is
            // held between 1.0 and 15.0 (15 + 1 - 1), so a player at x = 15.4 is moved back to
            // 15.0.
            boolean passThrough = resolveFlag(claim, ClaimFlag.PASSTHROUGH, worldKey, cfg);
            if (!passThrough && player.getAbilities().flying) {
                double px = player.getX();
                double pz = player.getZ();
                double buffer = 1.0;
                double minX = claim.getMinX() + buffer;
                double maxX = claim.getMaxX() + 1 - buffer;
                double minZ = claim.getMinZ() + buffer;
                double maxZ = claim.getMaxZ() + 1 - buffer;
                boolean needsPush = false;
                double nx = px, nz = pz;
                if (px < minX) { nx = minX; needsPush = true; }
                else if (px > maxX) { nx = maxX; needsPush = true; }
                if (pz < minZ) { nz = minZ; needsPush = true; }
                else if (pz > maxZ) { nz = maxZ; needsPush = true; }
                if (needsPush) {
                    player.teleportTo(nx, player.getY(), nz);
                    // Horizontal speed is zeroed after the push, while vertical speed is kept.
                    player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
                }
            }

        } else {
            // Outside any claim, a recorded claim grant is revoked; players with no record keep
            // whatever flight they have.
            if (claimFlightPlayers.remove(player.getUUID()) != null)
                removeClaimFlight(player);
        }
    }

    /**
     * Creative and spectator players keep their flight, since their game mode grants it.
     */
    static void removeClaimFlight(ServerPlayer player) {
        if (player.gameMode.getGameModeForPlayer() != GameType.CREATIVE
                && player.gameMode.getGameModeForPlayer() != GameType.SPECTATOR) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
    }

    /**
     * Denials are rate-limited per player, so repeated refusals, such as holding down the mouse,
     * do not flood chat.
     */
    private static void sendDenied(ServerPlayer player, String key, Claim claim) {
        if (DenialThrottle.shouldSendDenial(player.getUUID()))
                MessageUtil.send(player, key, claim);
    }

    private static boolean isCraftingTable(BlockState state) {
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        return id.equals("minecraft:crafting_table");
    }
    /**
     * True only for a block entity that is a BaseContainerBlockEntity; a missing block entity or
     * any other kind gives false.
     */
    private static boolean isContainerBlock(ServerLevel world, BlockPos pos) {
        BlockEntity be = world.getBlockEntity(pos);
        return be instanceof BaseContainerBlockEntity;
    }

    /**
     * The shop-shelf mod is optional: when it is not loaded, or its call throws, the block is
     * treated as not a shelf.
     */
    private static boolean isShopShelfBlock(ServerLevel world, BlockPos pos) {
        if (!FabricLoader.getInstance().isModLoaded("shopshelves"))
                return false;
        try {
            BlockEntity be = world.getBlockEntity(pos);
            return ShopshelvesApi.getInstance().isShopShelf(be);
        } catch (Exception e) { return false; }
    }
    /**
     * These are the blocks that traveler access can still open when the interaction flag refuses.
     */
    private static boolean isTravelBlock(BlockState state) {
        return state.is(BlockTags.DOORS)
            || state.is(BlockTags.TRAPDOORS)
            || state.is(BlockTags.FENCE_GATES);
    }
    private static boolean isEnchantingTable(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()
                .equals("minecraft:enchanting_table");
    }
    private static boolean isEnderChest(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()
                .equals("minecraft:ender_chest");
    }
    /**
     * Horses and their relatives, pigs and camels are matched by class, and striders by their
     * registry id.
     */
    private static boolean isRideableAnimal(Entity entity) {
        if (entity instanceof AbstractHorse) return true;
        if (entity instanceof Pig) return true;
        if (entity instanceof Camel) return true;
        String typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        return typeId.equals("minecraft:strider");
    }

    /**
     * The first match wins, and the returned names must equal the category names listed in the
     * config's interaction groups; anything unmatched becomes "other_block".
     */
    private static String categorizeBlockInteraction(BlockState state, ServerLevel world, BlockPos pos) {
        // Doors
        if (state.is(BlockTags.DOORS)) return "doors";

        // Trapdoors
        if (state.is(BlockTags.TRAPDOORS)) return "trapdoors";

        // Fence gates
        if (state.is(BlockTags.FENCE_GATES)) return "fence_gates";

        // Buttons
        if (state.is(BlockTags.BUTTONS)) return "buttons";

        // Pressure plates — all variants
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        // Any block id containing "pressure_plate" matches, so every plate variant falls into one
        // category.
        if (id.endsWith("_pressure_plate")
                || id.contains("pressure_plate")) return "pressure_plates";

        // Misc
        if (id.equals("minecraft:lever")) return "levers";
        if (id.equals("minecraft:lectern")) return "lecterns";
        if (id.equals("minecraft:note_block")) return "note_blocks";
        if (id.equals("minecraft:composter")) return "composters";
        if (id.equals("minecraft:bell")) return "bells";
        if (id.equals("minecraft:jukebox")) return "jukeboxes";

        // Candles — all variants
        if (id.endsWith("_candle") || id.equals("minecraft:candle")) return "candles";

        // Redstone components
        if (id.equals("minecraft:daylight_detector")) return "daylight_detectors";
        if (id.equals("minecraft:tripwire_hook")) return "tripwire_hooks";
        if (id.equals("minecraft:repeater")) return "repeaters";
        if (id.equals("minecraft:comparator")) return "comparators";

        // Other
        if (id.equals("minecraft:cake")) return "cake";
        if (id.endsWith("_flower_pot") || id.equals("minecraft:flower_pot")) return "flower_pots";

        // Everything else
        return "other_block";
    }

    /**
     * There are only two outcomes per claim type. With "doors" listed in the player-claim traveler
     * group, a door in a player claim maps to TRAVELER_INTERACTION_PLAYER, while an unlisted
     * "levers" maps to MISCELLANEOUS_INTERACTION_PLAYER. Callers then pass the result to
     * resolveFlag.
     */
    public static ClaimFlag resolveInteractFlag(Claim claim, String category,
            String worldKey, ClaimConfig cfg) {
        String claimType = claim.isAdminClaim() ? "admin_claim" : "player_claim";
        ClaimFlag travelerFlag = claim.isAdminClaim()
                ? ClaimFlag.TRAVELER_INTERACTION_ADMIN
                : ClaimFlag.TRAVELER_INTERACTION_PLAYER;
        ClaimFlag miscellaneousFlag = claim.isAdminClaim()
                ? ClaimFlag.MISCELLANEOUS_INTERACTION_ADMIN
                : ClaimFlag.MISCELLANEOUS_INTERACTION_PLAYER;
        List<String> travelerGroup =
                cfg.getInteractionGroup(claimType, "traveler_interaction");
        if (travelerGroup.contains(category)) return travelerFlag;
        return miscellaneousFlag;
    }

    /**
     * The set removes duplicates, so a player who is both co-owner and trusted gets one message,
     * and offline players are skipped. Recipients come from claim, and the message placeholders
     * from msgClaim.
     */
    private static void notifyClaimMembers(Claim claim, ServerLevel level,
                                            String messageKey, Claim msgClaim,
                                            Map<String, String> extra,
                                            boolean flagEnabled) {
        if (!flagEnabled) return;
        Set<UUID> recipients = new HashSet<>();
        recipients.add(claim.getOwnerUuid());
        recipients.addAll(claim.getCoOwners());
        recipients.addAll(claim.getTrustedPlayers());
        recipients.addAll(claim.getFlagsPlayers());
        recipients.addAll(claim.getContainerPlayers());
        recipients.addAll(claim.getTravelerPlayers());

        MinecraftServer server = level.getServer();
        if (server == null) return;
        for (UUID uuid : recipients) {
            ServerPlayer recipient = server.getPlayerList().getPlayer(uuid);
            if (recipient != null)
                MessageUtil.send(recipient, messageKey, msgClaim, extra);
        }
    }

    /**
     * A custom name wins. Otherwise the entity type's path is split on underscores and each part's
     * first letter is upper-cased, so "glow_squid" becomes "Glow Squid".
     */
    private static String getEntityDisplayName(LivingEntity entity) {
        if (entity.hasCustomName() && entity.getCustomName() != null)
            return entity.getCustomName().getString();
        String key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
        String[] parts = key.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                if (!sb.isEmpty()) sb.append(' ');
                sb.append(Character.toUpperCase(part.charAt(0)));
                sb.append(part.substring(1));
            }
        }
        return sb.toString();
    }
}
