// Stand-in for the game's particle drawn as one textured square: its sprite, size and render layer.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    /** How a quad is blended when drawn. */
    public enum Layer { TRANSLUCENT }

    /**
     * Fixed here, while the game randomises it between 0.1 and 0.2.
     */
    protected float quadSize = 0.1f;
    protected final TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    protected abstract Layer getLayer();
}
