// Stand-in for the host (Minecraft 1.20.1): ParticleOptions, a particle kind with its parameters (what a level spawns).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();

    default String writeToString() {
        return String.valueOf(getType());
    }
}
