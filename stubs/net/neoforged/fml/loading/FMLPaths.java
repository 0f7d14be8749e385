// Stand-in for the loader's FMLPaths: holds only the member this mod calls, plus the game
// directory setting the loader, the start and the tests use.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Well-known directories under the game directory (default: the working directory). */
public enum FMLPaths {
    /**
     * Only CONFIGDIR here; NeoForge also has GAMEDIR and MODSDIR.
     */
    CONFIGDIR("config");

    private static volatile Path gameDir = Path.of("").toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Sets the game directory every path is resolved against. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
