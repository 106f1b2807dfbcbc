// Stand-in for Fabric Loader (net.fabricmc.api): a mod's "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
