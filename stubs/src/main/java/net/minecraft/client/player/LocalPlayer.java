// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.player.LocalPlayer, the player this client controls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    /** This tick's movement input (MovementInputUpdateEvent hands out the same object). */
    public final Input input = new Input();
    public final Input f_108618_ = input;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
