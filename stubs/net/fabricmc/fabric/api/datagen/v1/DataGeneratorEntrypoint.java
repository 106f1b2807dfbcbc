// Stand-in for Fabric API (net.fabricmc.fabric.api.datagen.v1): a mod's "fabric-datagen" entrypoint.
package net.fabricmc.fabric.api.datagen.v1;

public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator generator);
}
