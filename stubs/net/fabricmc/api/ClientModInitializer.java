// Stand-in for Fabric Loader (net.fabricmc.api): a mod's "client" entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
