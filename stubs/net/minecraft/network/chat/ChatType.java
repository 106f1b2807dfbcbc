// Stand-in for Minecraft (net.minecraft): the kind of a chat message and its bound sender name.
package net.minecraft.network.chat;

public final class ChatType {
    private ChatType() {}

    public record Bound(Component name) {}
}
