// Stand-in for the host (Minecraft 1.20.1): evoker fangs (owner and warm-up kept; they bite nothing by themselves).
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    private int lifeTicks = 22;
    private LivingEntity owner;
    private UUID ownerUUID;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(EntityType.EVOKER_FANGS, level);
        this.warmupDelayTicks = warmupDelay;
        setOwner(owner);
        setYRot(yRot * (180F / (float) Math.PI));
        setPos(x, y, z);
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    public LivingEntity getOwner() {
        if (owner == null && ownerUUID != null && level() instanceof ServerLevel server
                && server.getEntity(ownerUUID) instanceof LivingEntity living) {
            owner = living;
        }
        return owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // In the game the server also hurts living entities inside the fangs eight ticks after the
        // warm-up ends; here they only count down and vanish.
        if (--warmupDelayTicks < 0 && --lifeTicks < 0) discard();
    }
}
