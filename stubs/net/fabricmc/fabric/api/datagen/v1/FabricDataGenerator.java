// Stand-in for Fabric API (net.fabricmc.fabric.api.datagen.v1): the data generator and the packs mods create in it.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

public class FabricDataGenerator {
    private final List<Pack> packs = new ArrayList<>();

    public List<Pack> getPacks() { return packs; }

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    /** A pack, to which a mod would add its data providers. */
    public static class Pack {}
}
