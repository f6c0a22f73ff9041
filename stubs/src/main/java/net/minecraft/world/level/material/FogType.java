// Stand-in for the host (Minecraft 1.20.1): the kind of fog the camera is in.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}
