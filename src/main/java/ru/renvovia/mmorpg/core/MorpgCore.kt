/*
 * Runs the mod's one-time common setup and holds the static handlers that the mod event bus calls
 * during registration. onCommonSetup runs its steps one after another in a fixed order: the API,
 * the class and rarity registries, permission nodes, networking, encountered items, stamina,
 * parties and event subscriptions, then spawn rules, the HP cap, armor durability and composter
 * entries. Client setup runs last, and only on the client dist. The initialized flag is set only
 * after every step has returned, so an exception midway leaves it false and a later call repeats
 * the whole sequence. The nested objects are thin adapters that pass events on to the subsystems.
 */
package ru.renvovia.mmorpg.core

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import net.minecraft.world.entity.SpawnPlacements
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent
import net.minecraftforge.data.event.GatherDataEvent
import net.minecraftforge.event.entity.EntityAttributeCreationEvent
import net.minecraftforge.fml.loading.FMLEnvironment
import net.minecraftforge.registries.RegisterEvent

import ru.renvovia.mmorpg.api.MorpgApi
import ru.renvovia.mmorpg.client.MorpgClient
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeSystem
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.data.MorpgEncounteredItems
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.entity.MorpgEntityAttributes
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes
import ru.renvovia.mmorpg.core.events.MorpgEventBus
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.patch.MorpgPatch120
import ru.renvovia.mmorpg.core.permission.MorpgPermissions
import ru.renvovia.mmorpg.core.rarity.MorpgRarityRegistry
import ru.renvovia.mmorpg.core.registry.ModItems
import ru.renvovia.mmorpg.core.stamina.MorpgStaminaSystem

/**
 * Главная точка входа mod-а.
 * Здесь только cross-cutting инициализация и подписка event-bus.
 */
object MorpgCore {

    /**
     * Public mutable flag exposed as a plain Java field; nothing here resets it, so once it is
     * true every later onCommonSetup call returns at once.
     */
    @JvmField
    var initialized: Boolean = false

    /** Common-side setup (вызывается и на сервере и на клиенте). */
    fun onCommonSetup() {
        if (initialized) return
        MorpgLog.LOG.info(msg("Booting MMORPGMod_kotlin 1.3.4"))

        MorpgApi.boot()
        MorpgClassRegistry.init()
        MorpgRarityRegistry.init()
        MorpgPermissions.initNodes()
        MorpgNetworking.initCommon()
        MorpgEncounteredItems.init()
        MorpgStaminaSystem.init()
        MorpgPartyManager.init()
        MorpgEventBus.registerCommon()
        registerSpawnPlacements()
        // Применяем HP-капы один раз на старте.
        MorpgAttributeSystem.applyHealthCap()
        MorpgPatch120.applyVanillaArmorDurability()

        // Листья и саженцы darkwood можно компостировать (шанс 0.3).
        net.minecraft.world.level.block.ComposterBlock.f_51914_
            .put(ModItems.DARKWOOD_LEAVES.get(), 0.3f)
        net.minecraft.world.level.block.ComposterBlock.f_51914_
            .put(ModItems.DARKWOOD_SAPLING.get(), 0.3f)

        // The client hook runs before initialized is set, so a failure there also leaves the whole
        // setup to be repeated on the next call.
        if (FMLEnvironment.dist == Dist.CLIENT) MorpgClient.onClientSetup()
        initialized = true
    }

    /** Правила размещения Hellfox при спавне. */
    private fun registerSpawnPlacements() {
        // The predicate ignores its three unnamed arguments and decides only from the level and
        // pos, checking the block below pos, pos itself and the block above it.
        SpawnPlacements.m_21754_(
            MorpgEntityTypes.HELLFOX.get(),
            SpawnPlacements.Type.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
        ) { _, level, _, pos, _ ->
            // Под ногами твёрдо + свободно для тела/головы.
            level.m_8055_(pos.m_7495_()).m_280296_()
                && level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7494_()).m_60795_()
        }
    }

    /**
     * Left empty; client work is started from onCommonSetup through MorpgClient instead.
     */
    fun onClientSetup() {}

    /** Обработчики MOD bus событий регистрации. */
    object Registry {
        @JvmStatic
        fun onRegistrySetup(event: RegisterEvent) {
        }

        @JvmStatic
        fun onCapabilities(event: RegisterCapabilitiesEvent) {
            // Registers the MorpgPlayerData class with the capability event.
            event.register(MorpgPlayerData::class.java)
        }

        @JvmStatic
        fun onAttributes(event: EntityAttributeCreationEvent) {
        }
    }

    /**
     * Despite its name, this object only forwards entity attribute creation to
     * MorpgEntityAttributes; the Registry.onAttributes handler does nothing.
     */
    object Network {
        @JvmStatic
        fun onEntityAttributes(event: EntityAttributeCreationEvent) {
            MorpgEntityAttributes.createAttributes(event)
        }
    }

    object Permissions {
        @JvmStatic
        fun onPermissionRegistration(event: net.minecraftforge.server.permission.events.PermissionGatherEvent.Nodes) {
            MorpgPermissions.gather(event)
        }
    }


    object DataGen {
        @JvmStatic
        fun onGatherData(event: GatherDataEvent) {
        }
    }
}
