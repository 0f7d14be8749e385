// Stand-in for the game's ChatFormatting; only the text colours (the mod uses RED, AQUA, GRAY).
package net.minecraft;

/** A text colour. */
public enum ChatFormatting {
    GRAY, AQUA, RED
}
