/*
 * Filters an explosion's block list in place. It removes each position inside a claim whose flag
 * for this explosion's source resolves to false, and leaves blocks outside claims in the list.
 */
package me.andy.claimmod.events;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import me.andy.claimmod.Claimmod;
import me.andy.claimmod.claim.Claim;
import me.andy.claimmod.claim.ClaimFlag;
import me.andy.claimmod.data.ClaimDataManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Explosion;

public class ExplosionEventHandler {

    public static void filterExplosionBlocks(Explosion explosion, List<BlockPos> toBlow, String worldKey, Entity sourceEntity) {
        ClaimDataManager dm = Claimmod.getDataManager();
        // Without a data manager the list is left untouched, so every listed block is destroyed.
        if (dm == null) return;

        // Identify explosion type from source entity
        Iterator<BlockPos> it = toBlow.iterator();
        while (it.hasNext()) {
            BlockPos pos = it.next();
            Optional<Claim> claimOpt = dm.getClaims().getClaimAt(worldKey, pos);
            
            if (claimOpt.isEmpty()) continue; // No claim here, let it blow

            Claim claim = claimOpt.get();
            boolean shouldRemove = false;

            // TNT and creepers each have their own flag. Every other source, including a null
            // entity (which fails both instanceof checks), falls back to OTHER_EXPLOSION.
            if (sourceEntity instanceof PrimedTnt) {
                shouldRemove = !ClaimEventHandler.resolveFlag(claim, ClaimFlag.TNT_EXPLOSION, worldKey, Claimmod.getConfig());
            } else if (sourceEntity instanceof Creeper) {
                shouldRemove = !ClaimEventHandler.resolveFlag(claim, ClaimFlag.CREEPER_EXPLOSION, worldKey, Claimmod.getConfig());
            } else {
                // Any other explosion source
                shouldRemove = !ClaimEventHandler.resolveFlag(claim, ClaimFlag.OTHER_EXPLOSION, worldKey, Claimmod.getConfig());
            }

            if (shouldRemove) {
                // Removing through the iterator is what keeps this loop valid while it edits the
                // list, and it needs the caller's list to support removal.
                it.remove();
            }
        }
    }
}
