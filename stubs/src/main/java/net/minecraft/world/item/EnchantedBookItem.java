// Stand-in for the host (Minecraft 1.20.1): an enchanted book, its enchantments kept under "StoredEnchantments".
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * Unlike the game's enchanted book, this stub does not override appendHoverText, so no tooltip
 * lists the stored enchantments.
 */
public class EnchantedBookItem extends Item {
    public static final String TAG_STORED_ENCHANTMENTS = "StoredEnchantments";

    public EnchantedBookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return false;
    }

    public static ListTag getEnchantments(ItemStack book) {
        CompoundTag tag = book.getTag();
        return tag != null ? tag.getList(TAG_STORED_ENCHANTMENTS, 10) : new ListTag();
    }

    /** Adds the enchantment, or raises its stored level if the book already has it lower. */
    public static void addEnchantment(ItemStack book, EnchantmentInstance instance) {
        ListTag list = getEnchantments(book);
        ResourceLocation id = EnchantmentHelper.getEnchantmentId(instance.enchantment);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation entryId = EnchantmentHelper.getEnchantmentId(entry);
            if (entryId != null && entryId.equals(id)) {
                if (EnchantmentHelper.getEnchantmentLevel(entry) < instance.level) {
                    EnchantmentHelper.setEnchantmentLevel(entry, instance.level);
                }
                return;
            }
        }
        list.add(EnchantmentHelper.storeEnchantment(id, instance.level));
        book.getOrCreateTag().put(TAG_STORED_ENCHANTMENTS, list);
    }

    /** A new enchanted book carrying one enchantment. */
    public static ItemStack createForEnchantment(EnchantmentInstance instance) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        addEnchantment(book, instance);
        return book;
    }

    public static ItemStack m_41161_(EnchantmentInstance instance) {
        return createForEnchantment(instance);
    }
}
