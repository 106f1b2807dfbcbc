package me.andy.claimmod.mixin;

import java.util.Optional;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.data.ClaimDataManager;
import me.andy.claimmod.events.ClaimEventHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.PhantomSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to prevent Phantom natural spawning for players within protected claims.
 *
 * <p>Phantoms spawn via {@link PhantomSpawner#tick(ServerLevel, boolean)}, which is
 * NOT a NaturalSpawner path and is therefore NOT caught by {@link MobSpawnMixin}.</p>
 *
 * <p>We cancel at the top of {@code tick(ServerLevel, boolean)} as soon as any
 * non-spectator player on the level is standing inside a claim whose
 * {@link ClaimFlag#MOB_SPAWNING} flag resolves to denied. This is a coarse
 * approach: the whole tick is skipped for the level.</p>
 *
 * <p>Descriptor of {@code PhantomSpawner.tick}:
 * {@code (Lnet/minecraft/server/level/ServerLevel;Z)V}</p>
 */
@Mixin(PhantomSpawner.class)
public class PhantomSpawnMixin {

    /**
     * Skipping the tick at HEAD stops phantoms for every player on the level that tick, including
     * players outside any claim. An empty player list never cancels.
     */
    @Inject(
        method = "tick(Lnet/minecraft/server/level/ServerLevel;Z)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void claimmod_cancelPhantomSpawn(
            ServerLevel level,
            boolean spawnEnemies,
            CallbackInfo ci
    ) {
        // Only attempt to block when mobs are actually allowed to spawn globally
        if (!spawnEnemies) return;

        // With no data manager, the tick runs normally.
        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return;

        String worldKey = level.dimension().identifier().toString();

        // Cancel if any player on this level is standing in a flag-denied claim
        for (ServerPlayer player : level.players()) {
            // Spectators never trigger a cancel, wherever they stand.
            if (player.isSpectator()) continue;

            BlockPos playerPos = player.blockPosition();
            Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, playerPos);
            if (claimOpt.isEmpty()) {
                // Player is outside all claims — check the next player
                continue;
            }

            Claim claim = claimOpt.get();
            // The first denied claim ends the loop, so the remaining players are not checked.
            if (!ClaimEventHandler.resolveFlag(claim, ClaimFlag.MOB_SPAWNING, worldKey, Claimmod.getConfig())) {
                ci.cancel();
                return;
            }
        }
    }
}
