// Stand-in for the host (Minecraft 1.20.1): the list of a merchant's offers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Offer list saved to and loaded from compounds under "Recipes".
 */
public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }

    public MerchantOffers(CompoundTag tag) {
        ListTag list = tag.getList("Recipes", 10);
        for (int i = 0; i < list.size(); i++) add(new MerchantOffer(list.getCompound(i)));
    }

    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (MerchantOffer offer : this) list.add(offer.createTag());
        tag.put("Recipes", list);
        return tag;
    }
}
