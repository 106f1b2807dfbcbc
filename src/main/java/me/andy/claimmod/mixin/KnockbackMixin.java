/*
 * Cancels knockback that a player would give to a non-player living entity inside a claim. The
 * damage source must name a server player as its causing entity. checkShouldBlockImpulse then
 * applies the bypass, claim and trust checks and picks the flag that fits the target's kind.
 */
package me.andy.claimmod.mixin;

import java.util.Optional;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.events.ClaimEventHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks player knockback onto mobs/entities inside a claim when the relevant kill flag is disabled.
 */
@Mixin(LivingEntity.class)
public class KnockbackMixin {

    @Inject(method = "knockback", at = @At("HEAD"), cancellable = true)
    private void claimmod_onKnockback(double strength, double x, double z, DamageSource source,
            float damage, boolean comesFromEffect, CallbackInfo ci) {
        // Only the causing entity is checked, so an arrow counts as its shooter; knockback whose
        // source has no player behind it passes.
        if (source.getEntity() instanceof ServerPlayer attacker) {
            if (checkShouldBlockImpulse(attacker)) {
                ci.cancel();
            }
        }

    }

    /**
     * Returns true when the knockback should be dropped; the damage itself is not touched by this
     * hook.
     */
    private boolean checkShouldBlockImpulse(ServerPlayer attacker) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Players are never shielded by this hook, so knockback between players goes on as in
        // vanilla.
        if (self instanceof ServerPlayer) return false;
        if (!(self.level() instanceof ServerLevel sl)) return false;

        if (ClaimEventHandler.isAdminBypassingPublic(attacker)) return false;

        var dm = Claimmod.getDataManager();
        if (dm == null) return false;

        String worldKey = sl.dimension().identifier().toString();
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, self.blockPosition());
        if (claimOpt.isEmpty()) return false;

        Claim claim = claimOpt.get();
        if (claim.isTrusted(attacker.getUUID())) return false;

        // The target's type chooses the flag: armor stands use the "armor_stands" interact flag,
        // Animal subclasses use ANIMAL_KILLING, and every other living entity, such as a zombie,
        // uses MOB_KILLING.
        ClaimFlag relevantFlag;
        if (self instanceof ArmorStand) {
            relevantFlag = ClaimEventHandler.resolveInteractFlag(claim, "armor_stands", worldKey, Claimmod.getConfig());
        } else if (self instanceof Animal) {
            relevantFlag = ClaimFlag.ANIMAL_KILLING;
        } else {
            relevantFlag = ClaimFlag.MOB_KILLING;
        }
        // Knockback is blocked exactly when the chosen flag resolves to false for this claim and
        // world.
        return !ClaimEventHandler.resolveFlag(claim, relevantFlag, worldKey, Claimmod.getConfig());
    }

}
