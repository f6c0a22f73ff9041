/*
 * Supplies the attribute sets that Forge's EntityAttributeCreationEvent needs for the living
 * entity types registered in MorpgEntityTypes. createAttributes runs while that event is handled
 * and pairs each type, taken from its RegistryObject with get(), with a supplier. Most suppliers
 * come from the entity classes' companion attributes() functions, while the illusion's set is
 * built here.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraftforge.event.entity.EntityAttributeCreationEvent

object MorpgEntityAttributes {
    /**
     * Ten of the fourteen registered types get an entry here; MAGE_FIREBALL, ENHANCED_XP_ORB,
     * ENHANCED_EXPERIENCE_BOTTLE, CHAOS_EGG_PRIMED and CORPSE_PROJECTILE have none.
     */
    fun createAttributes(event: EntityAttributeCreationEvent) {
        event.put(MorpgEntityTypes.ILLUSION.get(), illusion())
        event.put(MorpgEntityTypes.DIREWOLF.get(), DirewolfEntity.attributes())
        event.put(MorpgEntityTypes.INFECTED_BEAR.get(), InfectedBearEntity.attributes())
        event.put(MorpgEntityTypes.CRYSTAL_GOLEM.get(), CrystalGolemEntity.attributes())
        event.put(MorpgEntityTypes.ZHARUN.get(), ZharunEntity.attributes())
        event.put(MorpgEntityTypes.HELLFOX.get(), HellfoxEntity.attributes())
        event.put(MorpgEntityTypes.RESTLESS_SPIRIT.get(), RestlessSpiritEntity.attributes())
        event.put(MorpgEntityTypes.GHOST.get(), GhostEntity.attributes())
        event.put(MorpgEntityTypes.FADED_KNIGHT.get(), FadedKnightEntity.attributes())
        event.put(MorpgEntityTypes.HOLO.get(), HoloEntity.attributes())
    }

    /**
     * Starts from PathfinderMob's base builder and sets eight Attributes constants, four of them
     * to 0.0, before m_22265_ produces the AttributeSupplier.
     */
    private fun illusion(): AttributeSupplier =
        PathfinderMob.m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0)
            .m_22268_(Attributes.f_22279_, 0.3)
            .m_22268_(Attributes.f_22281_, 2.0)
            .m_22268_(Attributes.f_22277_, 48.0)
            .m_22268_(Attributes.f_22282_, 0.0)
            .m_22268_(Attributes.f_22284_, 0.0)
            .m_22268_(Attributes.f_22285_, 0.0)
            .m_22268_(Attributes.f_22278_, 0.0)
            .m_22265_()
}
