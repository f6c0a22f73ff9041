// Stand-in for the host (Minecraft 1.20.1): damage type tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only these ten damage type tags are declared here, unlike the game's longer list; each f_ field
 * is the same key as the named field above it.
 */
public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    public static final TagKey<DamageType> f_268524_ = IS_PROJECTILE;
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion");
    public static final TagKey<DamageType> f_268415_ = IS_EXPLOSION;
    public static final TagKey<DamageType> IS_FIRE = create("is_fire");
    public static final TagKey<DamageType> f_268745_ = IS_FIRE;
    public static final TagKey<DamageType> IS_FALL = create("is_fall");
    public static final TagKey<DamageType> f_268549_ = IS_FALL;
    public static final TagKey<DamageType> IS_LIGHTNING = create("is_lightning");
    public static final TagKey<DamageType> f_268731_ = IS_LIGHTNING;
    public static final TagKey<DamageType> IS_FREEZING = create("is_freezing");
    public static final TagKey<DamageType> f_268725_ = IS_FREEZING;
    public static final TagKey<DamageType> IS_DROWNING = create("is_drowning");
    public static final TagKey<DamageType> f_268581_ = IS_DROWNING;
    public static final TagKey<DamageType> WITCH_RESISTANT_TO = create("witch_resistant_to");
    public static final TagKey<DamageType> f_268419_ = WITCH_RESISTANT_TO;
    public static final TagKey<DamageType> BYPASSES_SHIELD = create("bypasses_shield");
    public static final TagKey<DamageType> f_268490_ = BYPASSES_SHIELD;
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<DamageType> f_268738_ = BYPASSES_INVULNERABILITY;

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, new ResourceLocation(name));
    }
}
