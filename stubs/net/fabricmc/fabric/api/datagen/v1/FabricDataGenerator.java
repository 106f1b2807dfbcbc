// Stand-in for Fabric API (net.fabricmc.fabric.api.datagen.v1): the data generator, writing the packs mods create into one folder.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FabricDataGenerator {
    private final Path outputDir;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(Path outputDir) { this.outputDir = outputDir; }

    public Path getOutputDir() { return outputDir; }

    public List<Pack> getPacks() { return packs; }

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    /** A pack, to which a mod would add its data providers. */
    public static class Pack {}
}
