// Stand-in for the host (Minecraft 1.20.1): whether damage grows with difficulty.
package net.minecraft.world.damagesource;

public enum DamageScaling {
    NEVER,
    WHEN_CAUSED_BY_LIVING_NON_PLAYER,
    ALWAYS
}
