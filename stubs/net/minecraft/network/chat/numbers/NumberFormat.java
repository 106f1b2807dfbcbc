// Stand-in for Minecraft (net.minecraft): how a scoreboard shows a number.
package net.minecraft.network.chat.numbers;

public interface NumberFormat {}
