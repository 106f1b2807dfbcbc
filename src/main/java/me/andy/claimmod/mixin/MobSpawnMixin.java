package me.andy.claimmod.mixin;

import java.util.Optional;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.config.ClaimConfig;
import me.andy.claimmod.data.ClaimDataManager;
import me.andy.claimmod.events.ClaimEventHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin on NaturalSpawner to cancel natural mob spawning inside protected claims.
 *
 * <p>Targets the static
 * {@code spawnCategoryForPosition(MobCategory,ServerLevel,ChunkAccess,BlockPos,SpawnPredicate,AfterSpawnCallback)}
 * method by its full descriptor. When it is invoked for a position inside a claim,
 * the spawn attempt is cancelled if the matching flag resolves to denied via
 * {@link ClaimEventHandler#resolveFlag}.</p>
 *
 * <p>MobCategory mapping:
 * <ul>
 *   <li>{@code MONSTER} → {@link ClaimFlag#MOB_SPAWNING}</li>
 *   <li>{@code CREATURE}, {@code AMBIENT}, and all water categories →
 *       {@link ClaimFlag#ANIMAL_SPAWNING}</li>
 *   <li>All other categories are never cancelled.</li>
 * </ul>
 * </p>
 */
@Mixin(NaturalSpawner.class)
public class MobSpawnMixin {

    /*
     * spawnCategoryForPosition is called once per spawn candidate attempt during
     * the tick cycle. Injecting at HEAD cancels the entire attempt when the
     * category's spawning flag is denied in that claim.
     *
     * Descriptor:
     * (Lnet/minecraft/world/entity/MobCategory;
     *        Lnet/minecraft/server/level/ServerLevel;
     *        Lnet/minecraft/world/level/chunk/ChunkAccess;
     *        Lnet/minecraft/core/BlockPos;
     *        Lnet/minecraft/world/level/NaturalSpawner$SpawnPredicate;
     *        Lnet/minecraft/world/level/NaturalSpawner$AfterSpawnCallback;)V
     */
    @Inject(
        method = "spawnCategoryForPosition(Lnet/minecraft/world/entity/MobCategory;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/level/chunk/ChunkAccess;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/NaturalSpawner$SpawnPredicate;Lnet/minecraft/world/level/NaturalSpawner$AfterSpawnCallback;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void claimmod_cancelSpawnInClaim(
            MobCategory mobCategory,
            ServerLevel level,
            ChunkAccess chunk,
            BlockPos start,
            NaturalSpawner.SpawnPredicate extraTest,
            NaturalSpawner.AfterSpawnCallback spawnCallback,
            CallbackInfo ci
    ) {
        // With no data manager loaded, spawning proceeds untouched, so this hook allows the spawn
        // rather than blocking it.
        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return;

        // This is the same dimension key format the other claim hooks use, so claims are matched
        // by their dimension identifier string.
        String worldKey = level.dimension().identifier().toString();
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, start);
        if (claimOpt.isEmpty()) return;

        Claim claim = claimOpt.get();
        ClaimConfig cfg = Claimmod.getConfig();

        // Only the claim at the candidate start position is consulted. A false result from
        // resolveFlag means the flag is denied, which cancels the spawn. Categories not listed
        // here, such as MISC, always fall to default and are never cancelled.
        boolean shouldCancel = switch (mobCategory) {
            case MONSTER -> !ClaimEventHandler.resolveFlag(claim, ClaimFlag.MOB_SPAWNING, worldKey, cfg);
            case CREATURE, AMBIENT, WATER_AMBIENT, WATER_CREATURE, UNDERGROUND_WATER_CREATURE
                    -> !ClaimEventHandler.resolveFlag(claim, ClaimFlag.ANIMAL_SPAWNING, worldKey, cfg);
            default -> false;
        };

        // Cancelling at HEAD skips the whole attempt for this position. The target returns void,
        // so no return value has to be set.
        if (shouldCancel) {
            ci.cancel();
        }
    }
}
