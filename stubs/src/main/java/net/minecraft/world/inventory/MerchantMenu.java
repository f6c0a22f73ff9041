// Stand-in for the host (Minecraft 1.20.1): the trading menu (two payment slots, a result slot, the player's slots).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final SimpleContainer tradeContainer = new SimpleContainer(3);
    private int merchantLevel;

    public MerchantMenu(int containerId, Inventory playerInventory) {
        // Passes no trader, which leaves the offers empty and lets any player count as valid. The
        // game builds a client-side merchant for the player instead.
        this(containerId, playerInventory, null);
    }

    public MerchantMenu(int containerId, Inventory playerInventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new Slot(tradeContainer, 2, 220, 37));
        addPlayerSlots(playerInventory, 108, 84);
    }

    public MerchantOffers getOffers() {
        return trader == null ? new MerchantOffers() : trader.getOffers();
    }

    @Override
    public boolean stillValid(Player player) {
        return trader == null || trader.getTradingPlayer() == player;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (trader != null) trader.setTradingPlayer(null);
    }
}
