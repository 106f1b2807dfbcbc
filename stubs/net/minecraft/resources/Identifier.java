// Stand-in for Minecraft (net.minecraft): a namespaced id such as "minecraft:stone".
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "ns:path", or "minecraft:path" when the namespace is left out. */
    public static Identifier parse(String id) {
        // Any string is accepted here; Minecraft's parse throws on characters not allowed in an
        // id.
        int colon = id.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof Identifier i && i.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}
