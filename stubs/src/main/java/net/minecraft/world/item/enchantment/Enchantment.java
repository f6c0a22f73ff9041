// Stand-in for the host (Minecraft 1.20.1 / Forge 47): an enchantment type (levels, costs, what it fits).
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

/**
 * The mod overrides the SRG spellings (m_...), so those hold the default bodies and the Mojang
 * spellings forward to them.
 */
public class Enchantment {
    public final EquipmentSlot[] slots;
    private final Rarity rarity;
    public final EnchantmentCategory category;
    protected String descriptionId;

    public Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.category = category;
        this.slots = slots;
    }

    public static Enchantment byId(int id) {
        return BuiltInRegistries.ENCHANTMENT.byId(id);
    }

    /** The entity's items in the slots this enchantment works in (empty slots left out). */
    public Map<EquipmentSlot, ItemStack> getSlotItems(LivingEntity entity) {
        Map<EquipmentSlot, ItemStack> items = new LinkedHashMap<>();
        for (EquipmentSlot slot : slots) {
            ItemStack stack = entity.m_6844_(slot);
            if (!stack.isEmpty()) items.put(slot, stack);
        }
        return items;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public int getMinLevel() {
        return m_44702_();
    }

    public int m_44702_() {
        return 1;
    }

    public int getMaxLevel() {
        return m_6586_();
    }

    public int m_6586_() {
        return 1;
    }

    public int m_6183_(int level) {
        return 1 + level * 10;
    }

    public int m_6175_(int level) {
        return m_6183_(level) + 5;
    }

    public float getDamageBonus(int level, MobType mobType) {
        return m_7335_(level, mobType);
    }

    public float m_7335_(int level, MobType mobType) {
        return 0.0F;
    }

    /** The protection this enchantment's level gives against the damage (none by default). */
    public int getDamageProtection(int level, DamageSource source) {
        return 0;
    }

    /** Forge: the damage bonus against a mob type for the enchanted stack. */
    public float getDamageBonus(int level, MobType mobType, ItemStack enchantedItem) {
        return m_7335_(level, mobType);
    }

    public boolean m_5975_(Enchantment other) {
        return this != other;
    }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.ENCHANTMENT.getKey(this);
            descriptionId = key == null ? "enchantment.unregistered" : "enchantment." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }

    public boolean canEnchant(ItemStack stack) {
        return m_6081_(stack);
    }

    public boolean m_6081_(ItemStack stack) {
        return category.canEnchant(stack.getItem());
    }

    public boolean m_6589_() {
        return false;
    }

    public boolean isCurse() {
        return m_6591_();
    }

    public boolean m_6591_() {
        return false;
    }

    public boolean m_6594_() {
        return true;
    }

    public boolean m_6592_() {
        return true;
    }

    /** Forge: whether the enchanting table may put this enchantment on the stack. */
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return stack.canApplyAtEnchantingTable(this);
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.ENCHANTMENT.getKey(this);
        return "Enchantment{" + (key == null ? getClass().getSimpleName() : key.toString()) + "}";
    }

    public enum Rarity {
        COMMON(10),
        UNCOMMON(5),
        RARE(2),
        VERY_RARE(1);

        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }

        public int getWeight() {
            return weight;
        }
    }
}
