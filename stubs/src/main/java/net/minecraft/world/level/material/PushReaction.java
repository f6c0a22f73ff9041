// Stand-in for the host (Minecraft 1.20.1): how a block reacts to being pushed by a piston.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
