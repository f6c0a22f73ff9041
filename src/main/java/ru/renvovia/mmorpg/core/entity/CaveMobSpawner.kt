/*
 * Runs extra spawning for each player, throttled per player, only in darkwood areas of one
 * dimension. After those gates, three independent attempts run in order: a rare bear underground
 * within a configured Y band, crystal golem guards at loot chests, and extra passive animals on
 * open ground. Every roll comes from the level's random source, so each attempt draws its own
 * values. Guard chests keep their state in persistent NBT as a stored stand position and a used
 * flag, so each chest spawns a guard at most once. spawnBear and spawnGolem are public; they
 * centre the mob on the block with a random yaw and return null when placement is refused.
 */
package ru.renvovia.mmorpg.core.entity

import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.MobSpawnType
import net.minecraft.world.entity.animal.Animal
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.ChestBlock
import net.minecraft.world.level.block.entity.ChestBlockEntity
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.phys.AABB

import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig

/**
 * Динамический спавн в тёмном лесу: редкие медведи в пещерном диапазоне Y,
 * однократный спавн стражей у сундуков спавна и доп. пассивные мобы под открытым небом.
 */
object CaveMobSpawner {

    /** Доп. пассивный спавн под открытым небом. */
    private val PASSIVES: List<EntityType<out Animal>> = listOf(
        EntityType.f_20557_, EntityType.f_20510_, EntityType.f_20520_, EntityType.f_20555_
    )

    fun tickPlayer(player: ServerPlayer) {
        // Дешёвый throttle: каждые ~4 секунды на каждого играющего.
        if (player.f_19797_ % 80 != 0) return
        val level = player.m_9236_()
        val serverLevel = level as? ServerLevel ?: return
        // Only one specific dimension passes; every other level returns before any spawn work is
        // done.
        if (serverLevel.m_46472_() != Level.f_46428_) return
        val pos = player.m_20183_()
        if (!DirewolfSpawner.isDarkwood(serverLevel, pos)) return
        trySpawnBear(player, serverLevel)
        trySpawnGolems(player, serverLevel)
        tryExtraPassives(player, serverLevel)
    }

