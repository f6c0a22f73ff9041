// Stand-in for the host (Minecraft 1.20.1): a lightning bolt (visual flag and cause kept; it strikes nothing).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private ServerPlayer cause;
    private float damage = 5.0F;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public void m_20874_(boolean visualOnly) {
        setVisualOnly(visualOnly);
    }

    public ServerPlayer getCause() {
        return cause;
    }

    public void setCause(ServerPlayer cause) {
        this.cause = cause;
    }

    public void m_20879_(ServerPlayer cause) {
        setCause(cause);
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    /** The bolt lasts two ticks, then leaves the level. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        life--;
        // The game's bolt may flash again a few times before it is discarded; here it goes once
        // life reaches -1, on the third tick.
        if (life < 0) discard();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
    }

    @Override
    public void m_7378_(CompoundTag tag) {
    }
}
