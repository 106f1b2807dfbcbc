/*
 * Passes each server explosion's list of blocks to destroy to
 * ExplosionEventHandler.filterExplosionBlocks, along with the world key and the explosion's direct
 * source entity, so that handler can drop protected positions from the list before the explosion
 * acts on it.
 */
package me.andy.claimmod.mixin;

import java.util.List;

import me.andy.claimmod.events.ExplosionEventHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Intercepts ServerExplosion.explode() just before hurtEntities() and passes the captured
 * {@code toBlow} block list to the explosion handler so protected positions can be filtered out.
 */
@Mixin(ServerExplosion.class)
public abstract class ExplosionMixin {

    /**
     * toBlow is taken from explode's local variables. With CAPTURE_FAILSOFT, if those locals do
     * not match the expected layout, the injection is skipped instead of causing an error.
     */
    @Inject(method = "explode", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/ServerExplosion;hurtEntities()V"), locals = LocalCapture.CAPTURE_FAILSOFT)
    private void claimmod_onExplode(CallbackInfoReturnable<Integer> cir, List<BlockPos> toBlow) {
        ServerExplosion self = (ServerExplosion) (Object) this;
        Level level = self.level();
        if (level.isClientSide()) return;

        String worldKey = level.dimension().identifier().toString();
        // The source entity is handed to the handler unchanged, for it to judge.
        Entity source = self.getDirectSourceEntity();

        ExplosionEventHandler.filterExplosionBlocks(self, toBlow, worldKey, source);
    }
}
