// Stand-in for the host (Minecraft 1.20.1): Mth, the game's math helpers (trigonometry by table, clamping, interpolation).
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);
    public static final float EPSILON = 1.0E-5F;
    public static final float SQRT_OF_TWO = (float) Math.sqrt(2.0);

    private static final float[] SIN = new float[65536];

    static {
        for (int i = 0; i < SIN.length; i++) SIN[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
    }

    private Mth() {
    }

    // ---- trigonometry (65536-entry table as vanilla) ----

    public static float sin(float value) {
        return SIN[(int) (value * 10430.378F) & 65535];
    }

    public static float cos(float value) {
        return SIN[(int) (value * 10430.378F + 16384.0F) & 65535];
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static float m_14116_(float value) { return sqrt(value); }

    public static double atan2(double y, double x) {
        // Returns the exact Math.atan2 result, unlike the game, whose atan2 is a faster
        // table-based approximation, so angles here can differ slightly from the game's.
        return Math.atan2(y, x);
    }

    // ---- rounding ----

    public static int floor(float value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    public static int floor(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    public static int m_14107_(double value) { return floor(value); }

    public static long lfloor(double value) {
        long l = (long) value;
        return value < l ? l - 1L : l;
    }

    public static int ceil(float value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }

    public static int ceil(double value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static float m_14154_(float value) { return abs(value); }

    public static int abs(int value) {
        return Math.abs(value);
    }

    public static float frac(float value) {
        return value - floor(value);
    }

    public static double frac(double value) {
        return value - lfloor(value);
    }

    public static int sign(double value) {
        if (value == 0.0) return 0;
        return value > 0.0 ? 1 : -1;
    }

    public static float square(float value) {
        return value * value;
    }

    public static double square(double value) {
        return value * value;
    }

    public static int square(int value) {
        return value * value;
    }

    public static int positiveModulo(int a, int b) {
        return Math.floorMod(a, b);
    }

    public static float positiveModulo(float a, float b) {
        return (a % b + b) % b;
    }

    public static double positiveModulo(double a, double b) {
        return (a % b + b) % b;
    }

    public static boolean equal(float a, float b) {
        return Math.abs(b - a) < EPSILON;
    }

    public static boolean equal(double a, double b) {
        return Math.abs(b - a) < EPSILON;
    }

    // ---- clamping ----

    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14045_(int value, int min, int max) { return clamp(value, min, max); }

    public static long clamp(long value, long min, long max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14036_(float value, float min, float max) { return clamp(value, min, max); }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double m_14008_(double value, double min, double max) { return clamp(value, min, max); }

    public static double clampedLerp(double from, double to, double t) {
        if (t < 0.0) return from;
        return t > 1.0 ? to : lerp(t, from, to);
    }

    public static float clampedLerp(float from, float to, float t) {
        if (t < 0.0F) return from;
        return t > 1.0F ? to : lerp(t, from, to);
    }

    // ---- angles ----

    /** Wraps an angle in degrees into [-180, 180). */
    public static int wrapDegrees(int angle) {
        int i = angle % 360;
        if (i >= 180) i -= 360;
        if (i < -180) i += 360;
        return i;
    }

    public static float wrapDegrees(float angle) {
        float f = angle % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static float m_14177_(float angle) { return wrapDegrees(angle); }

    public static double wrapDegrees(double angle) {
        double d = angle % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static float approach(float from, float to, float step) {
        step = abs(step);
        return from < to ? clamp(from + step, from, to) : clamp(from - step, to, from);
    }

    /** Interpolates between two angles in degrees along the shorter way. */
    public static float rotLerp(float t, float from, float to) {
        return from + t * wrapDegrees(to - from);
    }

    public static float m_14189_(float t, float from, float to) { return rotLerp(t, from, to); }

    public static float triangleWave(float value, float period) {
        return (Math.abs(value % period - period * 0.5F) - period * 0.25F) / (period * 0.25F);
    }

    public static float m_14156_(float value, float period) { return triangleWave(value, period); }

    // ---- interpolation ----

    public static float lerp(float t, float from, float to) {
        return from + t * (to - from);
    }

    public static float m_14179_(float t, float from, float to) { return lerp(t, from, to); }

    public static double lerp(double t, double from, double to) {
        return from + t * (to - from);
    }

    public static double m_14139_(double t, double from, double to) { return lerp(t, from, to); }

    public static double inverseLerp(double value, double from, double to) {
        return (value - from) / (to - from);
    }

    public static float inverseLerp(float value, float from, float to) {
        return (value - from) / (to - from);
    }

    public static double map(double value, double fromMin, double fromMax, double toMin, double toMax) {
        return lerp(inverseLerp(value, fromMin, fromMax), toMin, toMax);
    }

    public static float map(float value, float fromMin, float fromMax, float toMin, float toMax) {
        return lerp(inverseLerp(value, fromMin, fromMax), toMin, toMax);
    }

    public static double smoothstep(double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    // ---- random helpers ----

    /** A random int in [min, max] (inclusive). */
    public static int nextInt(RandomSource random, int min, int max) {
        return min >= max ? min : random.nextInt(max - min + 1) + min;
    }

    public static int m_216271_(RandomSource random, int min, int max) { return nextInt(random, min, max); }

    public static float nextFloat(RandomSource random, float min, float max) {
        return min >= max ? min : random.nextFloat() * (max - min) + min;
    }

    public static double nextDouble(RandomSource random, double min, double max) {
        return min >= max ? min : random.nextDouble() * (max - min) + min;
    }

    public static int randomBetweenInclusive(RandomSource random, int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    public static float randomBetween(RandomSource random, float min, float max) {
        return random.nextFloat() * (max - min) + min;
    }

    // ---- colours ----

    public static int color(float r, float g, float b) {
        return color(floor(r * 255.0F), floor(g * 255.0F), floor(b * 255.0F));
    }

    public static int color(int r, int g, int b) {
        return (r << 8) + g << 8 | b;
    }

    public static long getSeed(int x, int y, int z) {
        long l = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }
}
