/*
 * Moves every online party member to a random spot when the tourney starts. Each party gets one
 * random centre within SPREAD blocks of the world spawn on both axes, and each member lands within
 * TEAM_RADIUS blocks of that centre, at the heightmap top of the column. Called from
 * TourneyEvents.setRunning.
 */
package ru.renvovia.disptourney.game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import ru.renvovia.mmorpg.api.TourneyApi;

/**
 * Точка спавна кланов. Команды разбрасываются по миру случайно
 * в пределах 1500 блоков от спавна мира, члены команды — рядом друг с другом.
 */
public final class SpawnScatter {
    private static final int SPREAD = 1500;
    private static final int TEAM_RADIUS = 20;

    private SpawnScatter() {
    }

    public static void scatterTeams(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        RandomSource rnd = level.f_46441_;
        BlockPos spawn = level.m_220360_();

        for (TourneyApi.PartyView pv : TourneyApi.parties(server)) {
            // nextInt(3001) yields 0..3000, so after subtracting SPREAD the offset is -1500..1500;
            // for example, 0 gives spawnX - 1500. A centre is drawn even when no member is online.
            int cx = spawn.m_123341_() + rnd.m_188503_(SPREAD * 2 + 1) - SPREAD;
            int cz = spawn.m_123343_() + rnd.m_188503_(SPREAD * 2 + 1) - SPREAD;

            for (TourneyApi.Member m : pv.getMembers()) {
                ServerPlayer p = server.m_6846_().m_11259_(m.getUuid());
                if (p == null) {
                    // Offline members are skipped and keep their old position.
                    continue;
                }
                int x = cx + rnd.m_188503_(TEAM_RADIUS * 2 + 1) - TEAM_RADIUS;
                int z = cz + rnd.m_188503_(TEAM_RADIUS * 2 + 1) - TEAM_RADIUS;
                // x >> 4 floors to the 16-block chunk index, negatives included (-1 gives -1, 35
                // gives 2), so the chunk holding the column is requested before the heightmap
                // lookup.
                level.m_6325_(x >> 4, z >> 4);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                float yaw = p.m_217043_().m_188501_() * 360f;
                // Adding 0.5 puts the player in the middle of the block column.
                p.m_8999_(level, x + 0.5, y, z + 0.5, yaw, 0);
                p.m_20256_(Vec3.f_82478_);
                p.f_19789_ = 0;
            }
        }
    }
}
