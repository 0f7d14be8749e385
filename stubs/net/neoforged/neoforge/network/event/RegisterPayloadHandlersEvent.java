// Stand-in for the loader's event in which mods register their network payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /** A registrar for payloads of the given protocol version (the stand-in has one protocol). */
    public PayloadRegistrar registrar(String version) {
        // Ignores the version, unlike the loader's registrar.
        return new PayloadRegistrar();
    }
}
