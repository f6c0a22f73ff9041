// Stand-in for the host (Minecraft 1.20.1): an armor material (durability and defense per piece, and more).
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

/** The mod implements the SRG spellings, so those hold the defaults and the Mojang ones forward. */
public interface ArmorMaterial {
    default int getDurabilityForType(ArmorItem.Type type) {
        return m_266425_(type);
    }

    default int m_266425_(ArmorItem.Type type) {
        return 0;
    }

    default int getDefenseForType(ArmorItem.Type type) {
        return m_7366_(type);
    }

    default int m_7366_(ArmorItem.Type type) {
        return 0;
    }

    default int getEnchantmentValue() {
        return m_6646_();
    }

    default int m_6646_() {
        return 0;
    }

    default SoundEvent getEquipSound() {
        return m_7344_();
    }

    default SoundEvent m_7344_() {
        return null;
    }

    default Ingredient getRepairIngredient() {
        return m_6230_();
    }

    default Ingredient m_6230_() {
        return Ingredient.EMPTY;
    }

    default String getName() {
        return m_6082_();
    }

    default String m_6082_() {
        return "";
    }

    default float getToughness() {
        return m_6651_();
    }

    default float m_6651_() {
        return 0.0F;
    }

    default float getKnockbackResistance() {
        return m_6649_();
    }

    default float m_6649_() {
        return 0.0F;
    }
}
