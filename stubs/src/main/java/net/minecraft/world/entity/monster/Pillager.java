// Stand-in for the host (Minecraft 1.20.1): a pillager.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

/**
 * A plain Monster here; the game's is an AbstractIllager.
 */
public class Pillager extends Monster {
    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    @Override
    public MobType m_6336_() {
        return MobType.ILLAGER;
    }
}
