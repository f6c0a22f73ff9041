// Stand-in for the host (Minecraft 1.20.1): an effect applied to an entity (effect, duration, amplifier, flags).
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Keeps vanilla's duration, amplifier and display flags but has no hidden effect, the weaker
 * longer-lasting instance vanilla keeps underneath a stronger one.
 */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this.effect = other.effect;
        setDetailsFrom(other);
    }

    void setDetailsFrom(MobEffectInstance other) {
        this.duration = other.duration;
        this.amplifier = other.amplifier;
        this.ambient = other.ambient;
        this.visible = other.visible;
        this.showIcon = other.showIcon;
    }

    /** Merges a newer instance of the same effect into this one, like vanilla; true if anything changed. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (isShorterDurationThan(other) && other.amplifier == amplifier) {
            duration = other.duration;
            changed = true;
        }
        if ((!other.ambient && ambient) || changed) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    public MobEffect getEffect() {
        return effect;
    }

    public MobEffect m_19544_() {
        return getEffect();
    }

    public int getDuration() {
        return duration;
    }

    public int m_19557_() {
        return getDuration();
    }

    public int getAmplifier() {
        return amplifier;
    }

    public int m_19564_() {
        return getAmplifier();
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean m_19571_() {
        return isAmbient();
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean m_19572_() {
        return isVisible();
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean m_19575_() {
        return showIcon();
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    /** Counts the duration down by one tick; true while time remains. */
    public boolean tick(LivingEntity entity, Runnable onExpire) {
        // Unlike vanilla, the entity and onExpire are ignored: no effect is applied on any tick
        // and the callback never runs.
        if (isInfiniteDuration()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    public String getDescriptionId() {
        return effect.getDescriptionId();
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putInt("Id", MobEffect.getId(effect));
        tag.putByte("Amplifier", (byte) amplifier);
        tag.putInt("Duration", duration);
        tag.putBoolean("Ambient", ambient);
        tag.putBoolean("ShowParticles", visible);
        tag.putBoolean("ShowIcon", showIcon);
        return tag;
    }

    public static MobEffectInstance load(CompoundTag tag) {
        MobEffect effect = MobEffect.byId(tag.getInt("Id"));
        if (effect == null) return null;
        boolean visible = !tag.contains("ShowParticles") || tag.getBoolean("ShowParticles");
        boolean showIcon = tag.contains("ShowIcon") ? tag.getBoolean("ShowIcon") : visible;
        return new MobEffectInstance(effect, tag.getInt("Duration"), Math.max(0, tag.getByte("Amplifier")), tag.getBoolean("Ambient"), visible, showIcon);
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        // Vanilla also orders by ambient flag, infinite duration and effect colour; this stub
        // compares durations only, longest first, so an infinite one (-1) sorts last.
        return Integer.compare(other.duration, duration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof MobEffectInstance other && duration == other.duration && amplifier == other.amplifier
                && ambient == other.ambient && effect.equals(other.effect);
    }

    @Override
    public int hashCode() {
        int h = effect.hashCode();
        h = 31 * h + duration;
        h = 31 * h + amplifier;
        return 31 * h + (ambient ? 1 : 0);
    }

    @Override
    public String toString() {
        String s = amplifier > 0 ? getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration : getDescriptionId() + ", Duration: " + duration;
        return s;
    }
}
