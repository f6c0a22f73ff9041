// Stand-in for the host (Minecraft 1.20.1): a y coordinate given as absolute, above the bottom or below the top.
package net.minecraft.world.level.levelgen;

public abstract class VerticalAnchor {
    public static final VerticalAnchor BOTTOM = aboveBottom(0);
    public static final VerticalAnchor f_158915_ = BOTTOM;
    public static final VerticalAnchor TOP = belowTop(0);

    public static VerticalAnchor absolute(int y) {
        return new Absolute(y);
    }

    public static VerticalAnchor aboveBottom(int offset) {
        return new AboveBottom(offset);
    }

    public static VerticalAnchor belowTop(int offset) {
        return new BelowTop(offset);
    }

    public static VerticalAnchor bottom() {
        return BOTTOM;
    }

    public static VerticalAnchor top() {
        return TOP;
    }

    /** The y this anchor stands for in a range of minY (inclusive) to maxY (exclusive). */
    public abstract int resolveY(int minY, int maxY);

    public static final class Absolute extends VerticalAnchor {
        private final int y;

        public Absolute(int y) {
            this.y = y;
        }

        @Override
        public int resolveY(int minY, int maxY) {
            return y;
        }

        @Override
        public String toString() {
            return y + " absolute";
        }
    }

    public static final class AboveBottom extends VerticalAnchor {
        private final int offset;

        public AboveBottom(int offset) {
            this.offset = offset;
        }

        @Override
        public int resolveY(int minY, int maxY) {
            return minY + offset;
        }

        @Override
        public String toString() {
            return offset + " above bottom";
        }
    }

    public static final class BelowTop extends VerticalAnchor {
        private final int offset;

        public BelowTop(int offset) {
            this.offset = offset;
        }

        @Override
        public int resolveY(int minY, int maxY) {
            // Vanilla resolves anchors from a WorldGenerationContext, while this stub takes maxY
            // as min gen y plus gen depth, so BelowTop(0) with minY -64 and maxY 320 gives 319.
            return maxY - 1 - offset;
        }

        @Override
        public String toString() {
            return offset + " below top";
        }
    }
}
