// Stand-in for the host (Minecraft 1.20.1): one trade of a merchant (costs, result, uses, experience).
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private boolean rewardExp = true;
    private int specialPriceDiff;
    private int demand;
    private float priceMultiplier;
    private int xp = 1;

    public MerchantOffer(CompoundTag tag) {
        this.baseCostA = ItemStack.of(tag.getCompound("buy"));
        this.costB = ItemStack.of(tag.getCompound("buyB"));
        this.result = ItemStack.of(tag.getCompound("sell"));
        this.uses = tag.getInt("uses");
        this.maxUses = tag.contains("maxUses", 99) ? tag.getInt("maxUses") : 4;
        if (tag.contains("rewardExp", 1)) this.rewardExp = tag.getBoolean("rewardExp");
        if (tag.contains("xp", 3)) this.xp = tag.getInt("xp");
        if (tag.contains("priceMultiplier", 5)) this.priceMultiplier = tag.getFloat("priceMultiplier");
        this.specialPriceDiff = tag.getInt("specialPrice");
        this.demand = tag.getInt("demand");
    }

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, ItemStack.EMPTY, result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, costB, result, 0, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this(costA, costB, result, uses, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier, int demand) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    /** The first cost adjusted for demand and special price, within 1..max stack size. */
    public ItemStack getCostA() {
        int count = baseCostA.getCount();
        int demandDiff = Math.max(0, (int) Math.floor((float) (count * demand) * priceMultiplier));
        return baseCostA.copyWithCount(Math.max(1, Math.min(count + demandDiff + specialPriceDiff, baseCostA.getMaxStackSize())));
    }

    public ItemStack getCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public int getUses() {
        return uses;
    }

    public int m_45371_() {
        return getUses();
    }

    /** One more completed trade of this offer. */
    public void increaseUses() {
        uses++;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public int getDemand() {
        return demand;
    }

    public int getXp() {
        return xp;
    }

    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        tag.put("buy", baseCostA.save(new CompoundTag()));
        tag.put("sell", result.save(new CompoundTag()));
        tag.put("buyB", costB.save(new CompoundTag()));
        tag.putInt("uses", uses);
        tag.putInt("maxUses", maxUses);
        tag.putBoolean("rewardExp", rewardExp);
        tag.putInt("xp", xp);
        tag.putFloat("priceMultiplier", priceMultiplier);
        tag.putInt("specialPrice", specialPriceDiff);
        tag.putInt("demand", demand);
        return tag;
    }

    /** Whether the offered stacks pay for this trade (same items, enough of each). */
    public boolean satisfiedBy(ItemStack playerOfferA, ItemStack playerOfferB) {
        return isRequiredItem(playerOfferA, getCostA()) && playerOfferA.getCount() >= getCostA().getCount()
                && isRequiredItem(playerOfferB, costB) && playerOfferB.getCount() >= costB.getCount();
    }

    /**
     * Compares only the item, unlike Minecraft, which also requires the offered stack to carry the
     * cost stack's NBT tag entries; here a tagged cost is paid by any stack of the same item.
     */
    private boolean isRequiredItem(ItemStack offer, ItemStack cost) {
        if (cost.isEmpty() && offer.isEmpty()) return true;
        return ItemStack.isSameItem(offer, cost);
    }

    /** Takes the costs from the offered stacks; false when they do not pay for the trade. */
    public boolean take(ItemStack playerOfferA, ItemStack playerOfferB) {
        if (!satisfiedBy(playerOfferA, playerOfferB)) return false;
        playerOfferA.shrink(getCostA().getCount());
        if (!costB.isEmpty()) playerOfferB.shrink(costB.getCount());
        return true;
    }
}
