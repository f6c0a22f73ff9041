/*
 * Entry point of the tourney mod. Forge constructs it for @Mod("disptourney"); it registers the
 * tourney's network channel and joins FreezeController to the player lifecycle: players are frozen
 * on login, or later whenever the tourney is not running, held at their anchor every tick,
 * re-anchored on respawn, freed once the tourney has started, and cleared on logout. Commands,
 * scoring and the client part register themselves through @Mod.EventBusSubscriber.
 */
package ru.renvovia.disptourney;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.renvovia.disptourney.client.TourneyClient;
import ru.renvovia.disptourney.game.FreezeController;
import ru.renvovia.disptourney.network.TourneyNetwork;

@Mod(DispTourney.MODID)
public final class DispTourney {
    public static final String MODID = "disptourney";
    public static final Logger LOGGER = LogManager.getLogger("DispTourney");

    /** Players frozen by apply(true) and not yet freed. */
    private static final Set<UUID> FROZEN = ConcurrentHashMap.newKeySet();

    public DispTourney() {
        TourneyNetwork.register();
        MinecraftForge.EVENT_BUS.addListener(DispTourney::onLogin);
        MinecraftForge.EVENT_BUS.addListener(DispTourney::onLogout);
        MinecraftForge.EVENT_BUS.addListener(DispTourney::onRespawn);
        MinecraftForge.EVENT_BUS.addListener(DispTourney::onPlayerTick);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            TourneyClient.init();
        }
        LOGGER.info("DispTourney loaded");
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean freeze = FreezeController.shouldFreeze(player);
        FreezeController.apply(player, freeze);
        if (freeze) FROZEN.add(player.m_20148_());
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        FROZEN.remove(player.m_20148_());
        FreezeController.clear(player);
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) FreezeController.reanchor(player);
    }

    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (FreezeController.shouldFreeze(player)) {
            // A player not frozen yet (the tourney stopped since the start) gets the lock and the
            // client is told.
            if (FROZEN.add(player.m_20148_())) FreezeController.apply(player, true);
            FreezeController.tick(player);
        } else if (FROZEN.remove(player.m_20148_())) {
            // The tourney has started: lift the lock and tell the client.
            FreezeController.apply(player, false);
        }
    }
}
