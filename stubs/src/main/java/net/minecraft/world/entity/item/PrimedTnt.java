// Stand-in for the host (Minecraft 1.20.1): lit TNT; its fuse is kept and counted, it does not explode by itself.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private static final int DEFAULT_FUSE_TIME = 80;
    /**
     * No tick runs the fuse down here; in the game it drops each tick and the TNT explodes at
     * zero.
     */
    private int fuse = DEFAULT_FUSE_TIME;
    private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityType.TNT, level);
        setPos(x, y, z);
        this.owner = owner;
    }

    public int getFuse() {
        return fuse;
    }

    public int m_32100_() {
        return getFuse();
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    public void m_32085_(int fuse) {
        setFuse(fuse);
    }

    public LivingEntity getOwner() {
        return owner;
    }

    @Override
    public boolean m_6087_() {
        return !isRemoved();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.putShort("Fuse", (short) fuse);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        fuse = tag.getShort("Fuse");
    }
}
