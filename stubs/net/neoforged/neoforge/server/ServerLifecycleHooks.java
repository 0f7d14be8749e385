// Stand-in for the loader's server lifecycle hooks: the running server, or null.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer current;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() {
        return current;
    }

    /**
     * The loader's class has no public setter.
     */
    public static void setCurrentServer(MinecraftServer server) {
        current = server;
    }
}
