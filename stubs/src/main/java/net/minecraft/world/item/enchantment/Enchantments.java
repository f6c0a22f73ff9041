// Stand-in for the host (Minecraft 1.20.1): the vanilla enchantments, registered under their ids.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobType;

public class Enchantments {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private static final EquipmentSlot[] FEET_SLOT = {EquipmentSlot.FEET};
    private static final EquipmentSlot[] LEGS_SLOT = {EquipmentSlot.LEGS};
    private static final EquipmentSlot[] MAINHAND_SLOT = {EquipmentSlot.MAINHAND};
    private static final EquipmentSlot[] ALL_SLOTS = EquipmentSlot.values();

    public static final Enchantment ALL_DAMAGE_PROTECTION = register("protection", new Protection(Enchantment.Rarity.COMMON, EnchantmentCategory.ARMOR, "protection", 1, null));
    public static final Enchantment FIRE_PROTECTION = register("fire_protection", new Protection(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR, "protection", 2, DamageTypeTags.IS_FIRE));
    public static final Enchantment FALL_PROTECTION = register("feather_falling", new Protection(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR_FEET, null, 3, DamageTypeTags.IS_FALL));
    public static final Enchantment BLAST_PROTECTION = register("blast_protection", new Protection(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR, "protection", 2, DamageTypeTags.IS_EXPLOSION));
    public static final Enchantment PROJECTILE_PROTECTION = register("projectile_protection", new Protection(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR, "protection", 2, DamageTypeTags.IS_PROJECTILE));
    public static final Enchantment RESPIRATION = register("respiration", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR_HEAD, ARMOR_SLOTS, 3, null, ""));
    public static final Enchantment AQUA_AFFINITY = register("aqua_affinity", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR_HEAD, ARMOR_SLOTS, 1, null, ""));
    public static final Enchantment THORNS = register("thorns", new Vanilla(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR_CHEST, ARMOR_SLOTS, 3, null, ""));
    public static final Enchantment DEPTH_STRIDER = register("depth_strider", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR_FEET, ARMOR_SLOTS, 3, "strider", ""));
    public static final Enchantment FROST_WALKER = register("frost_walker", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR_FEET, FEET_SLOT, 2, "strider", "T"));
    public static final Enchantment BINDING_CURSE = register("binding_curse", new Vanilla(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.WEARABLE, ARMOR_SLOTS, 1, null, "TC"));
    public static final Enchantment SOUL_SPEED = register("soul_speed", new Vanilla(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR_FEET, FEET_SLOT, 3, null, "TN"));
    public static final Enchantment SWIFT_SNEAK = register("swift_sneak", new Vanilla(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR_LEGS, LEGS_SLOT, 3, null, "TN"));
    /**
     * Sharpness, smite and bane of arthropods fit only swords here, through WEAPON, while the game
     * also lets them go on axes.
     */
    public static final Enchantment SHARPNESS = register("sharpness", new Vanilla(Enchantment.Rarity.COMMON, EnchantmentCategory.WEAPON, MAINHAND_SLOT, 5, "damage", "S") {
        @Override
        public float m_7335_(int level, MobType mobType) {
            return 1.0F + (float) Math.max(0, level - 1) * 0.5F;
        }
    });
    /**
     * Smite gives no damage bonus here, unlike the game's 2.5 per level against undead mobs.
     */
    public static final Enchantment SMITE = register("smite", new Vanilla(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, MAINHAND_SLOT, 5, "damage", ""));
    /**
     * Bane of arthropods gives no damage bonus here, unlike the game's 2.5 per level against
     * arthropods.
     */
    public static final Enchantment BANE_OF_ARTHROPODS = register("bane_of_arthropods", new Vanilla(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, MAINHAND_SLOT, 5, "damage", ""));
    public static final Enchantment KNOCKBACK = register("knockback", new Vanilla(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, MAINHAND_SLOT, 2, null, ""));
    public static final Enchantment FIRE_ASPECT = register("fire_aspect", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, MAINHAND_SLOT, 2, null, ""));
    public static final Enchantment MOB_LOOTING = register("looting", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, MAINHAND_SLOT, 3, null, ""));
    public static final Enchantment SWEEPING_EDGE = register("sweeping", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, MAINHAND_SLOT, 3, null, ""));
    /**
     * Efficiency fits only digger items here, while the game also lets it go on shears.
     */
    public static final Enchantment BLOCK_EFFICIENCY = register("efficiency", new Vanilla(Enchantment.Rarity.COMMON, EnchantmentCategory.DIGGER, MAINHAND_SLOT, 5, null, ""));
    public static final Enchantment SILK_TOUCH = register("silk_touch", new Vanilla(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.DIGGER, MAINHAND_SLOT, 1, "loot", ""));
    public static final Enchantment UNBREAKING = register("unbreaking", new Vanilla(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.BREAKABLE, MAINHAND_SLOT, 3, null, ""));
    public static final Enchantment BLOCK_FORTUNE = register("fortune", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.DIGGER, MAINHAND_SLOT, 3, "loot", ""));
    public static final Enchantment POWER_ARROWS = register("power", new Vanilla(Enchantment.Rarity.COMMON, EnchantmentCategory.BOW, MAINHAND_SLOT, 5, null, ""));
    public static final Enchantment PUNCH_ARROWS = register("punch", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.BOW, MAINHAND_SLOT, 2, null, ""));
    public static final Enchantment FLAMING_ARROWS = register("flame", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.BOW, MAINHAND_SLOT, 1, null, ""));
    public static final Enchantment INFINITY_ARROWS = register("infinity", new Vanilla(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BOW, MAINHAND_SLOT, 1, "infinite", ""));
    public static final Enchantment FISHING_LUCK = register("luck_of_the_sea", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.FISHING_ROD, MAINHAND_SLOT, 3, null, ""));
    public static final Enchantment FISHING_SPEED = register("lure", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.FISHING_ROD, MAINHAND_SLOT, 3, null, ""));
    public static final Enchantment LOYALTY = register("loyalty", new Vanilla(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.TRIDENT, MAINHAND_SLOT, 3, null, ""));
    /**
     * Impaling gives no damage bonus here, unlike the game's 2.5 per level against water mobs.
     */
    public static final Enchantment IMPALING = register("impaling", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.TRIDENT, MAINHAND_SLOT, 5, null, ""));
    /**
     * With no group, riptide accepts loyalty and channeling here, while the game refuses both
     * alongside riptide.
     */
    public static final Enchantment RIPTIDE = register("riptide", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.TRIDENT, MAINHAND_SLOT, 3, null, ""));
    public static final Enchantment CHANNELING = register("channeling", new Vanilla(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.TRIDENT, MAINHAND_SLOT, 1, null, ""));
    public static final Enchantment MULTISHOT = register("multishot", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.CROSSBOW, MAINHAND_SLOT, 1, "multishot", ""));
    public static final Enchantment QUICK_CHARGE = register("quick_charge", new Vanilla(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.CROSSBOW, MAINHAND_SLOT, 3, null, ""));
    public static final Enchantment PIERCING = register("piercing", new Vanilla(Enchantment.Rarity.COMMON, EnchantmentCategory.CROSSBOW, MAINHAND_SLOT, 4, "multishot", ""));
    public static final Enchantment MENDING = register("mending", new Vanilla(Enchantment.Rarity.RARE, EnchantmentCategory.BREAKABLE, ALL_SLOTS, 1, "infinite", "T"));
    public static final Enchantment VANISHING_CURSE = register("vanishing_curse", new Vanilla(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.VANISHABLE, ALL_SLOTS, 1, null, "TC"));

    // SRG spellings of the enchantments the mod names.
    public static final Enchantment f_44965_ = ALL_DAMAGE_PROTECTION;
    public static final Enchantment f_44966_ = FIRE_PROTECTION;
    public static final Enchantment f_44968_ = BLAST_PROTECTION;
    public static final Enchantment f_44969_ = PROJECTILE_PROTECTION;
    public static final Enchantment f_44977_ = SHARPNESS;
    public static final Enchantment f_44981_ = FIRE_ASPECT;
    public static final Enchantment f_44982_ = MOB_LOOTING;
    public static final Enchantment f_44983_ = SWEEPING_EDGE;
    public static final Enchantment f_44984_ = BLOCK_EFFICIENCY;
    public static final Enchantment f_44985_ = SILK_TOUCH;
    public static final Enchantment f_44986_ = UNBREAKING;
    public static final Enchantment f_44987_ = BLOCK_FORTUNE;
    public static final Enchantment f_44988_ = POWER_ARROWS;
    public static final Enchantment f_44989_ = PUNCH_ARROWS;
    public static final Enchantment f_44957_ = RIPTIDE;
    public static final Enchantment f_44958_ = CHANNELING;
    public static final Enchantment f_44962_ = MENDING;

    private Enchantments() {
    }

    private static Enchantment register(String id, Enchantment enchantment) {
        return Registry.register(BuiltInRegistries.ENCHANTMENT, id, enchantment);
    }

    /**
     * A vanilla enchantment: its maximum level, flags (T treasure, C curse, N not tradeable or
     * discoverable) and an exclusivity group (enchantments of one group refuse each other).
     */
    private static class Vanilla extends Enchantment {
        private final int maxLevel;
        private final String group;
        private final String flags;

        /**
         * Every enchantment here takes its enchanting costs from Enchantment: 1 + level * 10, and
         * that value plus 5. The game instead sets costs for each enchantment; here level 3 always
         * costs 31 to 36.
         */
        Vanilla(Enchantment.Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots, int maxLevel, String group, String flags) {
            super(rarity, category, slots);
            this.maxLevel = maxLevel;
            this.group = group;
            this.flags = flags;
        }

        @Override
        public int m_6586_() {
            return maxLevel;
        }

        @Override
        public boolean m_5975_(Enchantment other) {
            if (group != null && other instanceof Vanilla vanilla && group.equals(vanilla.group)) return false;
            return super.m_5975_(other);
        }

        @Override
        public boolean m_6589_() {
            return flags.contains("T");
        }

        @Override
        public boolean m_6591_() {
            return flags.contains("C");
        }

        @Override
        public boolean m_6594_() {
            return !flags.contains("N");
        }

        @Override
        public boolean m_6592_() {
            return !flags.contains("N");
        }
    }

    /**
     * A protection enchantment of the armour: level times perLevel against damage with the tag (any
     * damage when it is null), nothing against damage that bypasses invulnerability.
     */
    private static final class Protection extends Vanilla {
        private final int perLevel;
        private final TagKey<DamageType> against;

        Protection(Enchantment.Rarity rarity, EnchantmentCategory category, String group, int perLevel, TagKey<DamageType> against) {
            super(rarity, category, ARMOR_SLOTS, 4, group, "");
            this.perLevel = perLevel;
            this.against = against;
        }

        @Override
        public int getDamageProtection(int level, DamageSource source) {
            if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return 0;
            return against == null || source.is(against) ? level * perLevel : 0;
        }
    }
}
