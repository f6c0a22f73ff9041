// Stand-in for the host (Minecraft 1.20.1): a marker drawn on a map (type, position, rotation, name).
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.network.chat.Component;

/**
 * Holds one map marker's type, byte position, rotation and name; with no equals override, two
 * markers with the same values are unequal here, whereas the game's MapDecoration compares them by
 * value.
 */
public class MapDecoration {
    private final Type type;
    private final byte x;
    private final byte y;
    private final byte rot;
    private final Component name;

    public MapDecoration(Type type, byte x, byte y, byte rot, Component name) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.rot = rot;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public byte getX() {
        return x;
    }

    public byte getY() {
        return y;
    }

    public byte getRot() {
        return rot;
    }

    public Component getName() {
        return name;
    }

    public enum Type {
        PLAYER(false, true),
        FRAME(true, true),
        RED_MARKER(false, true),
        BLUE_MARKER(false, true),
        TARGET_X(true, false),
        TARGET_POINT(true, false),
        PLAYER_OFF_MAP(false, true),
        PLAYER_OFF_LIMITS(false, true),
        MANSION(true, 5393476, false),
        MONUMENT(true, 3830373, false),
        BANNER_WHITE(true, true),
        BANNER_ORANGE(true, true),
        BANNER_MAGENTA(true, true),
        BANNER_LIGHT_BLUE(true, true),
        BANNER_YELLOW(true, true),
        BANNER_LIME(true, true),
        BANNER_PINK(true, true),
        BANNER_GRAY(true, true),
        BANNER_LIGHT_GRAY(true, true),
        BANNER_CYAN(true, true),
        BANNER_PURPLE(true, true),
        BANNER_BLUE(true, true),
        BANNER_BROWN(true, true),
        BANNER_GREEN(true, true),
        BANNER_RED(true, true),
        BANNER_BLACK(true, true),
        RED_X(true, false);

        private final byte icon;
        private final boolean renderedOnFrame;
        private final int mapColor;
        private final boolean trackCount;

        Type(boolean renderedOnFrame, boolean trackCount) {
            this(renderedOnFrame, -1, trackCount);
        }

        Type(boolean renderedOnFrame, int mapColor, boolean trackCount) {
            this.icon = (byte) ordinal();
            this.renderedOnFrame = renderedOnFrame;
            this.mapColor = mapColor;
            this.trackCount = trackCount;
        }

        public byte getIcon() {
            return icon;
        }

        public boolean hasMapColor() {
            return mapColor >= 0;
        }

        public int getMapColor() {
            return mapColor;
        }

    }
}
