// Stand-in for the host (Minecraft 1.20.1): the vanilla armour and protection damage formulas.
package net.minecraft.world.damagesource;

public class CombatRules {
    public static final float MAX_ARMOR = 20.0F;
    public static final float ARMOR_PROTECTION_DIVIDER = 25.0F;
    public static final float BASE_ARMOR_TOUGHNESS = 2.0F;
    public static final float MIN_ARMOR_RATIO = 0.2F;

    public static float getDamageAfterAbsorb(float damage, float armor, float toughness) {
        float f = BASE_ARMOR_TOUGHNESS + toughness / 4.0F;
        float g = Math.max(armor * MIN_ARMOR_RATIO, Math.min(armor - damage / f, MAX_ARMOR));
        return damage * (1.0F - g / ARMOR_PROTECTION_DIVIDER);
    }

    public static float m_19272_(float damage, float armor, float toughness) {
        return getDamageAfterAbsorb(damage, armor, toughness);
    }

    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        float f = Math.max(0.0F, Math.min(protection, MAX_ARMOR));
        return damage * (1.0F - f / ARMOR_PROTECTION_DIVIDER);
    }
}
