// Stand-in for the game's boolean block/fluid property: only its name is kept.
package net.minecraft.world.level.block.state.properties;

/**
 * Keeps no values, unlike the game's property, which holds true and false.
 */
public record BooleanProperty(String name) {
    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
