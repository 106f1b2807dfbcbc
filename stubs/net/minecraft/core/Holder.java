// Stand-in for Minecraft (net.minecraft): a holder of a registry value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    record Reference<T>(T value) implements Holder<T> {}
}
