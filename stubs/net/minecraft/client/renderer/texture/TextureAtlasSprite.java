// Stand-in for the game's texture sprite: only the sprite's id, as the stand-in draws nothing.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name) {}
