// Stand-in for Minecraft (net.minecraft): what clicking a text component does.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {}
}
