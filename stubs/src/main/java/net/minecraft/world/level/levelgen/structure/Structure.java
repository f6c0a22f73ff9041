// Stand-in for the host (Minecraft 1.20.1): a world-generation structure type (registry value only).
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
    protected Structure() {
    }
}
