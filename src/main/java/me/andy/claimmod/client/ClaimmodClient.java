/*
 * Fabric client entrypoint; its initializer does no work.
 */
package me.andy.claimmod.client;

import net.fabricmc.api.ClientModInitializer;

/** Client entrypoint. */
public class ClaimmodClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
