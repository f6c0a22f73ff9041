/*
 * Declares every custom entity type and registers it through ModRegistries.ENTITY_TYPES, keeping
 * the resulting RegistryObject handles as fields. Each field passes a lambda that configures an
 * EntityType.Builder: a constructor reference as the factory, a MobCategory, the same chain of
 * numeric settings and a final m_20712_ call with the namespaced id. Other code, such as
 * MorpgEntityAttributes, reads the built types through get() on these handles. touch() is called
 * to force the object to initialize, and that initialization is what issues the register calls.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.MobCategory
import net.minecraftforge.registries.RegistryObject
import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.registry.ModRegistries

object MorpgEntityTypes {
    /**
     * The builder is not run here; the lambda is passed to register, and the field keeps only the
     * RegistryObject handle that later yields the type.
     */
    val MAGE_FIREBALL: RegistryObject<EntityType<MageFireballEntity>> = ModRegistries.ENTITY_TYPES.register("mage_fireball") {
        // The constructor reference is the entity factory, so MageFireballEntity needs a
        // constructor that fits the factory's parameters. MISC is used for this entry and for the
        // orb, bottle, egg and corpse entries.
        EntityType.Builder.m_20704_(::MageFireballEntity, MobCategory.MISC)
            .m_20699_(0.25f, 0.25f)
            .m_20702_(8)
            .m_20717_(10)
            .m_20712_(Morpg.mod("mage_fireball").toString())
    }

    val ENHANCED_XP_ORB: RegistryObject<EntityType<EnhancedXpOrbEntity>> = ModRegistries.ENTITY_TYPES.register("enhanced_xp_orb") {
        EntityType.Builder.m_20704_(::EnhancedXpOrbEntity, MobCategory.MISC)
            .m_20699_(0.25f, 0.25f)
            .m_20702_(6)
            .m_20717_(20)
            .m_20712_(Morpg.mod("enhanced_xp_orb").toString())
    }

    val ENHANCED_EXPERIENCE_BOTTLE: RegistryObject<EntityType<EnhancedExperienceBottleEntity>> = ModRegistries.ENTITY_TYPES.register("enhanced_experience_bottle") {
        EntityType.Builder.m_20704_(::EnhancedExperienceBottleEntity, MobCategory.MISC)
            .m_20699_(0.25f, 0.25f)
            .m_20702_(32)
            .m_20717_(10)
            .m_20712_(Morpg.mod("enhanced_experience_bottle").toString())
    }

    val ILLUSION: RegistryObject<EntityType<IllusionEntity>> = ModRegistries.ENTITY_TYPES.register("illusion") {
        // ILLUSION and HOLO are the only CREATURE entries; every other mob here uses MONSTER.
        EntityType.Builder.m_20704_(::IllusionEntity, MobCategory.CREATURE)
            .m_20699_(0.6f, 1.8f)
            .m_20702_(48)
            .m_20717_(2)
            .setShouldReceiveVelocityUpdates(true)
            .m_20712_(Morpg.mod("illusion").toString())
    }

    val CHAOS_EGG_PRIMED: RegistryObject<EntityType<ChaosEggPrimed>> = ModRegistries.ENTITY_TYPES.register("chaos_egg_primed") {
        // The egg has a larger first pair of floats (0.98f) than the other MISC entries, which all
        // use 0.25f or 0.55f.
        EntityType.Builder.m_20704_(::ChaosEggPrimed, MobCategory.MISC)
            .m_20699_(0.98f, 0.98f)
            .m_20702_(10)
            .m_20717_(10)
            .m_20712_(Morpg.mod("chaos_egg_primed").toString())
    }

    val DIREWOLF: RegistryObject<EntityType<DirewolfEntity>> = ModRegistries.ENTITY_TYPES.register("direwolf") {
        EntityType.Builder.m_20704_(::DirewolfEntity, MobCategory.MONSTER)
            .m_20699_(1.32f, 1.9f)
            .m_20702_(12)
            .m_20717_(2)
            .m_20712_(Morpg.mod("direwolf").toString())
    }

    val INFECTED_BEAR: RegistryObject<EntityType<InfectedBearEntity>> = ModRegistries.ENTITY_TYPES.register("infected_bear") {
        EntityType.Builder.m_20704_(::InfectedBearEntity, MobCategory.MONSTER)
            .m_20699_(1.45f, 2.05f)
            .m_20702_(16)
            .m_20717_(2)
            .m_20712_(Morpg.mod("infected_bear").toString())
    }

    val CORPSE_PROJECTILE: RegistryObject<EntityType<CorpseProjectileEntity>> = ModRegistries.ENTITY_TYPES.register("corpse_projectile") {
        EntityType.Builder.m_20704_(::CorpseProjectileEntity, MobCategory.MISC)
            .m_20699_(0.55f, 0.55f)
            .m_20702_(6)
            .m_20717_(10)
            .m_20712_(Morpg.mod("corpse_projectile").toString())
    }

    val CRYSTAL_GOLEM: RegistryObject<EntityType<CrystalGolemEntity>> = ModRegistries.ENTITY_TYPES.register("crystal_golem") {
        EntityType.Builder.m_20704_(::CrystalGolemEntity, MobCategory.MONSTER)
            .m_20699_(1.55f, 2.9f)
            .m_20702_(10)
            .m_20717_(3)
            .m_20712_(Morpg.mod("crystal_golem").toString())
    }

    val ZHARUN: RegistryObject<EntityType<ZharunEntity>> = ModRegistries.ENTITY_TYPES.register("zharun") {
        EntityType.Builder.m_20704_(::ZharunEntity, MobCategory.MONSTER)
            .m_20699_(0.7f, 2.1f)
            .m_20702_(10)
            .m_20717_(2)
            .m_20712_(Morpg.mod("zharun").toString())
    }

    val HELLFOX: RegistryObject<EntityType<HellfoxEntity>> = ModRegistries.ENTITY_TYPES.register("hellfox") {
        EntityType.Builder.m_20704_(::HellfoxEntity, MobCategory.MONSTER)
            .m_20699_(1.1f, 1.15f)
            .m_20702_(10)
            .m_20717_(2)
            .m_20712_(Morpg.mod("hellfox").toString())
    }

    val GHOST: RegistryObject<EntityType<GhostEntity>> = ModRegistries.ENTITY_TYPES.register("ghost") {
        EntityType.Builder.m_20704_(::GhostEntity, MobCategory.MONSTER)
            .m_20699_(0.6f, 1.9f)
            .m_20702_(10)
            .m_20717_(2)
            .m_20712_(Morpg.mod("ghost").toString())
    }

    val RESTLESS_SPIRIT: RegistryObject<EntityType<RestlessSpiritEntity>> = ModRegistries.ENTITY_TYPES.register("restless_spirit") {
        EntityType.Builder.m_20704_(::RestlessSpiritEntity, MobCategory.MONSTER)
            .m_20699_(0.6f, 1.9f)
            .m_20702_(10)
            .m_20717_(2)
            .m_20712_(Morpg.mod("restless_spirit").toString())
    }

    val FADED_KNIGHT: RegistryObject<EntityType<FadedKnightEntity>> = ModRegistries.ENTITY_TYPES.register("faded_knight") {
        EntityType.Builder.m_20704_(::FadedKnightEntity, MobCategory.MONSTER)
            .m_20699_(0.875f, 3.0f)
            .m_20702_(10)
            .m_20717_(2)
            .m_20712_(Morpg.mod("faded_knight").toString())
    }

    val HOLO: RegistryObject<EntityType<HoloEntity>> = ModRegistries.ENTITY_TYPES.register("holo") {
        EntityType.Builder.m_20704_(::HoloEntity, MobCategory.CREATURE)
            .m_20699_(0.6f, 1.8f)
            .m_20702_(10)
            .m_20717_(2)
            .m_20712_(Morpg.mod("holo").toString())
    }

    // Referencing the fields forces this object to load so the registrations above take place.
    fun touch() {
        // Each bare reference is an expression statement that reads the property. Reading any
        // property of a Kotlin object runs the object's whole initializer, so CORPSE_PROJECTILE is
        // registered too even though this list leaves it out.
        MAGE_FIREBALL
        ENHANCED_XP_ORB
        ENHANCED_EXPERIENCE_BOTTLE
        ILLUSION
        CHAOS_EGG_PRIMED
        DIREWOLF
        INFECTED_BEAR
        CRYSTAL_GOLEM
        ZHARUN
        HELLFOX
        RESTLESS_SPIRIT
        GHOST
        FADED_KNIGHT
        HOLO
    }
}
