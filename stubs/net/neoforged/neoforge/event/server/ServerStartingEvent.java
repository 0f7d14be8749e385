// Stand-in for the loader's event of the same name: only the members this mod calls.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/**
 * Lacks the loader's getServer().
 */
public class ServerStartingEvent extends Event {
}
