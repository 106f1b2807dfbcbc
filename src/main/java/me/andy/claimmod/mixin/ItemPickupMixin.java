/*
 * Stops players from picking up dropped items in a claim when its ITEM_PICKUP flag resolves to
 * false. The claim is taken from the item's block position, not the player's, so the item's
 * location decides the outcome.
 */
package me.andy.claimmod.mixin;

import java.util.Optional;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.commands.ClaimCommands;
import me.andy.claimmod.events.ClaimEventHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks ItemEntity.playerTouch, before the stack goes into the inventory. Only server players are
 * checked; any other player returns at once.
 */
@Mixin(ItemEntity.class)
public class ItemPickupMixin {

    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void claimmod_onItemPickup(Player player, CallbackInfo ci) {
        if (!(player instanceof ServerPlayer sp)) return;

        ItemEntity itemEntity = (ItemEntity) (Object) this;
        var dm = Claimmod.getDataManager();
        if (dm == null) return;

        if (!(sp.level() instanceof ServerLevel sl)) return;
        String worldKey = sl.dimension().identifier().toString();
        Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, itemEntity.blockPosition());
        if (claimOpt.isEmpty()) return;

        Claim claim = claimOpt.get();
        // Bypass here is ClaimCommands.isBypassing on the player's UUID, not
        // isAdminBypassingPublic as in the other hooks. It is checked after the claim lookup, so
        // unclaimed ground never reaches it.
        if (ClaimCommands.isBypassing(sp.getUUID())) return;
        if (claim.isTrusted(sp.getUUID())) return;

        if (!ClaimEventHandler.resolveFlag(claim, ClaimFlag.ITEM_PICKUP, worldKey, Claimmod.getConfig())) {
            // Cancelling leaves the item entity where it lies, so it remains in the world.
            ci.cancel();
        }

    }
}
