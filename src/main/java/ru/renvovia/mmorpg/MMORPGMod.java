/*
 * Wires the mod when Forge constructs it. It initialises the common config, fetches the mod event
 * bus, hands the bus to the deferred registries, then subscribes handlers for capabilities, entity
 * attributes, data generation and common setup, and on the client only, client setup.
 */
package ru.renvovia.mmorpg;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import ru.renvovia.mmorpg.core.MorpgCore;
import ru.renvovia.mmorpg.core.MorpgLog;
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig;
import ru.renvovia.mmorpg.core.registry.ModRegistries;

/**
 * Java entry point for the dispersion mod.
 *
 * <p>Forge discovers this class via {@link Mod @Mod} annotation. Registries and
 * lifecycle callbacks are delegated to {@link MorpgCore}, {@link MorpgLifeCycle}
 * and friends.
 */
@Mod("dispersion")
public final class MMORPGMod {

    public MMORPGMod() {
        // Force-load config object.
        MorpgCommonConfig.INSTANCE.init();

        // This single bus receives both the registries and every listener below, so all of them
        // are tied to this mod's loading lifecycle.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // 1) Deferred registries go first.
        ModRegistries.INSTANCE.register(modBus);

        // 2) Capability, entity attribute and data generation listeners.
        modBus.addListener(MorpgCore.Registry::onCapabilities);
        modBus.addListener(MorpgCore.Network::onEntityAttributes);
        // Gather-data events fire only during data generation runs, so this handler stays idle in
        // normal play.
        modBus.addListener(MorpgCore.DataGen::onGatherData);

        // 3) Common setup.
        modBus.addListener(MorpgLifeCycle::onCommonSetup);

        // 4) Client-only listeners — registered only on actual client to avoid
        //    pulling client-only classes into dedicated-server classload graph.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(MorpgLifeCycle::onClientSetup);
        }

        // The distribution is logged so a log shows whether the client-only branch above was
        // taken.
        MorpgLog.LOG.info("[MMORPG] MMORPGMod_kotlin {} loaded (env={})", "1.3.4", FMLEnvironment.dist);
    }
}
