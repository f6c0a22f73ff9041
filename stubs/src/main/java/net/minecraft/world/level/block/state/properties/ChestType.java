// Stand-in for the host (Minecraft 1.20.1): whether a chest is single or one half of a double chest.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable {
    SINGLE("single"),
    LEFT("left"),
    RIGHT("right");

    private final String name;

    ChestType(String name) {
        this.name = name;
    }

    public ChestType getOpposite() {
        return this == SINGLE ? SINGLE : this == LEFT ? RIGHT : LEFT;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