    // Доп. спавн пассивных мобов под множитель, поверх ванильного.
    private fun tryExtraPassives(player: ServerPlayer, level: ServerLevel) {
        val mul = MorpgCommonConfig.DARKWOOD_MOB_SPAWN_MULTIPLIER.get()
        if (mul <= 1.0) return
        // (mul-1) обрабатываем как вероятность доп. попытки.
        val extra = (mul - 1.0).coerceAtMost(20.0)
        // The chance of an extra attempt is extra*0.04. For example, mul 1.5 gives 0.5*0.04 = 2%
        // per check, and the cap of 20 limits it to 80%.
        if (level.f_46441_.m_188500_() > extra * 0.04) return
        val origin = player.m_20183_()
        val ang = level.f_46441_.m_188500_() * Math.PI * 2
        // The distance is 16..35 blocks, since nextInt(20) gives 0..19. The x and z offsets are
        // truncated toward zero after cos and sin.
        val dist = 16 + level.f_46441_.m_188503_(20)
        val x = origin.m_123341_() + (cos(ang) * dist).toInt()
        val z = origin.m_123343_() + (sin(ang) * dist).toInt()
        // If the sampled column fails this check, the attempt ends here with no retry.
        if (!level.m_46805_(BlockPos(x, origin.m_123342_(), z))) return
        // The stand is taken from the heightmap at the sampled x and z, ignoring leaves, so the
        // player's Y only seeds the query.
        val stand = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos(x, origin.m_123342_(), z))
        if (!DirewolfSpawner.isDarkwood(level, stand)) return
        if (!level.m_45527_(stand)) return
        // The block under the stand must be this one specific block, or nothing spawns.
        if (!level.m_8055_(stand.m_7495_()).m_60713_(Blocks.f_50440_)) return
        // Picks one of the four passive types with equal chance.
        val type = PASSIVES[level.f_46441_.m_188503_(PASSIVES.size)]
        val mob = type.m_20615_(level) as? Animal ?: return
        mob.m_7678_(stand.m_123341_() + 0.5, stand.m_123342_().toDouble(), stand.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360f, 0f)
        // If the level rejects the placement, the mob is discarded; the two calls below run only
        // after this check passes.
        if (!level.m_45786_(mob)) return
        mob.m_6518_(level, level.m_6436_(stand), MobSpawnType.NATURAL, null, null)
        level.m_7967_(mob)
    }

    // ── Медведь ────────────────────────────────────────────────────────────────

    private fun trySpawnBear(player: ServerPlayer, level: ServerLevel) {
        val minY = MorpgCommonConfig.INFECTED_BEAR_MIN_Y.get()
        val maxY = MorpgCommonConfig.INFECTED_BEAR_MAX_Y.get()
        // This gate is the player's own Y. The next line then requires the player's block to fail
        // the same check that findColumn and findCaveStand apply to candidate spots.
        if (player.m_146904_() !in minY..maxY) return
        if (level.m_45527_(player.m_20183_())) return
        val weight = MorpgCommonConfig.INFECTED_BEAR_SPAWN_WEIGHT.get()
        if (weight <= 0) return
        // The weight is per mille. For example, weight 5 passes when nextInt(1000) returns 0..4,
        // which is 0.5% per throttled check; any weight of 1000 or more always passes.
        if (level.f_46441_.m_188503_(1000) >= weight) return

        // Лимит: не спавним, если в радиусе 96 от игрока уже есть живой медведь.
        val near = level.m_6443_(InfectedBearEntity::class.java,
            AABB(player.m_20183_()).m_82400_(96.0)) { it.m_6084_() }
        if (near.isNotEmpty()) return

        // Searches 24..40 blocks away for a spot with 3 free blocks of height, and returns
        // silently if all samples fail.
        val spot = findCaveStand(level, player.m_20183_(), minY, maxY, minDist = 24, maxDist = 40, height = 3) ?: return
        spawnBear(level, spot)
    }

    // ── Кристальные стражи в сундуках спавна ───────────────────────────────────

    private fun trySpawnGolems(player: ServerPlayer, level: ServerLevel) {
        // Used only as an on/off switch here; the weight is not turned into a probability.
        if (MorpgCommonConfig.CRYSTAL_GOLEM_SPAWN_WEIGHT.get() <= 0) return
        val minY = MorpgCommonConfig.CRYSTAL_GOLEM_MIN_Y.get()
        val maxY = MorpgCommonConfig.CRYSTAL_GOLEM_MAX_Y.get()
        // Chests within 32 blocks are processed independently, so several guards can spawn in a
        // single pass.
        val chests = nearbyChests(level, player.m_20183_(), 32)
        for (chestPos in chests) {
            if (chestPos.m_123342_() !in minY..maxY) continue
            val be = level.m_7702_(chestPos) as? ChestBlockEntity ?: continue
            // A chest whose guard has already spawned is skipped for good, even after that guard
            // is gone.
            if (be.persistentData.m_128471_("mmorpg_guard_used")) continue
            // уже есть страж, привязанный к этому сундуку
            val near = level.m_6443_(CrystalGolemEntity::class.java, AABB(chestPos).m_82400_(10.0)) {
                it.m_6084_() && it.home() == chestPos
            }
            if (near.isNotEmpty()) continue
            val stand = guardStand(level, chestPos, be)
            val golem = spawnGolem(level, stand, chestPos)
            // The used flag is set only when the spawn succeeds, so a failed spawn leaves the
            // chest eligible at the next check.
            if (golem != null) {
                be.persistentData.m_128379_("mmorpg_guard_used", true)
                be.m_6596_()
            }
        }
    }

    // точка стража хранится в NBT сундука; при первом вызове — в двух блоках перед сундуком
    private fun guardStand(level: ServerLevel, chestPos: BlockPos, be: ChestBlockEntity): BlockPos {
        val nbt = be.persistentData
        // The stand is stored as a packed long; once saved, later calls reuse it even if the
        // chest's block state changes.
        if (nbt.m_128441_("mmorpg_guard")) return BlockPos.m_122022_(nbt.m_128454_("mmorpg_guard"))
        val state = level.m_8055_(chestPos)
        // Falls back to north when the state has no facing property. The stand is two blocks along
        // that facing at the chest's Y, and its space is not checked here, so spawnGolem's
        // placement check decides.
        val facing = if (state.m_61138_(ChestBlock.f_51478_)) state.m_61143_(ChestBlock.f_51478_) else Direction.NORTH
        val stand = chestPos.m_5484_(facing, 2)
        nbt.m_128356_("mmorpg_guard", stand.m_121878_())
        be.m_6596_()
        return stand
    }

    // ── Спавн ──────────────────────────────────────────────────────────────────

    fun spawnBear(level: ServerLevel, pos: BlockPos): InfectedBearEntity? {
        // Returns null when the type creates nothing or placement is refused; callers treat null
        // as no spawn.
        val bear = MorpgEntityTypes.INFECTED_BEAR.get().m_20615_(level) ?: return null
        bear.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_().toDouble(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360f, 0f)
        if (!level.m_45786_(bear)) return null
        bear.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null)
        level.m_7967_(bear)
        return bear
    }

    fun spawnGolem(level: ServerLevel, pos: BlockPos, home: BlockPos? = null): CrystalGolemEntity? {
        val golem = MorpgEntityTypes.CRYSTAL_GOLEM.get().m_20615_(level) ?: return null
        golem.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_().toDouble(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360f, 0f)
        if (!level.m_45786_(golem)) return null
        // The home is set before the mob is initialised and added, so the guard is tied to its
        // chest from the start; with a null home no home is set.
        if (home != null) golem.assignHome(home)
        golem.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null)
        level.m_7967_(golem)
        return golem
    }

    // ── Поиск сундуков спавна вокруг точки ─────────────────────────────────────

    private fun nearbyChests(level: ServerLevel, origin: BlockPos, radius: Int): List<BlockPos> {
        val out = ArrayList<BlockPos>()
        // Converts block coordinates to chunk coordinates with a shift by 4. With span = radius/16
        // + 1, a radius of 32 scans a 7x7 grid of chunks.
        val cx = origin.m_123341_() shr 4
        val cz = origin.m_123343_() shr 4
        val span = (radius shr 4) + 1
        val r2 = radius * radius
        for (dx in -span..span) for (dz in -span..span) {
            // Chunks that fail this check are skipped, so their chests are never found.
            if (!level.m_7232_(cx + dx, cz + dz)) continue
            val chunk = level.m_6325_(cx + dx, cz + dz)
            for (be in chunk.m_62954_().values) {
                if (be is ChestBlockEntity) {
                    if (!be.m_58900_().m_60713_(Blocks.f_50087_)) continue
                    val loot = be.m_187482_().m_128461_("LootTable")
                    val guarded = be.persistentData.m_128441_("mmorpg_guard")
                    // A chest qualifies if it already has a stored guard stand or its loot-table
                    // string equals the mod's dispersion_build id. The stored stand keeps a chest
                    // eligible after the string stops matching.
                    if (!guarded && loot != Morpg.mod("chests/dispersion_build").toString()) continue
                    val p = be.m_58899_()
                    // Compares squared distance with radius squared, so the search area is a
                    // sphere that includes Y.
                    if (p.m_123331_(origin) > r2) continue
                    out.add(p.m_7949_())
                }
            }
        }
        return out
    }

    // ── Поиск места в пещере/под землёй ────────────────────────────────────────

    // отыскать твёрдую поверхность под «подземным» воздухом со свободным коридором вверх и без видимости неба
    private fun findCaveStand(level: ServerLevel, origin: BlockPos,
                              minY: Int, maxY: Int, minDist: Int, maxDist: Int, height: Int): BlockPos? {
        // Makes up to 14 random samples. A failed sample returns from the lambda and the next one
        // runs; the first sample that passes returns from findCaveStand.
        repeat(14) {
            // The distance is minDist..maxDist-1. coerceAtLeast(1) keeps nextInt's bound positive
            // when both limits are equal, which always yields exactly minDist.
            val dist = minDist + level.f_46441_.m_188503_((maxDist - minDist).coerceAtLeast(1))
            val ang = level.f_46441_.m_188500_() * Math.PI * 2
            val x = origin.m_123341_() + (cos(ang) * dist).toInt()
            val z = origin.m_123343_() + (sin(ang) * dist).toInt()
            val col = findColumn(level, x, origin.m_123342_(), z, minY, maxY, height) ?: return@repeat
            // Truncation and the vertical shift found by findColumn can bring the spot closer, so
            // this 3D recheck rejects anything nearer than minDist.
            if (col.m_123331_(origin) < minDist * minDist.toDouble()) return@repeat
            if (!DirewolfSpawner.isDarkwood(level, col)) return@repeat
            if (level.m_45527_(col)) return@repeat
            return col
        }
        return null
    }

    private fun findColumn(level: ServerLevel, x: Int, yHint: Int, z: Int,
                           minY: Int, maxY: Int, height: Int): BlockPos? {
        // Starts at the hint clamped into the band and alternates outward up to 10 blocks: y0,
        // y0-1, y0+1, and so on to y0-10, y0+10. Near a band edge only one side is tried.
        val y0 = yHint.coerceIn(minY, maxY)
        for (d in 0..10) {
            // сначала y0, затем поочерёдно ниже и выше
            val candidates = if (d == 0) intArrayOf(y0) else intArrayOf(y0 - d, y0 + d)
            for (y in candidates) {
                if (y !in minY..maxY) continue
                val pos = BlockPos(x, y, z)
                // Both level checks must pass before any block state is read.
                if (!level.m_6857_().m_61937_(pos)) continue
                if (!level.m_46805_(pos)) continue
                // опора под ногами — твёрдая
                if (!level.m_8055_(pos.m_7495_()).m_280296_()) continue
                // свободный коридор высотой `height`
                var clear = true
                // Each of the height blocks starting at pos must have an empty fluid state and an
                // empty collision shape; height 3 checks pos, pos+1 and pos+2.
                for (h in 0 until height) {
                    val p = pos.m_6630_(h)
                    if (!level.m_6425_(p).m_76178_()) { clear = false; break }
                    if (!level.m_8055_(p).m_60812_(level, p).m_83281_()) { clear = false; break }
                }
                if (!clear) continue
                // The first candidate that passes wins; after at most 21 candidates the method
                // returns null.
                if (level.m_45527_(pos)) continue
                return pos
            }
        }
        return null
    }
}
