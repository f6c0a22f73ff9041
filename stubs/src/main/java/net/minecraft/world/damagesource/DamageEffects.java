// Stand-in for the host (Minecraft 1.20.1): the feedback a kind of damage gives (sound family).
package net.minecraft.world.damagesource;

public enum DamageEffects {
    HURT,
    THORNS,
    DROWNING,
    BURNING,
    POKING,
    FREEZING
}
