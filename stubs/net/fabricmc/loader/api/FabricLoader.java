// Stand-in for Fabric Loader (net.fabricmc.loader.api): which mods are loaded.
package net.fabricmc.loader.api;

import java.util.HashSet;
import java.util.Set;

public interface FabricLoader {
    static FabricLoader getInstance() { return Mods.INSTANCE; }

    boolean isModLoaded(String modId);

    /** The loaded mod ids; the start adds the mods it loads. */
    final class Mods implements FabricLoader {
        public static final Mods INSTANCE = new Mods();
        public final Set<String> ids = new HashSet<>(Set.of("minecraft", "fabricloader", "fabric-api"));

        @Override public boolean isModLoaded(String modId) { return ids.contains(modId); }
    }
}
