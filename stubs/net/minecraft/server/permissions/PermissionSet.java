// Stand-in for Minecraft (net.minecraft): the permissions of a player, from their operator level.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);

    static PermissionSet forLevel(int level) {
        return permission -> permission instanceof Permission.HasCommandLevel(PermissionLevel required)
                && level >= required.id();
    }
}
