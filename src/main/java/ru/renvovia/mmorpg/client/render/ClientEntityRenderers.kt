/*
 * Hooks client-only handlers onto the mod event bus that tell the game how to draw the mod's
 * entities. The layer handler supplies the mesh for the one hand-built model. The renderer handler
 * binds each entity type to a factory, which the game calls with a renderer context when it builds
 * its renderers. Script entities get dedicated renderer classes and one bottle uses the vanilla
 * thrown-item renderer. The rest share StudioMobRenderer, configured per mob with model, texture,
 * shadow radius, scale, and an optional animation file and clip names. Every type is read through
 * get(), so both handlers rely on the entity types being registered before these events fire.
 */
package ru.renvovia.mmorpg.client.render

import kotlin.jvm.JvmStatic

import net.minecraft.client.renderer.entity.ThrownItemRenderer
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.EntityRenderersEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity
import ru.renvovia.mmorpg.core.entity.HoloEntity
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes

/** Регистрация рендереров и слоёв модели для кастомных entity. */
@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.MOD)
object ClientEntityRenderers {

    @SubscribeEvent
    @JvmStatic
    fun registerLayerDefinitions(event: EntityRenderersEvent.RegisterLayerDefinitions) {
        // Registering CrystalGolemModel.LAYER is what makes that layer available when models are
        // baked. createBodyLayer runs only when the game invokes the lambda, not at registration
        // time.
        event.registerLayerDefinition(CrystalGolemModel.LAYER) { CrystalGolemModel.createBodyLayer() }
        // Остальные .geo.json сущности работают через StudioMobRenderer, не через LayerDefinition.
    }

    /**
     * Each constructor reference or lambda is only stored here. The game calls it later with a
     * context when it creates the renderer instances.
     */
    @SubscribeEvent
    @JvmStatic
    fun register(event: EntityRenderersEvent.RegisterRenderers) {
        // --- скриптовые entity ---
        event.registerEntityRenderer(
            MorpgEntityTypes.MAGE_FIREBALL.get(),
            ::MageFireballRenderer
        )
        event.registerEntityRenderer(
            MorpgEntityTypes.ENHANCED_XP_ORB.get(),
            ::EnhancedXpOrbRenderer
        )
        // The experience bottle has no renderer class of its own. The vanilla thrown-item renderer
        // draws whatever item the entity supplies.
        event.registerEntityRenderer(
            MorpgEntityTypes.ENHANCED_EXPERIENCE_BOTTLE.get(),
            { ctx -> ThrownItemRenderer(ctx) }
        )
        event.registerEntityRenderer(
            MorpgEntityTypes.ILLUSION.get(),
            ::IllusionRenderer
        )
        event.registerEntityRenderer(
            MorpgEntityTypes.CHAOS_EGG_PRIMED.get(),
            ::ChaosEggPrimedRenderer
        )

        event.registerEntityRenderer(
            MorpgEntityTypes.DIREWOLF.get(),
            ::DirewolfRenderer
        )
        event.registerEntityRenderer(
            MorpgEntityTypes.INFECTED_BEAR.get(),
            ::InfectedBearRenderer
        )
        event.registerEntityRenderer(
            MorpgEntityTypes.CRYSTAL_GOLEM.get(),
            ::CrystalGolemRenderer
        )
        event.registerEntityRenderer(
            MorpgEntityTypes.CORPSE_PROJECTILE.get(),
            ::CorpseProjectileRenderer
        )

        // --- .geo.json мобы через StudioMobRenderer ---
        event.registerEntityRenderer(
            MorpgEntityTypes.ZHARUN.get(),
            { ctx -> StudioMobRenderer(
                ctx,
                Morpg.mod("models/entity/zharun.json"),
                Morpg.mod("textures/entity/zharun.png"),
                false,
                shadowRadius = 1.0f,
                modelScale = 0.5f,
                animationsLocation = Morpg.mod("animations/zharun.animation.json"),
                attackRunAnimation = "animation.mmorpg.zharun.attack"
            ) }
        )
        // Hellfox gives no animation file and no clip names, so it is configured with just model,
        // texture, shadow radius and scale.
        event.registerEntityRenderer(
            MorpgEntityTypes.HELLFOX.get(),
            { ctx -> StudioMobRenderer(
                ctx,
                Morpg.mod("models/entity/hellfox.geo.json"),
                Morpg.mod("textures/entity/hellfox.png"),
                true,
                shadowRadius = 0.55f,
                modelScale = 0.6f
            ) }
        )
        event.registerEntityRenderer(
            MorpgEntityTypes.RESTLESS_SPIRIT.get(),
            { ctx -> StudioMobRenderer(
                ctx,
                Morpg.mod("models/entity/restless_spirit.geo.json"),
                Morpg.mod("textures/entity/restless_spirit.png"),
                true,
                shadowRadius = 0.85f,
                modelScale = 0.4f,
                animationsLocation = Morpg.mod("animations/restless_spirit.animation.json"),
                defaultRunAnimation = "animation.mmorpg.restless_spirit.waiting",
                attackRunAnimation = "animation.mmorpg.restless_spirit.attack"
            ) }
        )
        // Ghost reuses every restless spirit asset and clip name, so both mobs look and animate
        // the same. Editing one block without the other makes them diverge.
        event.registerEntityRenderer(
            MorpgEntityTypes.GHOST.get(),
            { ctx -> StudioMobRenderer(
                ctx,
                Morpg.mod("models/entity/restless_spirit.geo.json"),
                Morpg.mod("textures/entity/restless_spirit.png"),
                true,
                shadowRadius = 0.85f,
                modelScale = 0.4f,
                animationsLocation = Morpg.mod("animations/restless_spirit.animation.json"),
                defaultRunAnimation = "animation.mmorpg.restless_spirit.waiting",
                attackRunAnimation = "animation.mmorpg.restless_spirit.attack"
            ) }
        )

        // Faded Knight / Holo: текущий клип анимации берётся из animClip() сущности.
        event.registerEntityRenderer(
            MorpgEntityTypes.FADED_KNIGHT.get(),
            { ctx -> StudioMobRenderer(
                ctx,
                Morpg.mod("models/entity/faded_knight.geo.json"),
                Morpg.mod("textures/entity/faded_knight.png"),
                true,
                shadowRadius = 1.0625f,
                modelScale = 0.6875f,
                animationsLocation = Morpg.mod("animations/faded_knight.animation.json"),
                runPlayTimeOverride = { given, t -> (given as? FadedKnightEntity)?.animClip(t) }
            ) }
        )
        // As with the knight, the override casts the given entity to its own type and asks it for
        // the clip at time t. The safe cast yields null for any other entity instead of throwing.
        event.registerEntityRenderer(
            MorpgEntityTypes.HOLO.get(),
            { ctx -> StudioMobRenderer(
                ctx,
                Morpg.mod("models/entity/holo.geo.json"),
                Morpg.mod("textures/entity/holo.png"),
                true,
                shadowRadius = 1.0f,
                modelScale = 0.5f,
                animationsLocation = Morpg.mod("animations/holo.animation.json"),
                runPlayTimeOverride = { given, t -> (given as? HoloEntity)?.animClip(t) }
            ) }
        )
    }
}
