// Stand-in for Minecraft (net.minecraft): the hand a player uses.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
