// Stand-in for the host (Minecraft 1.20.1): the hand an entity uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
