// Stand-in for the game's client options: the field of view.
package net.minecraft.client;

public final class Options {
    /**
     * There is no setter, so this stays at 70, the game's default.
     */
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> fov() {
        return fov;
    }
}
