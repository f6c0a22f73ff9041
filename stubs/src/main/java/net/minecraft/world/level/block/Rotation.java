// Stand-in for the host (Minecraft 1.20.1): a rotation about the vertical axis in quarter turns.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

public enum Rotation implements StringRepresentable {
    NONE("none"),
    CLOCKWISE_90("clockwise_90"),
    CLOCKWISE_180("180"),
    COUNTERCLOCKWISE_90("counterclockwise_90");

    private final String id;

    Rotation(String id) {
        this.id = id;
    }

    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }

    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        return switch (this) {
            case CLOCKWISE_90 -> direction.getClockWise();
            case CLOCKWISE_180 -> direction.getOpposite();
            case COUNTERCLOCKWISE_90 -> direction.getCounterClockWise();
            default -> direction;
        };
    }

    public Direction m_55954_(Direction direction) {
        return rotate(direction);
    }

    /** Rotates a 16-step rotation value (signs, skulls). */
    public int rotate(int rotation, int positionCount) {
        return switch (this) {
            case CLOCKWISE_90 -> (rotation + positionCount / 4) % positionCount;
            case CLOCKWISE_180 -> (rotation + positionCount / 2) % positionCount;
            case COUNTERCLOCKWISE_90 -> (rotation + positionCount * 3 / 4) % positionCount;
            default -> rotation;
        };
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
