/*
 * Keeps armor stands inside a claim from being moved by push when the claim's "armor_stands" flag
 * resolves to false. No player is known here, so there is no trust or bypass check and no message:
 * any non-zero push of a stand in such a claim is refused, whoever causes it.
 */
package me.andy.claimmod.mixin;

import java.util.Optional;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.events.ClaimEventHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public class EntityPushMixin {

    @Inject(method = "push(DDD)V", at = @At("HEAD"), cancellable = true)
    private void claimmod_onEntityPush(double xa, double ya, double za, CallbackInfo ci) {
        // The mixin targets Entity, so every entity's push passes through here; all but armor
        // stands leave at once.
        if (!((Object) this instanceof ArmorStand armorStand)) return;
        // A zero vector moves nothing, so the claim lookup is skipped for it.
        if (xa == 0 && ya == 0 && za == 0) return;
        if (!(armorStand.level() instanceof ServerLevel sl)) return;

        var dm = Claimmod.getDataManager();
        if (dm == null) return;

        String worldKey = sl.dimension().identifier().toString();
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, armorStand.blockPosition());
        if (claimOpt.isEmpty()) return;

        Claim claim = claimOpt.get();
        ClaimFlag flag = ClaimEventHandler.resolveInteractFlag(claim, "armor_stands", worldKey, Claimmod.getConfig());
        if (!ClaimEventHandler.resolveFlag(claim, flag, worldKey, Claimmod.getConfig())) {
            ci.cancel();
        }

    }
}
