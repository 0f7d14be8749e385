// Stand-in for the game's Style; only the members this mod calls and the getters tests read.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour, underline, click and hover of a text; null means "not set". Each with* gives a new style. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final ChatFormatting color;
    private final Boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withColor(ChatFormatting color) {
        // Any formatting becomes the colour here, whereas the game keeps a colour only for colour
        // formattings and sets none for others.
        return new Style(color, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean underlined) {
        return new Style(color, underlined, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, underlined, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, underlined, clickEvent, hoverEvent);
    }

    /** This style laid over {@code base}: what this one sets wins, the rest comes from base. */
    public Style applyTo(Style base) {
        return new Style(color != null ? color : base.color,
                underlined != null ? underlined : base.underlined,
                clickEvent != null ? clickEvent : base.clickEvent,
                hoverEvent != null ? hoverEvent : base.hoverEvent);
    }
}
