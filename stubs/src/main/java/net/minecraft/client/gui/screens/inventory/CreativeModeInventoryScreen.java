// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen, the creative inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    private final Player player;

    /**
     * Minecraft's version builds its own menu; here the caller passes it.
     */
    public CreativeModeInventoryScreen(Player player, AbstractContainerMenu menu) {
        super(menu, Component.empty());
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
