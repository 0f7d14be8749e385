// Stand-in for the game's particle engine: providers by particle type, with sprite sets read from
// assets/<namespace>/particles/<name>.json, and the live particles it ticks. It draws nothing.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ParticleEngine {
    /** Makes a type's provider from the sprites of its definition. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    /** Particles created so far. */
    public int created;

    /** Registers the provider of a type; its definition json must exist and list its textures. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException("Particle type " + type + " is not registered");
        // Reads the definition at registration, where the game reads it on resource reload.
        JsonElement json = ResourceManager.listJson("assets", "particles").get(id);
        if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has("textures")) {
            throw new IllegalStateException("No texture list in assets/" + id.getNamespace() + "/particles/"
                    + id.getPath() + ".json");
        }
        List<TextureAtlasSprite> sprites = ResourceManager.strings(json.getAsJsonObject().get("textures")).stream()
                .map(s -> new TextureAtlasSprite(Identifier.parse(s))).toList();
        // Each call picks one listed sprite at random; there is no age-based choice.
        providers.put(type, registration.create(random -> sprites.get(random.nextInt(sprites.size()))));
    }

    /** Creates and adds the particle through the type's provider; returns it, or null when none was made. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, ClientLevel level, double x, double y,
                                                               double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null) return null;
        Particle p = provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
        if (p != null) {
            // There is no cap on live particles, whereas the game keeps at most 16384 per render
            // group and drops the oldest.
            particles.add(p);
            created++;
        }
        return p;
    }

    /** Ticks every live particle, then drops the removed ones. */
    public void tick() {
        for (Particle p : List.copyOf(particles)) {
            if (p.isAlive()) p.tick();
        }
        particles.removeIf(p -> !p.isAlive());
    }

    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    public void clearParticles() {
        particles.clear();
    }
}
