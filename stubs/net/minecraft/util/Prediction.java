// Stand-in for Minecraft (net.minecraft): whether a client predicted an item drop.
package net.minecraft.util;

public enum Prediction { PREDICTED, NOT_PREDICTED }
