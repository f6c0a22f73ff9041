// Stand-in for the host (Minecraft 1.20.1 / Forge 47): the attribute defaults of each living entity type,
// vanilla ones plus those mods give through Forge's EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_SUPPLIERS = new HashMap<>();
    private static AttributeSupplier fallback;

    static {
        // Only these types are listed; vanilla's map covers every vanilla living type, so here any
        // other type, such as a skeleton, falls through to the Forge map or the fallback.
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
        SUPPLIERS.put(EntityType.ZOMBIFIED_PIGLIN, ZombifiedPiglin.createAttributes().build());
        SUPPLIERS.put(EntityType.CREEPER, Creeper.createAttributes().build());
        SUPPLIERS.put(EntityType.WITCH, Witch.createAttributes().build());
        SUPPLIERS.put(EntityType.WITHER_SKELETON, WitherSkeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.GHAST, Ghast.createAttributes().build());
        SUPPLIERS.put(EntityType.HOGLIN, Hoglin.createAttributes().build());
        SUPPLIERS.put(EntityType.WARDEN, Warden.createAttributes().build());
        SUPPLIERS.put(EntityType.ENDER_DRAGON, EnderDragon.createAttributes().build());
        SUPPLIERS.put(EntityType.WITHER, WitherBoss.createAttributes().build());
        SUPPLIERS.put(EntityType.CHICKEN, Chicken.createAttributes().build());
        SUPPLIERS.put(EntityType.COW, Cow.createAttributes().build());
        SUPPLIERS.put(EntityType.PIG, Pig.createAttributes().build());
        SUPPLIERS.put(EntityType.SHEEP, Sheep.createAttributes().build());
        SUPPLIERS.put(EntityType.POLAR_BEAR, PolarBear.createAttributes().build());
        SUPPLIERS.put(EntityType.WOLF, Wolf.createAttributes().build());
        SUPPLIERS.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        SUPPLIERS.put(EntityType.WANDERING_TRADER, Mob.createMobAttributes().build());
        SUPPLIERS.put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
    }

    /**
     * The supplier of the type: vanilla first, then the Forge-given ones; a type with none gets the
     * basic monster attributes instead of failing.
     */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) supplier = FORGE_SUPPLIERS.get(type);
        // The fallback is this stub's own; the host gives null for a type with no supplier.
        if (supplier == null) {
            if (fallback == null) fallback = Monster.createMonsterAttributes().build();
            supplier = fallback;
        }
        return supplier;
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type) || FORGE_SUPPLIERS.containsKey(type);
    }

    /**
     * Forge: the live map of mod-given suppliers. Whoever posts EntityAttributeCreationEvent passes this
     * map to it, so that what listeners put there is used by new entities.
     */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> forgeSuppliers() {
        return FORGE_SUPPLIERS;
    }

    /**
     * Empty here; the host reports each entity type outside the MISC category that has no
     * supplier.
     */
    public static void validate() {
    }
}
