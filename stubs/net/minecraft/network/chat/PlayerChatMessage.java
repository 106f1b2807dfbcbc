// Stand-in for Minecraft (net.minecraft): a chat message a player sent.
package net.minecraft.network.chat;

public record PlayerChatMessage(String signedContent) {}
