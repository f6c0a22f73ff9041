// Stand-in for the host (Minecraft 1.20.1): Position, a read-only double 3D point (implemented by Vec3).
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();

    default double m_7096_() { return x(); }
    default double m_7098_() { return y(); }
    default double m_7094_() { return z(); }
}
