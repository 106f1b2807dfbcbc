// Stand-in for Minecraft (net.minecraft): operator permission levels 0 to 4.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS;

    public int id() { return ordinal(); }

    public static PermissionLevel byId(int id) { return values()[Math.max(0, Math.min(id, 4))]; }
}
