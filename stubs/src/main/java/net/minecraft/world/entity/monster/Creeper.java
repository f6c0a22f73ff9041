// Stand-in for the host (Minecraft 1.20.1): a creeper (swell state kept; it never explodes by itself).
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    /**
     * Nothing here moves swellDir or swell, so the creeper never swells; the game's tick grows
     * swell toward maxSwell and explodes there.
     */
    private int swellDir = -1;
    private int swell;
    private int maxSwell = 30;
    private int explosionRadius = 3;
    private boolean ignited;
    private boolean powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    public int getSwellDir() {
        return swellDir;
    }

    public int m_32310_() {
        return getSwellDir();
    }

    public boolean isIgnited() {
        return ignited;
    }

    public boolean m_32311_() {
        return isIgnited();
    }

    public boolean isPowered() {
        return powered;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (powered) tag.putBoolean("powered", true);
        tag.putShort("Fuse", (short) maxSwell);
        tag.putByte("ExplosionRadius", (byte) explosionRadius);
        tag.putBoolean("ignited", ignited);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        powered = tag.getBoolean("powered");
        if (tag.contains("Fuse")) maxSwell = tag.getShort("Fuse");
        if (tag.contains("ExplosionRadius")) explosionRadius = tag.getByte("ExplosionRadius");
        ignited = tag.getBoolean("ignited");
    }
}
