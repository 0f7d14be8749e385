package com.ralrorix.subterraneanwaters;

import com.ralrorix.subterraneanwaters.command.Locator;
import com.ralrorix.subterraneanwaters.command.SWCommand;
import com.ralrorix.subterraneanwaters.config.LegacyImport;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.flow.CurrentVisuals;
import com.ralrorix.subterraneanwaters.flow.Currents;
import com.ralrorix.subterraneanwaters.flow.Erosion;
import com.ralrorix.subterraneanwaters.flow.FlowCompat;
import com.ralrorix.subterraneanwaters.flow.Rapids;
import com.ralrorix.subterraneanwaters.flow.Redeposit;
import com.ralrorix.subterraneanwaters.flow.RiverFlow;
import com.ralrorix.subterraneanwaters.net.PolicyPayload;
import com.ralrorix.subterraneanwaters.net.RiverPayload;
import com.ralrorix.subterraneanwaters.world.ModFeatures;
import com.ralrorix.subterraneanwaters.world.ModParticles;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Mod entry point. The constructor wires the config and legacy config import,
 * the shared registries, the network payloads, the commands, and the
 * NeoForge-bus gameplay listeners (river flow, currents, locator).
 * Client-only wiring lives in SubterraneanWatersClient.
 */
@Mod(SubterraneanWaters.MOD_ID)
public final class SubterraneanWaters {

    public static final String MOD_ID = "subterraneanwaters";
    public static final String CONFIG_FILE = "subterraneanwaters-common.toml";
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * Legacy settings are checked against the config directory before registration; the Loading
     * event later applies them through onConfig with rebuild set, so check and apply straddle the
     * first load of CONFIG_FILE.
     */
    public SubterraneanWaters(ModContainer container, IEventBus modBus) {
        // Legacy settings are checked before the spec is registered.
        LegacyImport.check(FMLPaths.CONFIGDIR.get(), CONFIG_FILE);

        container.registerConfig(ModConfig.Type.LOCAL, SWConfig.SPEC, CONFIG_FILE);

        ModFeatures.register(modBus);
        ModParticles.register(modBus);

        // Network channels.
        modBus.addListener(RegisterPayloadHandlersEvent.class, PolicyPayload::register);
        modBus.addListener(RegisterPayloadHandlersEvent.class, RiverPayload::register);

        // Config lifecycle: rebuild rules and compat, and clear the server river cache.
        modBus.addListener(ModConfigEvent.Loading.class, e -> onConfig(e.getConfig(), true));
        modBus.addListener(ModConfigEvent.Reloading.class, e -> onConfig(e.getConfig(), false));

        IEventBus bus = NeoForge.EVENT_BUS;

        bus.addListener(RegisterCommandsEvent.class, e -> SWCommand.register(e.getDispatcher()));

        // Tag & datapack content changes into the gates.
        bus.addListener(TagsUpdatedEvent.class, e -> Rules.rebuild());

        // Config + datapacks + compat decisions settled before any level exists.
        bus.addListener(ServerStartingEvent.class, e -> {
            Rules.rebuild();
            FlowCompat.refresh();
        });

        bus.addListener(BlockEvent.NeighborNotifyEvent.class, Rapids::onNeighborNotify);

        // Currents push entities.
        bus.addListener(EntityTickEvent.Pre.class, Currents::onEntityTick);

        // One server-tick fan-out for the river work: rapids, erosion, redeposit, visuals.
        bus.addListener(LevelTickEvent.Post.class, e -> {
            Rapids.onLevelTick(e);
            Erosion.onLevelTick(e);
            Redeposit.onLevelTick(e);
            CurrentVisuals.onLevelTick(e);
        });

        // Locator player tracking and logout cleanup.
        bus.addListener(PlayerTickEvent.Post.class, Locator::onPlayerTick);
        // Locator state is keyed by UUID, so logout cleanup needs only the id.
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
                e -> Locator.onLogout(e.getEntity().getUUID()));

        // Push the server policy to each player as they log in.
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            // The logged-in entity is typed as a Player; only a ServerPlayer has a connection to
            // send the payload on.
            if (e.getEntity() instanceof ServerPlayer sp) PolicyPayload.send(sp);
        });

        // Send river-flow data alongside chunk data.
        bus.addListener(ChunkWatchEvent.Sent.class, RiverPayload::onChunkSent);

        // Drop the cached river data when the server stops,
        // and release the unloaded level's rapids/redeposit queues.
        bus.addListener(ServerStoppedEvent.class, e -> RiverFlow.clearServer());
        bus.addListener(LevelEvent.Unload.class, e -> {
            Rapids.onLevelUnload(e);
            Redeposit.onLevelUnload(e);
        });
    }

    /**
     * Both listeners receive every config of this mod, so anything but SWConfig.SPEC is ignored.
     * Legacy values are applied first so that Rules and FlowCompat rebuild from the imported
     * settings. The river cache is cleared because it was built under the previous settings. The
     * policy is only re-sent on reload; at first load, players receive it through the login
     * listener.
     */
    private static void onConfig(ModConfig cfg, boolean rebuild) {
        if (cfg.getSpec() != SWConfig.SPEC) return;
        if (rebuild) LegacyImport.apply(FMLPaths.CONFIGDIR.get());
        Rules.rebuild();
        FlowCompat.refresh();
        RiverFlow.clearServer();
        if (!rebuild) resendPolicy();
    }

    /** Reloaded config -> re-send the policy to every connected player. */
    private static void resendPolicy() {
        // Null when no server is running, for example a reload from the main menu. The send is
        // queued with execute so that it runs on the server thread, whichever thread delivered the
        // reload.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            server.execute(() -> server.getPlayerList().getPlayers().forEach(PolicyPayload::send));
        }
    }
}
