// Stand-in for the host (Minecraft 1.20.1 / Forge 47): the kinds of items an enchantment can go on.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public enum EnchantmentCategory {
    ARMOR(item -> item instanceof ArmorItem),
    ARMOR_FEET(item -> item instanceof ArmorItem armor && armor.getEquipmentSlot() == EquipmentSlot.FEET),
    ARMOR_LEGS(item -> item instanceof ArmorItem armor && armor.getEquipmentSlot() == EquipmentSlot.LEGS),
    ARMOR_CHEST(item -> item instanceof ArmorItem armor && armor.getEquipmentSlot() == EquipmentSlot.CHEST),
    ARMOR_HEAD(item -> item instanceof ArmorItem armor && armor.getEquipmentSlot() == EquipmentSlot.HEAD),
    WEAPON(item -> item instanceof SwordItem),
    DIGGER(item -> item instanceof DiggerItem),
    /**
     * This category matches nothing here, while the game's version accepts fishing rods.
     */
    FISHING_ROD(item -> false),
    TRIDENT(item -> item instanceof TridentItem),
    BREAKABLE(item -> item.canBeDepleted()),
    BOW(item -> item instanceof BowItem),
    WEARABLE(item -> item instanceof ArmorItem || item instanceof ShieldItem),
    CROSSBOW(item -> item instanceof CrossbowItem),
    /**
     * This is narrower than the game's version, which also accepts items and blocks marked
     * vanishable, such as a compass.
     */
    VANISHABLE(item -> item.canBeDepleted() || item instanceof ArmorItem);

    private final Predicate<Item> delegate;

    EnchantmentCategory(Predicate<Item> delegate) {
        this.delegate = delegate;
    }

    public boolean canEnchant(Item item) {
        return delegate.test(item);
    }

}
