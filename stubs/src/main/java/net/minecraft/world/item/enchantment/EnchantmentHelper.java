// Stand-in for the host (Minecraft 1.20.1 / Forge 47): reads and writes the enchantment lists of item stacks.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Stacks keep their enchantments as vanilla does: a list of {id: "ns:path", lvl: short} compounds
 * under "Enchantments" ("StoredEnchantments" for enchanted books).
 */
public class EnchantmentHelper {
    private static final String TAG_ENCH_ID = "id";
    private static final String TAG_ENCH_LEVEL = "lvl";

    private EnchantmentHelper() {
    }

    public static CompoundTag storeEnchantment(ResourceLocation id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_ENCH_ID, String.valueOf(id));
        tag.putShort(TAG_ENCH_LEVEL, (short) level);
        return tag;
    }

    public static void setEnchantmentLevel(CompoundTag tag, int level) {
        tag.putShort(TAG_ENCH_LEVEL, (short) level);
    }

    public static int getEnchantmentLevel(CompoundTag tag) {
        return Math.max(0, Math.min(255, tag.getInt(TAG_ENCH_LEVEL)));
    }

    public static ResourceLocation getEnchantmentId(CompoundTag tag) {
        return ResourceLocation.tryParse(tag.getString(TAG_ENCH_ID));
    }

    public static ResourceLocation getEnchantmentId(Enchantment enchantment) {
        return BuiltInRegistries.ENCHANTMENT.getKey(enchantment);
    }

    /** The level of an enchantment in the stack's "Enchantments" list (0 when absent). */
    public static int getTagEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        if (stack.isEmpty()) return 0;
        ResourceLocation id = getEnchantmentId(enchantment);
        ListTag list = stack.getEnchantmentTags();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation entryId = getEnchantmentId(entry);
            if (entryId != null && entryId.equals(id)) return getEnchantmentLevel(entry);
        }
        return 0;
    }

    /** The level of an enchantment on a stack, as the stack's item reports it (Forge). */
    public static int getItemEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        return stack.isEmpty() ? 0 : stack.getEnchantmentLevel(enchantment);
    }

    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        return getItemEnchantmentLevel(enchantment, stack);
    }

    /** The enchantments of a stack (stored ones for enchanted books), in list order. */
    public static Map<Enchantment, Integer> getEnchantments(ItemStack stack) {
        ListTag list = stack.is(Items.ENCHANTED_BOOK) ? EnchantedBookItem.getEnchantments(stack) : stack.getEnchantmentTags();
        return deserializeEnchantments(list);
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        return getEnchantments(stack);
    }

    public static Map<Enchantment, Integer> deserializeEnchantments(ListTag list) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation id = getEnchantmentId(entry);
            Enchantment enchantment = id == null ? null : BuiltInRegistries.ENCHANTMENT.get(id);
            if (enchantment != null) map.put(enchantment, getEnchantmentLevel(entry));
        }
        return map;
    }

    /**
     * Replaces the stack's enchantments with the map (levels of 0 or less are left out); enchanted
     * books get them as stored enchantments.
     */
    public static void setEnchantments(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
            Enchantment enchantment = e.getKey();
            if (enchantment == null) continue;
            int level = e.getValue();
            list.add(storeEnchantment(getEnchantmentId(enchantment), level));
            if (stack.is(Items.ENCHANTED_BOOK)) {
                EnchantedBookItem.addEnchantment(stack, new EnchantmentInstance(enchantment, level));
            }
        }
        if (list.isEmpty()) {
            stack.removeTagKey("Enchantments");
        } else if (!stack.is(Items.ENCHANTED_BOOK)) {
            stack.addTagElement("Enchantments", list);
        }
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        setEnchantments(enchantments, stack);
    }

    /** The highest level of the enchantment among the entity's items in the enchantment's slots. */
    public static int getEnchantmentLevel(Enchantment enchantment, LivingEntity entity) {
        int best = 0;
        for (ItemStack stack : enchantment.getSlotItems(entity).values()) {
            best = Math.max(best, getItemEnchantmentLevel(enchantment, stack));
        }
        return best;
    }

    /** The protection of the stacks' enchantments against the damage, summed over every stack and enchantment. */
    public static int getDamageProtection(Iterable<ItemStack> stacks, DamageSource source) {
        int total = 0;
        for (ItemStack stack : stacks) {
            for (Map.Entry<Enchantment, Integer> e : stack.getAllEnchantments().entrySet()) {
                total += e.getKey().getDamageProtection(e.getValue(), source);
            }
        }
        return total;
    }

    /** The extra melee damage the stack's enchantments give against a mob type. */
    public static float getDamageBonus(ItemStack stack, MobType mobType) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> e : stack.getAllEnchantments().entrySet()) {
            bonus += e.getKey().getDamageBonus(e.getValue(), mobType, stack);
        }
        return bonus;
    }

    public static float m_44833_(ItemStack stack, MobType mobType) {
        return getDamageBonus(stack, mobType);
    }

    public static int getKnockbackBonus(LivingEntity entity) {
        return getEnchantmentLevel(Enchantments.KNOCKBACK, entity);
    }

    public static int m_44894_(LivingEntity entity) {
        return getKnockbackBonus(entity);
    }

    public static int getMobLooting(LivingEntity entity) {
        return getEnchantmentLevel(Enchantments.MOB_LOOTING, entity);
    }

    public static int m_44930_(LivingEntity entity) {
        return getMobLooting(entity);
    }

}
