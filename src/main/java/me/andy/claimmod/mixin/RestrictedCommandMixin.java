package me.andy.claimmod.mixin;

import com.mojang.brigadier.ParseResults;

import me.andy.claimmod.events.ClaimEventHandler;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Refuses a restricted command that a player types inside another's claim. Typed commands come as
 * command packets, not chat, so the chat listener never sees them; every command, whether typed or
 * run with its slash, passes performCommand.
 */
@Mixin(Commands.class)
public class RestrictedCommandMixin {

    @Inject(method = "performCommand", at = @At("HEAD"), cancellable = true)
    private void claimmod_onCommand(ParseResults<CommandSourceStack> parseResults, String command, CallbackInfo ci) {
        CommandSourceStack source = parseResults.getContext().getSource();
        // The console has no player and is never restricted.
        if (source.getPlayer() == null) return;
        if (!ClaimEventHandler.interceptRestrictedCommand(source.getPlayer(), command))
            ci.cancel();
    }
}
