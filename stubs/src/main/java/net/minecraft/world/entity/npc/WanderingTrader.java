// Stand-in for the host (Minecraft 1.20.1): the wandering trader (despawn delay and wander target kept).
package net.minecraft.world.entity.npc;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    private BlockPos wanderTarget;
    private int despawnDelay;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    public void setDespawnDelay(int ticks) {
        this.despawnDelay = ticks;
    }

    public void m_35891_(int ticks) {
        setDespawnDelay(ticks);
    }

    public void setWanderTarget(BlockPos pos) {
        this.wanderTarget = pos;
    }

    public void m_35883_(BlockPos pos) {
        setWanderTarget(pos);
    }

    /** Counts the despawn delay down; the trader leaves when it reaches zero (when one was set). */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (level() != null && !level().isClientSide && despawnDelay > 0 && !isTrading() && --despawnDelay == 0) discard();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.putInt("DespawnDelay", despawnDelay);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.contains("DespawnDelay")) despawnDelay = tag.getInt("DespawnDelay");
    }
}
