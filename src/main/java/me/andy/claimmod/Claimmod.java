/*
 * Entry point of the Fabric mod, which wires the claim system into the server lifecycle. At mod
 * init it loads the config, calls MessageUtil.load() and ClaimNetworkHandler.register(), then
 * registers event handlers and commands. Claim data is loaded only once the server has started and
 * is saved when the server stops. The static getters share the config and data manager with the
 * rest of the mod.
 */
package me.andy.claimmod;

import me.andy.claimmod.commands.ClaimCommands;
import me.andy.claimmod.config.ClaimConfig;
import me.andy.claimmod.data.ClaimDataManager;
import me.andy.claimmod.events.ClaimEventHandler;
import me.andy.claimmod.network.ClaimNetworkHandler;
import me.andy.claimmod.util.MessageUtil;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Claimmod implements ModInitializer {

    public static final String MOD_ID = "claimmod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static ClaimConfig config;
    private static ClaimDataManager dataManager;

    @Override
    public void onInitialize() {
        LOGGER.info("ClaimMod initializing...");

        // The config is built before anything else is registered, so code that calls getConfig()
        // later finds it set.
        config = new ClaimConfig();
        config.load();

        MessageUtil.load();
        ClaimNetworkHandler.register();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // ClaimDataManager needs the running server, so it is built here rather than in
            // onInitialize; getDataManager() returns null until this callback has run.
            dataManager = new ClaimDataManager(server);
            dataManager.loadAll();
            LOGGER.info("ClaimMod claim data loaded.");
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // If the started callback never ran, there is no manager and nothing is saved.
            if (dataManager != null) {
                dataManager.saveAll();
                LOGGER.info("ClaimMod claim data saved.");
            }
        });

        ClaimEventHandler.register();
        ClaimCommands.register();

        LOGGER.info("ClaimMod initialized successfully.");
    }

    public static ClaimConfig getConfig() { return config; }
    public static ClaimDataManager getDataManager() { return dataManager; }
}
