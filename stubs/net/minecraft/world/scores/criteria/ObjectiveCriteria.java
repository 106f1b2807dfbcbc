// Stand-in for Minecraft (net.minecraft): what drives an objective's scores (DUMMY: only commands and mods).
package net.minecraft.world.scores.criteria;

public record ObjectiveCriteria(String name) {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria("dummy");

    public enum RenderType { INTEGER, HEARTS }
}
