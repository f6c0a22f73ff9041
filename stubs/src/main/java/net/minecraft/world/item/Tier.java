// Stand-in for the host (Minecraft 1.20.1): a tool material (uses, speed, damage, level, enchantability, repair).
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

/** The mod implements the SRG spellings, so those hold the defaults and the Mojang ones forward. */
public interface Tier {
    default int getUses() {
        return m_6609_();
    }

    default int m_6609_() {
        return 0;
    }

    default float getSpeed() {
        return m_6624_();
    }

    default float m_6624_() {
        return 1.0F;
    }

    default float getAttackDamageBonus() {
        return m_6631_();
    }

    default float m_6631_() {
        return 0.0F;
    }

    default int getLevel() {
        return m_6604_();
    }

    default int m_6604_() {
        return 0;
    }

    default int getEnchantmentValue() {
        return m_6601_();
    }

    default int m_6601_() {
        return 0;
    }

    default Ingredient getRepairIngredient() {
        return m_6282_();
    }

    default Ingredient m_6282_() {
        return Ingredient.EMPTY;
    }
}
