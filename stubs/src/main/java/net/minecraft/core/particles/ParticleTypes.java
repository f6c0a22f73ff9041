// Stand-in for the host (Minecraft 1.20.1): ParticleTypes, the vanilla particle kinds the mod uses, registered in BuiltInRegistries.PARTICLE_TYPE.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    /**
     * This type and DUST are bare anonymous subclasses with no deserializer or codec, while the
     * game registers both of them with a deserializer and a codec.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<BlockParticleOption>(false) { });
    public static final ParticleType<BlockParticleOption> f_123794_ = BLOCK;
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<DustParticleOptions>(false) { });
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", false);
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType CRIT = register("crit", false);
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator", true);
    public static final SimpleParticleType DRAGON_BREATH = register("dragon_breath", false);
    public static final SimpleParticleType DRIPPING_LAVA = register("dripping_lava", false);
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit", false);
    public static final SimpleParticleType ENCHANT = register("enchant", false);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType ENTITY_EFFECT = register("entity_effect", false);
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", true);
    public static final SimpleParticleType EXPLOSION = register("explosion", true);
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", false);
    public static final SimpleParticleType SOUL = register("soul", false);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    public static final SimpleParticleType HEART = register("heart", false);
    public static final SimpleParticleType ITEM_SLIME = register("item_slime", false);
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", false);
    public static final SimpleParticleType LAVA = register("lava", false);
    public static final SimpleParticleType POOF = register("poof", true);
    public static final SimpleParticleType PORTAL = register("portal", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", true);
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying", false);
    public static final SimpleParticleType CRIMSON_SPORE = register("crimson_spore", false);
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", false);
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", true);

    // SRG spellings (same objects).
    public static final SimpleParticleType f_123792_ = ANGRY_VILLAGER;
    public static final SimpleParticleType f_123796_ = CLOUD;
    public static final SimpleParticleType f_123797_ = CRIT;
    public static final SimpleParticleType f_123798_ = DAMAGE_INDICATOR;
    public static final SimpleParticleType f_123799_ = DRAGON_BREATH;
    public static final SimpleParticleType f_123800_ = DRIPPING_LAVA;
    public static final SimpleParticleType f_123808_ = ENCHANTED_HIT;
    public static final SimpleParticleType f_123809_ = ENCHANT;
    public static final SimpleParticleType f_123810_ = END_ROD;
    public static final SimpleParticleType f_123811_ = ENTITY_EFFECT;
    public static final SimpleParticleType f_123812_ = EXPLOSION_EMITTER;
    public static final SimpleParticleType f_123813_ = EXPLOSION;
    public static final SimpleParticleType f_123744_ = FLAME;
    public static final SimpleParticleType f_123745_ = SOUL_FIRE_FLAME;
    public static final SimpleParticleType f_123746_ = SOUL;
    public static final SimpleParticleType f_123748_ = HAPPY_VILLAGER;
    public static final SimpleParticleType f_123750_ = HEART;
    public static final SimpleParticleType f_123753_ = ITEM_SLIME;
    public static final SimpleParticleType f_123755_ = LARGE_SMOKE;
    public static final SimpleParticleType f_123756_ = LAVA;
    public static final SimpleParticleType f_123759_ = POOF;
    public static final SimpleParticleType f_123760_ = PORTAL;
    public static final SimpleParticleType f_123762_ = SMOKE;
    public static final SimpleParticleType f_123766_ = SWEEP_ATTACK;
    public static final SimpleParticleType f_123767_ = TOTEM_OF_UNDYING;
    public static final SimpleParticleType f_123784_ = CRIMSON_SPORE;
    public static final SimpleParticleType f_123789_ = REVERSE_PORTAL;
    public static final SimpleParticleType f_175830_ = ELECTRIC_SPARK;

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return register(name, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, type);
    }
}
