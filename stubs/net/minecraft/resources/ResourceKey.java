// Stand-in for Minecraft (net.minecraft): a typed key naming a registry entry, such as a dimension.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final Identifier identifier;

    public ResourceKey(Identifier identifier) { this.identifier = identifier; }

    public Identifier identifier() { return identifier; }

    @Override public String toString() { return identifier.toString(); }
    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.identifier.equals(identifier); }
    @Override public int hashCode() { return identifier.hashCode(); }
}
