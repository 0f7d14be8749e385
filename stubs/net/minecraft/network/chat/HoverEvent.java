// Stand-in for the game's HoverEvent; holds only the kind this mod uses.
package net.minecraft.network.chat;

/** What hovering over a piece of text shows. */
public interface HoverEvent {
    /** Shows {@code value} as a tooltip. */
    record ShowText(Component value) implements HoverEvent {}
}
