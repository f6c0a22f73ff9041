// Stand-in for the host (Minecraft 1.20.1): an animal that can be tamed by a player (owner, sitting).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerUUID;
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return tame;
    }

    public void m_7105_(boolean tame) {
        // Only a field here; vanilla keeps this flag in synced entity data.
        this.tame = tame;
    }

    @Override
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public void m_21816_(UUID ownerUUID) {
        setOwnerUUID(ownerUUID);
    }

    public void tame(Player player) {
        // Vanilla also fires the tame-animal advancement trigger for a ServerPlayer; this stub
        // does not.
        m_7105_(true);
        setOwnerUUID(player.getUUID());
    }

    public void m_21828_(Player player) {
        tame(player);
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity == getOwner();
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    public void m_21839_(boolean orderedToSit) {
        setOrderedToSit(orderedToSit);
    }

    public boolean m_7757_(LivingEntity target, LivingEntity owner) {
        return true;
    }

    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        return m_7757_(target, owner);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        return !isOwnedBy(target) && super.m_6779_(target);
    }

    @Override
    public boolean m_7307_(Entity other) {
        if (isTame()) {
            LivingEntity owner = getOwner();
            if (other == owner) return true;
            if (owner != null) return owner.isAlliedTo(other);
        }
        return super.m_7307_(other);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Only a UUID owner is read; vanilla also converts an owner saved as a name.
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            tame = true;
        }
        orderedToSit = tag.getBoolean("Sitting");
        inSittingPose = orderedToSit;
    }
}
