// Stand-in for the host (Minecraft 1.20.1): SimpleParticleType, a particle kind without parameters (it is its own options).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public String writeToString() {
        return toString();
    }
}
