// Stand-in for the host (Minecraft 1.20.1): a thrown potion.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Inherits gravity 0.03 and has no splash effect, while the game uses 0.05.
 */
public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity shooter) {
        super(EntityType.POTION, shooter, level);
    }

    public ThrownPotion(Level level, double x, double y, double z) {
        super(EntityType.POTION, x, y, z, level);
    }

    @Override
    public Item m_7881_() {
        return itemById("splash_potion");
    }
}
