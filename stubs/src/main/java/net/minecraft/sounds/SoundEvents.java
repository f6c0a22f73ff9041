// Stand-in for the host (Minecraft 1.20.1): the vanilla sounds the mod plays, registered in BuiltInRegistries.SOUND_EVENT.
// Sounds named only by an SRG id whose vanilla name could not be told carry a "standin.sound.<srg>" id.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers each sound declared here in BuiltInRegistries.SOUND_EVENT as a variable-range event
 * when the class loads, and each f_ field holds the same object as the named field beside it.
 * Unlike the game, which registers every vanilla sound, this stub registers only these, so a
 * lookup by any other vanilla sound id finds nothing.
 */
public final class SoundEvents {
    public static final SoundEvent ANVIL_LAND = register("block.anvil.land");
    public static final SoundEvent f_11668_ = ANVIL_LAND;
    public static final SoundEvent ARMOR_EQUIP_DIAMOND = register("item.armor.equip_diamond");
    public static final SoundEvent f_11673_ = ARMOR_EQUIP_DIAMOND;
    public static final SoundEvent BLAZE_SHOOT = register("entity.blaze.shoot");
    public static final SoundEvent f_11705_ = BLAZE_SHOOT;
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate");
    public static final SoundEvent f_11736_ = BEACON_ACTIVATE;
    public static final SoundEvent BEACON_AMBIENT = register("block.beacon.ambient");
    public static final SoundEvent f_11737_ = BEACON_AMBIENT;
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
    public static final SoundEvent f_11738_ = BEACON_DEACTIVATE;
    public static final SoundEvent BEACON_POWER_SELECT = register("block.beacon.power_select");
    public static final SoundEvent f_11739_ = BEACON_POWER_SELECT;
    /**
     * This id differs from the one the game gives this field, so a lookup by the vanilla id does
     * not reach this event; every standin field below behaves the same way.
     */
    public static final SoundEvent f_11772_ = register("standin.sound.f_11772");
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");
    public static final SoundEvent f_11852_ = ENDERMAN_TELEPORT;
    public static final SoundEvent f_11860_ = register("standin.sound.f_11860");
    public static final SoundEvent f_11867_ = register("standin.sound.f_11867");
    public static final SoundEvent EXPERIENCE_BOTTLE_THROW = register("entity.experience_bottle.throw");
    public static final SoundEvent f_11870_ = EXPERIENCE_BOTTLE_THROW;
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent f_11871_ = EXPERIENCE_ORB_PICKUP;
    public static final SoundEvent FIRECHARGE_USE = register("item.firecharge.use");
    public static final SoundEvent f_11874_ = FIRECHARGE_USE;
    public static final SoundEvent f_11887_ = register("standin.sound.f_11887");
    public static final SoundEvent f_11891_ = register("standin.sound.f_11891");
    public static final SoundEvent f_11897_ = register("standin.sound.f_11897");
    public static final SoundEvent f_11911_ = register("standin.sound.f_11911");
    public static final SoundEvent GENERIC_EXPLODE = register("entity.generic.explode");
    public static final SoundEvent f_11913_ = GENERIC_EXPLODE;
    public static final SoundEvent f_11915_ = register("standin.sound.f_11915");
    public static final SoundEvent f_11937_ = register("standin.sound.f_11937");
    public static final SoundEvent f_11983_ = register("standin.sound.f_11983");
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final SoundEvent f_12019_ = ITEM_PICKUP;
    public static final SoundEvent f_12049_ = register("standin.sound.f_12049");
    public static final SoundEvent f_12057_ = register("standin.sound.f_12057");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent f_12275_ = PLAYER_LEVELUP;
    public static final SoundEvent POLAR_BEAR_AMBIENT = register("entity.polar_bear.ambient");
    public static final SoundEvent f_12280_ = POLAR_BEAR_AMBIENT;
    public static final SoundEvent POLAR_BEAR_DEATH = register("entity.polar_bear.death");
    public static final SoundEvent f_12282_ = POLAR_BEAR_DEATH;
    public static final SoundEvent POLAR_BEAR_HURT = register("entity.polar_bear.hurt");
    public static final SoundEvent f_12283_ = POLAR_BEAR_HURT;
    public static final SoundEvent POLAR_BEAR_WARNING = register("entity.polar_bear.warning");
    public static final SoundEvent f_12285_ = POLAR_BEAR_WARNING;
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("entity.player.attack.crit");
    public static final SoundEvent f_12313_ = PLAYER_ATTACK_CRIT;
    public static final SoundEvent PLAYER_ATTACK_NODAMAGE = register("entity.player.attack.nodamage");
    public static final SoundEvent f_12315_ = PLAYER_ATTACK_NODAMAGE;
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("entity.player.attack.strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep");
    public static final SoundEvent f_12317_ = PLAYER_ATTACK_SWEEP;
    public static final SoundEvent f_12346_ = register("standin.sound.f_12346");
    public static final SoundEvent f_12347_ = register("standin.sound.f_12347");
    public static final SoundEvent f_12357_ = register("standin.sound.f_12357");
    public static final SoundEvent f_12360_ = register("standin.sound.f_12360");
    public static final SoundEvent f_12362_ = register("standin.sound.f_12362");
    public static final SoundEvent f_12363_ = register("standin.sound.f_12363");
    public static final SoundEvent f_12404_ = register("standin.sound.f_12404");
    public static final SoundEvent f_12496_ = register("standin.sound.f_12496");
    public static final SoundEvent TOTEM_USE = register("item.totem.use");
    public static final SoundEvent f_12513_ = TOTEM_USE;
    public static final SoundEvent f_12521_ = register("standin.sound.f_12521");
    public static final SoundEvent WITHER_AMBIENT = register("entity.wither.ambient");
    public static final SoundEvent f_12554_ = WITHER_AMBIENT;
    public static final SoundEvent WITHER_DEATH = register("entity.wither.death");
    public static final SoundEvent f_12556_ = WITHER_DEATH;
    public static final SoundEvent WITHER_SHOOT = register("entity.wither.shoot");
    public static final SoundEvent f_12557_ = WITHER_SHOOT;
    public static final SoundEvent WITHER_HURT = register("entity.wither.hurt");
    public static final SoundEvent f_12558_ = WITHER_HURT;
    public static final SoundEvent WITHER_SPAWN = register("entity.wither.spawn");
    public static final SoundEvent f_12563_ = WITHER_SPAWN;
    public static final SoundEvent f_12599_ = register("standin.sound.f_12599");
    public static final SoundEvent f_12600_ = register("standin.sound.f_12600");
    public static final SoundEvent f_12601_ = register("standin.sound.f_12601");
    public static final SoundEvent f_12609_ = register("standin.sound.f_12609");
    public static final SoundEvent f_12617_ = register("standin.sound.f_12617");
    public static final SoundEvent SPYGLASS_STOP_USING = register("item.spyglass.stop_using");
    public static final SoundEvent f_144231_ = SPYGLASS_STOP_USING;
    public static final SoundEvent SPYGLASS_USE = register("item.spyglass.use");
    public static final SoundEvent f_144232_ = SPYGLASS_USE;
    public static final SoundEvent f_144242_ = register("standin.sound.f_144242");
    public static final SoundEvent f_144243_ = register("standin.sound.f_144243");
    public static final SoundEvent f_144245_ = register("standin.sound.f_144245");
    public static final SoundEvent GENERIC_DRINK = register("entity.generic.drink");
    public static final SoundEvent GENERIC_HURT = register("entity.generic.hurt");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation location = new ResourceLocation(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, location, SoundEvent.createVariableRangeEvent(location));
    }
}
