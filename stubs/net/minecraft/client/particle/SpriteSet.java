// Stand-in for the game's sprite set: the sprites listed in a particle type's definition.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    /**
     * Lacks the game's age-based get.
     */
    TextureAtlasSprite get(RandomSource random);
}
