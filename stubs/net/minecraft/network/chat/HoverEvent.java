// Stand-in for Minecraft (net.minecraft): what hovering over a text component shows.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
