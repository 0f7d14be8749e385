// Stand-in for the game's Screen: the base type of screens, with no members (nothing is drawn).
package net.minecraft.client.gui.screens;

/** A GUI screen. */
public class Screen {
}
