// Stand-in for the loader's event of the same name: only the members this mod calls.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** Posted after the server's tag table was (re)loaded. */
public class TagsUpdatedEvent extends Event {
}
