// Stand-in for the host (Minecraft 1.20.1): climate parameters and the sampler that reads them (always neutral).
package net.minecraft.world.level.biome;

public class Climate {
    public static long quantizeCoord(float coord) {
        return (long) (coord * 10000.0F);
    }

    public static float unquantizeCoord(long coord) {
        return (float) coord / 10000.0F;
    }

    public static float m_186796_(long coord) {
        return unquantizeCoord(coord);
    }

    public static TargetPoint target(float temperature, float humidity, float continentalness, float erosion, float depth, float weirdness) {
        return new TargetPoint(quantizeCoord(temperature), quantizeCoord(humidity), quantizeCoord(continentalness),
            quantizeCoord(erosion), quantizeCoord(depth), quantizeCoord(weirdness));
    }

    public static Sampler empty() {
        return new Sampler();
    }

    /** A quantized climate point. */
    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
        public long f_187005_() {
            return continentalness;
        }
    }

    /** Samples the climate at quart coordinates; the stand-in answers a fixed inland point unless given a function. */
    public static class Sampler {
        private final PointFunction function;

        public Sampler() {
            this((x, y, z) -> target(0.0F, 0.0F, 0.3F, 0.0F, 0.0F, 0.0F));
        }

        public Sampler(PointFunction function) {
            this.function = function;
        }

        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            return function.sample(quartX, quartY, quartZ);
        }

        public TargetPoint m_183445_(int quartX, int quartY, int quartZ) {
            return sample(quartX, quartY, quartZ);
        }
    }

    @FunctionalInterface
    public interface PointFunction {
        TargetPoint sample(int quartX, int quartY, int quartZ);
    }
}
