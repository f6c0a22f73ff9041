// Stand-in for the host (Minecraft 1.20.1): the effects of potion items (no potion types are known).
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    public static final String TAG_CUSTOM_POTION_EFFECTS = "CustomPotionEffects";
    public static final String TAG_POTION = "Potion";

    private PotionUtils() {
    }

    /**
     * The effects of a potion stack: its "CustomPotionEffects" list. The stand-in has no potion
     * registry, so the "Potion" id adds nothing.
     */
    public static List<MobEffectInstance> getMobEffects(ItemStack stack) {
        return getAllEffects(stack.getTag());
    }

    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        return getMobEffects(stack);
    }

    public static List<MobEffectInstance> getAllEffects(CompoundTag tag) {
        List<MobEffectInstance> effects = new ArrayList<>();
        getCustomEffects(tag, effects);
        return effects;
    }

    public static List<MobEffectInstance> getCustomEffects(ItemStack stack) {
        List<MobEffectInstance> effects = new ArrayList<>();
        getCustomEffects(stack.getTag(), effects);
        return effects;
    }

    public static void getCustomEffects(CompoundTag tag, List<MobEffectInstance> out) {
        if (tag == null || !tag.contains(TAG_CUSTOM_POTION_EFFECTS, 9)) return;
        ListTag list = tag.getList(TAG_CUSTOM_POTION_EFFECTS, 10);
        for (int i = 0; i < list.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.load(list.getCompound(i));
            if (effect != null) out.add(effect);
        }
    }
}
