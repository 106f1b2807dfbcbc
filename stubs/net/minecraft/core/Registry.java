// Stand-in for Minecraft (net.minecraft): a two-way map between ids and registered values.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    /**
     * A repeated id overwrites here; Minecraft's registries reject a duplicate key.
     */
    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        keys.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return keys.get(value); }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id)).map(Holder.Reference::new);
    }
}
