// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.player.Input, the local player's movement input for a tick.
package net.minecraft.client.player;

/** Fields use their SRG names (the mod's spelling). */
public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;
    public boolean f_108573_;

    public void tick(boolean slowDown, float sneakingSpeedMultiplier) {
    }

}
