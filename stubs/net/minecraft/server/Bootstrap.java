// Stand-in for Minecraft (net.minecraft): fills the built-in registries before anything looks them up.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private Bootstrap() {}

    public static void bootStrap() {
        for (Class<?> registered : new Class<?>[] {Blocks.class, Items.class, EntityType.class}) {
            try {
                Class.forName(registered.getName(), true, registered.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
