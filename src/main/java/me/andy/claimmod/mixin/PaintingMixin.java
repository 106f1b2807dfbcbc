/*
 * Cancels damage to paintings, and pushes on them, when they sit inside a claim whose paintings
 * flag resolves to denied. Both hooks are injected into BlockAttachedEntity and return at once for
 * anything that is not a Painting. The damage hook first finds the player behind the hit, either
 * as the causing entity or as the owner of a projectile. It then lets admin bypass and trusted
 * members through, sends a throttled denial message and makes hurtServer return false. The push
 * hook has no player, so the flag alone decides there.
 */
package me.andy.claimmod.mixin;

import java.util.Optional;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.config.ClaimConfig;
import me.andy.claimmod.data.ClaimDataManager;
import me.andy.claimmod.events.ClaimEventHandler;
import me.andy.claimmod.util.DenialThrottle;
import me.andy.claimmod.util.MessageUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to protect Paintings from being broken or pushed inside protected claims.
 *
 * <p>The mixin targets {@link BlockAttachedEntity}, but every hook returns early
 * unless the instance is a {@link Painting}. Damage is cancelled in
 * {@code hurtServer()}, which returns {@code boolean}.</p>
 *
 * <p>We also block pushing/moving of paintings.</p>
 */
@Mixin(BlockAttachedEntity.class)
public class PaintingMixin {

    /**
     * Inject at HEAD of {@code hurtServer} to cancel player-caused damage to paintings.
     * Only paintings are protected, not all BlockAttachedEntities.
     */
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void claimmod_onPaintingHurt(
            ServerLevel level,
            DamageSource source,
            float damage,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The mixin class and Painting are unrelated types, so the instanceof check on this would
        // not compile without first going through Object.
        Object self = this;
        if (!(self instanceof Painting)) return;

        // The causing entity is the one responsible for the damage, and the direct entity is the
        // one that made contact, such as an arrow.
        Entity causingEntity = source.getEntity();
        Entity directSource = source.getDirectEntity();

        // A player who hits the painting directly wins; otherwise a projectile counts only when
        // its owner is a player.
        ServerPlayer attacker = null;
        if (causingEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directSource instanceof Projectile proj && proj.getOwner() instanceof ServerPlayer owner) {
            attacker = owner;
        }
        // Damage with no player as causer or projectile owner always goes ahead.
        if (attacker == null) return;

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return;

        if (ClaimEventHandler.isAdminBypassingPublic(attacker)) return;

        Entity painting = (Entity) self;
        String worldKey = level.dimension().identifier().toString();
        // The claim is looked up at the painting's block, not at the attacker's, so hitting it
        // from outside the claim is still checked.
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, painting.blockPosition());
        if (claimOpt.isEmpty()) return;

        Claim claim = claimOpt.get();
        // Players that claim.isTrusted accepts pass before any flag is consulted.
        if (claim.isTrusted(attacker.getUUID())) return;

        ClaimConfig cfg = Claimmod.getConfig();
        // resolveInteractFlag chooses which flag governs paintings in this claim, and resolveFlag
        // then gives that flag's value.
        ClaimFlag flag = ClaimEventHandler.resolveInteractFlag(claim, "paintings", worldKey, cfg);

        if (!ClaimEventHandler.resolveFlag(claim, flag, worldKey, cfg)) {
            // Only the message is throttled; the damage is cancelled on every denied hit.
            if (DenialThrottle.shouldSendDenial(attacker.getUUID())) {
                MessageUtil.send(attacker, "denied.block_interact", claim);
            }
            // A false return reports to the caller that the painting took no damage.
            cir.setReturnValue(false);
            cir.cancel();
        }
    }

    /**
     * Cancels pushing/moving of paintings inside claims where the painting flag is denied.
     */
    @Inject(method = "push(DDD)V", at = @At("HEAD"), cancellable = true)
    private void claimmod_onPaintingPush(double dx, double dy, double dz, CallbackInfo ci) {
        Object self = this;
        if (!(self instanceof Painting)) return;
        Entity painting = (Entity) self;
        // A painting on a non-server level is never blocked from moving.
        if (!(painting.level() instanceof ServerLevel serverLevel)) return;

        ClaimDataManager dm = Claimmod.getDataManager();
        if (dm == null) return;

        String worldKey = serverLevel.dimension().identifier().toString();
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, painting.blockPosition());
        if (claimOpt.isEmpty()) return;

        Claim claim = claimOpt.get();
        ClaimConfig cfg = Claimmod.getConfig();
        // No trust or admin check is possible without a player, so every push is cancelled while
        // the flag is denied.
        ClaimFlag flag = ClaimEventHandler.resolveInteractFlag(claim, "paintings", worldKey, cfg);

        if (!ClaimEventHandler.resolveFlag(claim, flag, worldKey, cfg)) {
            ci.cancel();
        }
    }
}
