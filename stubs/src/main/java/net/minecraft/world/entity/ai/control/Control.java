// Stand-in for the host (Minecraft 1.20.1): marker of a mob's movement, look or jump control.
package net.minecraft.world.entity.ai.control;

public interface Control {
}
