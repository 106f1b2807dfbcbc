// Stand-in for Minecraft (net.minecraft): the click and hover events of a text component.
package net.minecraft.network.chat;

public record Style(ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style withClickEvent(ClickEvent e) { return new Style(e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(clickEvent, e); }
}
