// Stand-in for the game's ChatFormatting; only the text colours (the mod uses RED, AQUA, GRAY).
package net.minecraft;

/** A text colour. */
public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
    DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE
}
