// Stand-in for the game's ClickEvent; holds only the kind this mod uses.
package net.minecraft.network.chat;

/** What clicking a piece of text does. */
public interface ClickEvent {
    /** Runs {@code command} (with its leading '/') as the clicking player. */
    record RunCommand(String command) implements ClickEvent {}
}
