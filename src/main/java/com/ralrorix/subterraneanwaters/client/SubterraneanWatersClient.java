package com.ralrorix.subterraneanwaters.client;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.flow.RiverFlow;
import com.ralrorix.subterraneanwaters.net.ClientPolicy;
import com.ralrorix.subterraneanwaters.world.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only wiring: settings screen, particle provider, client tick
 * listeners, and cleanup on logout.
 */
@Mod(value = SubterraneanWaters.MOD_ID, dist = Dist.CLIENT)
public final class SubterraneanWatersClient {

    /**
     * The CLIENT dist means this runs only on the physical client, alongside the common entry
     * point with the same mod id.
     */
    public SubterraneanWatersClient(ModContainer container, IEventBus modBus) {
        // Settings reachable as a GUI from the Mods list.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        modBus.addListener(RegisterParticleProvidersEvent.class, e ->
                e.registerSpriteSet(ModParticles.CURRENT.get(), CurrentParticle.Provider::new));

        // Flow push (pre-tick) and the particle pass (post-tick).
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Pre.class, ClientVisuals::onPreTick);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, ClientVisuals::onPostTick);

        // Leaving a world resets the received policy and clears the client river data.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> {
            ClientPolicy.reset();
            RiverFlow.clearClient();
        });
    }
}
