// Stand-in for the host (Minecraft 1.20.1): a villager-like merchant (its offers and trading player are kept).
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob implements Merchant {
    private Player tradingPlayer;
    protected MerchantOffers offers;
    private int villagerXp;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    @Override
    public void setTradingPlayer(Player player) {
        m_7189_(player);
    }

    public void m_7189_(Player player) {
        this.tradingPlayer = player;
    }

    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    public Player m_7962_() {
        return getTradingPlayer();
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    /** The offers, made by updateTrades the first time they are asked for. */
    @Override
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            m_7604_();
        }
        return offers;
    }

    public MerchantOffers m_6616_() {
        return getOffers();
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    @Override
    public void overrideXp(int xp) {
    }

    /** A completed trade: the offer's uses go up, then the trade's reward (m_8058_). */
    @Override
    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
        // The game's notifyTrade also resets the ambient sound timer and fires the trade
        // advancement trigger for a server player; neither happens here.
        m_8058_(offer);
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
    }

    @Override
    public int getVillagerXp() {
        return villagerXp;
    }

    @Override
    public boolean showProgressBar() {
        return m_8028_();
    }

    public boolean m_8028_() {
        return true;
    }

    @Override
    public boolean isClientSide() {
        return level() != null && level().isClientSide;
    }

    public void m_8058_(MerchantOffer offer) {
    }

    public void m_7604_() {
    }

    protected void updateTrades() {
        m_7604_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Reads the field instead of calling getOffers, so saving never builds trades; the game's
        // save calls getOffers and also writes the villager's inventory.
        if (offers != null && !offers.isEmpty()) tag.put("Offers", offers.createTag());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.contains("Offers")) offers = new MerchantOffers(tag.getCompound("Offers"));
    }
}
