// Stand-in for the host (Minecraft 1.20.1): the keys of the vanilla damage types, and a built-in registry
// holding them with their vanilla message ids and tags (damage types are data-driven in the real game).
package net.minecraft.world.damagesource;

import com.mojang.serialization.Lifecycle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Declares the vanilla damage type keys; unlike the game, where damage types and their tags come
 * from data packs, this stub also builds the types and their tags in code and keeps a built-in
 * registry of them.
 */
public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("in_fire"));
    ResourceKey<DamageType> LIGHTNING_BOLT = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("lightning_bolt"));
    ResourceKey<DamageType> ON_FIRE = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("on_fire"));
    ResourceKey<DamageType> LAVA = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("lava"));
    ResourceKey<DamageType> HOT_FLOOR = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("hot_floor"));
    ResourceKey<DamageType> IN_WALL = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("in_wall"));
    ResourceKey<DamageType> CRAMMING = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("cramming"));
    ResourceKey<DamageType> DROWN = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("drown"));
    ResourceKey<DamageType> STARVE = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("starve"));
    ResourceKey<DamageType> CACTUS = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("cactus"));
    ResourceKey<DamageType> FALL = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("fall"));
    ResourceKey<DamageType> FLY_INTO_WALL = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("fly_into_wall"));
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("out_of_world"));
    ResourceKey<DamageType> GENERIC = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("generic"));
    ResourceKey<DamageType> MAGIC = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("magic"));
    ResourceKey<DamageType> WITHER = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("wither"));
    ResourceKey<DamageType> DRAGON_BREATH = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("dragon_breath"));
    ResourceKey<DamageType> DRY_OUT = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("dry_out"));
    ResourceKey<DamageType> SWEET_BERRY_BUSH = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("sweet_berry_bush"));
    ResourceKey<DamageType> FREEZE = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("freeze"));
    ResourceKey<DamageType> STALAGMITE = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("stalagmite"));
    ResourceKey<DamageType> FALLING_BLOCK = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("falling_block"));
    ResourceKey<DamageType> FALLING_ANVIL = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("falling_anvil"));
    ResourceKey<DamageType> FALLING_STALACTITE = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("falling_stalactite"));
    ResourceKey<DamageType> STING = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("sting"));
    ResourceKey<DamageType> MOB_ATTACK = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("mob_attack"));
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("mob_attack_no_aggro"));
    ResourceKey<DamageType> PLAYER_ATTACK = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("player_attack"));
    ResourceKey<DamageType> ARROW = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("arrow"));
    ResourceKey<DamageType> TRIDENT = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("trident"));
    ResourceKey<DamageType> MOB_PROJECTILE = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("mob_projectile"));
    ResourceKey<DamageType> FIREWORKS = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("fireworks"));
    ResourceKey<DamageType> FIREBALL = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("fireball"));
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("unattributed_fireball"));
    ResourceKey<DamageType> WITHER_SKULL = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("wither_skull"));
    ResourceKey<DamageType> THROWN = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("thrown"));
    ResourceKey<DamageType> INDIRECT_MAGIC = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("indirect_magic"));
    ResourceKey<DamageType> THORNS = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("thorns"));
    ResourceKey<DamageType> EXPLOSION = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("explosion"));
    ResourceKey<DamageType> PLAYER_EXPLOSION = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("player_explosion"));
    ResourceKey<DamageType> SONIC_BOOM = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("sonic_boom"));
    ResourceKey<DamageType> BAD_RESPAWN_POINT = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("bad_respawn_point"));
    ResourceKey<DamageType> OUTSIDE_BORDER = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("outside_border"));
    ResourceKey<DamageType> GENERIC_KILL = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("generic_kill"));

    ResourceKey<DamageType> f_268468_ = IN_FIRE;
    ResourceKey<DamageType> f_268450_ = LIGHTNING_BOLT;
    ResourceKey<DamageType> f_268546_ = ON_FIRE;
    ResourceKey<DamageType> f_268631_ = LAVA;
    ResourceKey<DamageType> f_268434_ = HOT_FLOOR;
    ResourceKey<DamageType> f_268722_ = IN_WALL;
    ResourceKey<DamageType> f_268585_ = DROWN;
    ResourceKey<DamageType> f_268441_ = STARVE;
    ResourceKey<DamageType> f_268469_ = CACTUS;
    ResourceKey<DamageType> f_268724_ = FELL_OUT_OF_WORLD;
    ResourceKey<DamageType> f_268515_ = MAGIC;
    ResourceKey<DamageType> f_268493_ = WITHER;
    ResourceKey<DamageType> f_268641_ = DRAGON_BREATH;
    ResourceKey<DamageType> f_268671_ = SWEET_BERRY_BUSH;
    ResourceKey<DamageType> f_268464_ = PLAYER_ATTACK;
    ResourceKey<DamageType> f_268530_ = INDIRECT_MAGIC;
    ResourceKey<DamageType> f_268679_ = SONIC_BOOM;
    ResourceKey<DamageType> f_286979_ = GENERIC_KILL;

    /**
     * Registers the vanilla damage types into a damage type registry and adds them to their vanilla tags
     * (tags the registry already has are kept).
     */
    static void bootstrap(Registry<DamageType> registry) {
        // Vanilla's bootstrap takes a bootstrap context and only registers the types; this one
        // writes straight into a Registry and then binds tags as well.
        Registry.register(registry, IN_FIRE, new DamageType("inFire", 0.1f, DamageEffects.BURNING));
        Registry.register(registry, LIGHTNING_BOLT, new DamageType("lightningBolt", 0.1f));
        Registry.register(registry, ON_FIRE, new DamageType("onFire", 0.0f, DamageEffects.BURNING));
        Registry.register(registry, LAVA, new DamageType("lava", 0.1f, DamageEffects.BURNING));
        Registry.register(registry, HOT_FLOOR, new DamageType("hotFloor", 0.1f, DamageEffects.BURNING));
        Registry.register(registry, IN_WALL, new DamageType("inWall", 0.0f));
        Registry.register(registry, CRAMMING, new DamageType("cramming", 0.0f));
        Registry.register(registry, DROWN, new DamageType("drown", 0.0f, DamageEffects.DROWNING));
        Registry.register(registry, STARVE, new DamageType("starve", 0.0f));
        Registry.register(registry, CACTUS, new DamageType("cactus", 0.1f));
        // Vanilla gives fall the FALL_VARIANTS death message type; this stub leaves it at DEFAULT.
        Registry.register(registry, FALL, new DamageType("fall", 0.0f));
        Registry.register(registry, FLY_INTO_WALL, new DamageType("flyIntoWall", 0.0f));
        Registry.register(registry, FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0f));
        Registry.register(registry, GENERIC, new DamageType("generic", 0.0f));
        Registry.register(registry, MAGIC, new DamageType("magic", 0.0f));
        Registry.register(registry, WITHER, new DamageType("wither", 0.0f));
        Registry.register(registry, DRAGON_BREATH, new DamageType("dragonBreath", 0.0f));
        Registry.register(registry, DRY_OUT, new DamageType("dryout", 0.1f));
        Registry.register(registry, SWEET_BERRY_BUSH, new DamageType("sweetBerryBush", 0.1f, DamageEffects.POKING));
        Registry.register(registry, FREEZE, new DamageType("freeze", 0.0f, DamageEffects.FREEZING));
        Registry.register(registry, STALAGMITE, new DamageType("stalagmite", 0.0f));
        Registry.register(registry, FALLING_BLOCK, new DamageType("fallingBlock", 0.1f));
        Registry.register(registry, FALLING_ANVIL, new DamageType("anvil", 0.1f));
        Registry.register(registry, FALLING_STALACTITE, new DamageType("fallingStalactite", 0.1f));
        Registry.register(registry, STING, new DamageType("sting", 0.1f));
        Registry.register(registry, MOB_ATTACK, new DamageType("mob", 0.1f));
        Registry.register(registry, MOB_ATTACK_NO_AGGRO, new DamageType("mob", 0.1f));
        Registry.register(registry, PLAYER_ATTACK, new DamageType("player", 0.1f));
        Registry.register(registry, ARROW, new DamageType("arrow", 0.1f));
        Registry.register(registry, TRIDENT, new DamageType("trident", 0.1f));
        Registry.register(registry, MOB_PROJECTILE, new DamageType("mob", 0.1f));
        Registry.register(registry, FIREWORKS, new DamageType("fireworks", 0.1f));
        Registry.register(registry, FIREBALL, new DamageType("fireball", 0.1f, DamageEffects.BURNING));
        Registry.register(registry, UNATTRIBUTED_FIREBALL, new DamageType("onFire", 0.1f, DamageEffects.BURNING));
        Registry.register(registry, WITHER_SKULL, new DamageType("witherSkull", 0.1f));
        Registry.register(registry, THROWN, new DamageType("thrown", 0.1f));
        Registry.register(registry, INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0f));
        Registry.register(registry, THORNS, new DamageType("thorns", 0.1f, DamageEffects.THORNS));
        Registry.register(registry, EXPLOSION, new DamageType("explosion", DamageScaling.ALWAYS, 0.1f));
        Registry.register(registry, PLAYER_EXPLOSION, new DamageType("explosion.player", DamageScaling.ALWAYS, 0.1f));
        Registry.register(registry, SONIC_BOOM, new DamageType("sonic_boom", DamageScaling.ALWAYS, 0.0f));
        // Vanilla gives this type INTENTIONAL_GAME_DESIGN for its death message; here it falls
        // back to DEFAULT.
        Registry.register(registry, BAD_RESPAWN_POINT, new DamageType("badRespawnPoint", DamageScaling.ALWAYS, 0.1f));
        Registry.register(registry, OUTSIDE_BORDER, new DamageType("outsideBorder", 0.0f));
        Registry.register(registry, GENERIC_KILL, new DamageType("genericKill", 0.0f));
        Map<TagKey<DamageType>, List<Holder<DamageType>>> tags = new HashMap<>();
        registry.getTagNames().forEach(name -> registry.getTag(name)
                .ifPresent(set -> tags.put(name, new ArrayList<>(set.stream().toList()))));
        // These tag memberships are fixed in code, while the game reads damage type tags from data
        // pack files.
        tag(registry, tags, "is_fire", IN_FIRE, ON_FIRE, LAVA, HOT_FLOOR, UNATTRIBUTED_FIREBALL, FIREBALL);
        tag(registry, tags, "is_projectile", ARROW, TRIDENT, MOB_PROJECTILE, UNATTRIBUTED_FIREBALL, FIREBALL, WITHER_SKULL, THROWN);
        tag(registry, tags, "is_explosion", FIREWORKS, EXPLOSION, PLAYER_EXPLOSION, BAD_RESPAWN_POINT);
        tag(registry, tags, "is_fall", FALL, STALAGMITE);
        tag(registry, tags, "is_drowning", DROWN);
        tag(registry, tags, "is_freezing", FREEZE);
        tag(registry, tags, "is_lightning", LIGHTNING_BOLT);
        tag(registry, tags, "witch_resistant_to", MAGIC, INDIRECT_MAGIC, SONIC_BOOM, THORNS);
        tag(registry, tags, "bypasses_invulnerability", FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag(registry, tags, "bypasses_armor", ON_FIRE, IN_WALL, CRAMMING, DROWN, FLY_INTO_WALL, GENERIC, WITHER, DRAGON_BREATH, STARVE, FALL, FREEZE, STALAGMITE, MAGIC, INDIRECT_MAGIC, FELL_OUT_OF_WORLD, GENERIC_KILL, SONIC_BOOM, OUTSIDE_BORDER);
        tag(registry, tags, "bypasses_shield", ON_FIRE, IN_WALL, CRAMMING, DROWN, FLY_INTO_WALL, GENERIC, WITHER, DRAGON_BREATH, STARVE, FALL, FREEZE, STALAGMITE, MAGIC, INDIRECT_MAGIC, FELL_OUT_OF_WORLD, GENERIC_KILL, SONIC_BOOM, OUTSIDE_BORDER, FALLING_ANVIL, FALLING_STALACTITE);
        tag(registry, tags, "bypasses_effects", STARVE);
        tag(registry, tags, "bypasses_resistance", FELL_OUT_OF_WORLD, GENERIC_KILL);
        tag(registry, tags, "bypasses_enchantments", SONIC_BOOM);
        tag(registry, tags, "damages_helmet", FALLING_ANVIL, FALLING_BLOCK, FALLING_STALACTITE);
        tag(registry, tags, "no_impact", DROWN);
        tag(registry, tags, "always_most_significant_fall", FELL_OUT_OF_WORLD);
        tag(registry, tags, "always_triggers_silverfish", MAGIC);
        tag(registry, tags, "avoids_guardian_thorns", MAGIC, THORNS, EXPLOSION);
        tag(registry, tags, "burns_armor_stands", ON_FIRE);
        tag(registry, tags, "ignites_armor_stands", IN_FIRE);
        tag(registry, tags, "no_anger", MOB_ATTACK_NO_AGGRO);
        tag(registry, tags, "always_hurts_ender_dragons", EXPLOSION, PLAYER_EXPLOSION, BAD_RESPAWN_POINT, FIREWORKS);
        registry.bindTags(tags);
    }

    @SafeVarargs
    private static void tag(Registry<DamageType> registry, Map<TagKey<DamageType>, List<Holder<DamageType>>> tags, String name, ResourceKey<DamageType>... members) {
        // Keys with no holder in the registry are passed over without error, and a holder already
        // in the list is not added a second time.
        List<Holder<DamageType>> list = tags.computeIfAbsent(TagKey.create(Registries.DAMAGE_TYPE, new ResourceLocation(name)), k -> new ArrayList<>());
        for (ResourceKey<DamageType> key : members) registry.getHolder(key).ifPresent(holder -> {
            if (!list.contains(holder)) list.add(holder);
        });
    }

    /** The stand-in's registry of vanilla damage types, used when a level has none of its own. */
    static Registry<DamageType> builtInRegistry() {
        return BuiltIn.REGISTRY;
    }

    /**
     * Has no vanilla counterpart: the nested holder class builds and bootstraps a stable
     * MappedRegistry only on the first call to builtInRegistry, so loading the keys alone
     * registers nothing.
     */
    final class BuiltIn {
        private static final Registry<DamageType> REGISTRY = create();

        private BuiltIn() {
        }

        private static Registry<DamageType> create() {
            MappedRegistry<DamageType> registry = new MappedRegistry<>(Registries.DAMAGE_TYPE, Lifecycle.stable());
            bootstrap(registry);
            return registry;
        }
    }
}
