// Stand-in for the host (Minecraft 1.20.1): an entity with an owner.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.EntityGetter;

public interface OwnableEntity {
    UUID getOwnerUUID();

    default UUID m_21805_() {
        return getOwnerUUID();
    }

    EntityGetter level();

    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        return id == null ? null : level().getPlayerByUUID(id);
    }

    default LivingEntity m_269323_() {
        return getOwner();
    }
}
