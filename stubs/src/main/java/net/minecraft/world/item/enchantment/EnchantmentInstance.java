// Stand-in for the host (Minecraft 1.20.1): an enchantment at a level.
package net.minecraft.world.item.enchantment;

/**
 * Pairs an enchantment with a level; weight follows its rarity.
 */
public class EnchantmentInstance {
    public final Enchantment enchantment;
    public final Enchantment f_44947_;
    public final int level;
    public final int f_44948_;

    public EnchantmentInstance(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.f_44947_ = enchantment;
        this.level = level;
        this.f_44948_ = level;
    }

    public int getWeight() {
        return enchantment.getRarity().getWeight();
    }
}
