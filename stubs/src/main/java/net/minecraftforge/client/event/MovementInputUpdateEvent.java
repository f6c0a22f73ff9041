// Stand-in for the host (Forge 47): net.minecraftforge.client.event.MovementInputUpdateEvent, the local player's input after it was read.
package net.minecraftforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MovementInputUpdateEvent extends PlayerEvent {
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) {
        super(player);
        this.input = input;
    }

    /** The input object itself: changes made here apply to this tick. */
    public Input getInput() {
        return input;
    }
}
