// Stand-in for the loader itself: finds the mods described by META-INF/neoforge.mods.toml on the classpath,
// constructs their @Mod classes (the client entries only on a client) with a ModContainer and the mod bus,
// then posts the registry events, loads the configs and posts the network (and, on a client, particle)
// registration events.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();

    private ModLoader() {}

    /** Loads every mod on the classpath for the given side, with the game directory gameDir. */
    public static void load(Path gameDir, Dist dist) {
        FMLPaths.setGameDir(gameDir);
        List<Class<?>> entries = new ArrayList<>();
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            for (URL url : Collections.list(tomls)) {
                Path toml = Path.of(url.toURI());
                Config config = new TomlParser().parse(Files.readString(toml));
                for (Config mod : config.<List<Config>>get("mods")) {
                    String id = mod.get("modId");
                    CONTAINERS.put(id, new ModContainer(BusBuilder.builder().build()));
                    ModList.get().add(id);
                }
                entries.addAll(modClasses(toml.getParent().getParent()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // Common entries (both sides) are constructed before side-only ones.
        entries.sort((a, b) -> b.getAnnotation(Mod.class).dist().length - a.getAnnotation(Mod.class).dist().length);
        for (Class<?> c : entries) {
            Mod mod = c.getAnnotation(Mod.class);
            if (!Arrays.asList(mod.dist()).contains(dist)) continue;
            ModContainer container = CONTAINERS.get(mod.value());
            if (container == null) throw new IllegalStateException(c + " names an undescribed mod id " + mod.value());
            construct(c, container);
        }
        for (ModContainer container : CONTAINERS.values()) {
            // Only these five registries get a RegisterEvent here, unlike NeoForge, which posts
            // one for every registry.
            for (Registry<?> r : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID, BuiltInRegistries.BIOME,
                    BuiltInRegistries.FEATURE_TYPE, BuiltInRegistries.PARTICLE_TYPE)) {
                container.getEventBus().post(new RegisterEvent(r));
            }
        }
        ConfigTracker.INSTANCE.loadConfigs(FMLPaths.CONFIGDIR.get());
        for (ModContainer container : CONTAINERS.values()) {
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
            if (dist == Dist.CLIENT) {
                container.getEventBus().post(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
            }
        }
    }

    public static ModContainer getContainer(String modId) {
        return CONTAINERS.get(modId);
    }

    private static List<Class<?>> modClasses(Path root) throws IOException {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(f).toString().replace('/', '.').replace('\\', '.');
                try {
                    Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader());
                    if (c.isAnnotationPresent(Mod.class)) out.add(c);
                } catch (ClassNotFoundException | LinkageError e) {
                    // Not loadable on this side; it cannot be a mod entry here.
                }
            }
        }
        return out;
    }

    private static void construct(Class<?> c, ModContainer container) {
        try {
            // Only a public constructor taking exactly (ModContainer, IEventBus) is used here;
            // NeoForge also accepts other sets and orders of these parameters.
            Constructor<?> ctor = c.getConstructor(ModContainer.class, IEventBus.class);
            ctor.newInstance(container, container.getEventBus());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + c, e);
        }
    }
}
