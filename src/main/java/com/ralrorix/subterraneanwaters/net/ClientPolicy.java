package com.ralrorix.subterraneanwaters.net;

/** The latest policy the server has told this client, received over the network. Read by client-side systems (particles, client pushing). */
public final class ClientPolicy {

    /**
     * Volatile so writes made by the payload handler are seen by readers on other threads; the two
     * flags are not updated together atomically.
     */
    private static volatile boolean push;
    private static volatile boolean particles;

    private ClientPolicy() {
    }

    static void set(boolean clientPush, boolean clientParticles) {
        push = clientPush;
        particles = clientParticles;
    }

    /** Drop back to defaults. */
    public static void reset() {
        set(false, false);
    }

    public static boolean push() {
        return push;
    }

    public static boolean particles() {
        return particles;
    }
}
