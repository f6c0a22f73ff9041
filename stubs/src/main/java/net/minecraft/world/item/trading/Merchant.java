// Stand-in for the host (Minecraft 1.20.1): something a player trades with (villagers, wandering traders).
package net.minecraft.world.item.trading;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(net.minecraft.world.item.ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    boolean isClientSide();

    default boolean canRestock() {
        return false;
    }

    /** Opens the trading menu of this merchant for the player (kept as the player's open menu). */
    default void openTradingScreen(Player player, Component name, int level) {
        player.setContainerMenu(new MerchantMenu(player.getContainerMenu().containerId + 1, player.getInventory(), this));
    }

    default void m_45301_(Player player, Component name, int level) {
        openTradingScreen(player, name, level);
    }
}
