// Stand-in for Minecraft's Style: colour, boldness and click action of chat text; each with* gives a new Style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, false);

    private final ChatFormatting color;
    private final ClickEvent clickEvent;
    private final boolean bold;

    private Style(ChatFormatting color, ClickEvent clickEvent, boolean bold) {
        this.color = color;
        this.clickEvent = clickEvent;
        this.bold = bold;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, clickEvent, bold);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, clickEvent, bold);
    }

    /**
     * A null bold throws here when it is unboxed, while Minecraft's Style keeps null as unset.
     */
    public Style withBold(Boolean bold) {
        return new Style(color, clickEvent, bold);
    }

    public ChatFormatting getColor() {
        return color;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public boolean isBold() {
        return bold;
    }
}
