// Stand-in for the host (Minecraft 1.20.1): an experience orb with its value (never collected by itself).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public int f_20770_;
    private int age;
    private int count = 1;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        setYRot((float) (Math.random() * 360.0));
        this.f_20770_ = value;
    }

    public int getValue() {
        return f_20770_;
    }

    public int getAge() {
        return age;
    }

    /** The largest vanilla orb size not above the given amount. */
    public static int getExperienceValue(int amount) {
        if (amount >= 2477) return 2477;
        if (amount >= 1237) return 1237;
        if (amount >= 617) return 617;
        if (amount >= 307) return 307;
        if (amount >= 149) return 149;
        if (amount >= 73) return 73;
        if (amount >= 37) return 37;
        if (amount >= 17) return 17;
        if (amount >= 7) return 7;
        return amount >= 3 ? 3 : 1;
    }

    public static int m_20782_(int amount) {
        return getExperienceValue(amount);
    }

    /** Splits the amount into orbs at the position and adds them to the level. */
    public static void award(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 pos, int amount) {
        while (amount > 0) {
            int part = getExperienceValue(amount);
            amount -= part;
            // Each part always becomes a new orb here, whereas the game first tries to merge it
            // into a nearby orb of the same value.
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, part));
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        if (age >= 6000) discard();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // The game also writes and reads a Health value, which is absent here.
        tag.putShort("Age", (short) age);
        tag.putShort("Value", (short) f_20770_);
        tag.putInt("Count", count);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        age = tag.getShort("Age");
        f_20770_ = tag.getShort("Value");
        count = Math.max(tag.getInt("Count"), 1);
    }
}
