/*
 * Turns ordinary monsters into possessed mobs that carry a player class, stat points, a level and
 * optional talents in their persistent NBT, and then drives them on every server tick. Mobs become
 * possessed through summonNear, possessGenerated, possessFromPlayer or the periodic per-player
 * hunt. Each of these writes the NBT tags, adds the mob UUID to the shared tracked set, names the
 * mob and rebuilds its attribute modifiers. onServerTick walks the tracked set and reapplies
 * attributes, regeneration, class passives and timed effects, and it fires a class active when the
 * target player is near. onHurt, onDamage and onDeath add shields, reflects, drains and the
 * killer's experience. Ability timestamps are wall-clock milliseconds stored on each mob, while
 * the hunt schedule uses game ticks stored on the player.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import kotlin.jvm.JvmStatic
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sin

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.Difficulty
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.EntityJoinLevelEvent
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.server.ServerLifecycleHooks

import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.classes.MorpgClassDef
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.config.MorpgWorldBalance
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgWorldDays
import ru.renvovia.mmorpg.core.entity.DirewolfEntity
import ru.renvovia.mmorpg.core.entity.MageFireballEntity
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgPossessed {

    /**
     * Public keys for the possession flag and the class id. A missing key reads as false or as an
     * empty string, so a mob that was never touched never counts as possessed.
     */
    const val TAG_POSSESSED = "mmorpg_possessed"
    const val TAG_CLASS = "mmorpg_possessed_class"
    /**
     * Stat points stored on the mob itself. applyAttributes and every ability read these values
     * rather than a player capability, so they travel with the entity's saved data.
     */
    private const val TAG_STR = "mmorpg_possessed_str"
    private const val TAG_AGI = "mmorpg_possessed_agi"
    private const val TAG_INT = "mmorpg_possessed_int"
    private const val TAG_END = "mmorpg_possessed_end"
    /**
     * Comma-separated talent ids, parsed by hasTalent. This stays empty for generated mobs and for
     * copies made while talent copying is off.
     */
    private const val TAG_TALENTS = "mmorpg_possessed_talents"
    /**
     * ACTIVE_AT ends the two-second grace period after possession, and NEXT_ACTIVE_AT ends the
     * shared active cooldown set by runActive. Both are wall-clock milliseconds.
     */
    private const val TAG_ACTIVE_AT = "mmorpg_possessed_active_at"
    private const val TAG_NEXT_ACTIVE_AT = "mmorpg_possessed_next_active_at"
    /**
     * Earliest time of the next healer passive heal. The default of zero lets the first heal fire
     * on the first tick.
     */
    private const val TAG_HEALER_NEXT = "mmorpg_possessed_healer_next"

    /**
     * Marks that modifiers were applied once, so health is topped up to the new maximum only the
     * first time.
     */
    private const val TAG_ATTRIBUTES_FILLED = "mmorpg_possessed_attributes_filled"

    /**
     * Level, always written in the range 1..100. It feeds the name suffix and the vampire drain
     * caps.
     */
    private const val TAG_LEVEL = "mmorpg_possessed_level"

    /**
     * End times of timed class states, in wall-clock ms. Zero or a past value means the state is
     * off.
     */
    private const val TAG_ASSASIN_STEALTH_END = "mmorpg_possessed_assasin_stealth_end"
    /**
     * A count of shield charges rather than a time, which is why shiftTimestamps leaves it alone.
     * Each blocked hit in onHurt uses up one charge.
     */
    private const val TAG_PALADIN_SHIELD = "mmorpg_possessed_paladin_shield_charges"
    private const val TAG_UNDYING_REVERSE_END = "mmorpg_possessed_undying_reverse_end"
    private const val TAG_FURY_ACTIVE_END = "mmorpg_possessed_fury_active_end"
    private const val TAG_VAMPIRE_ACTIVE_END = "mmorpg_possessed_vampire_active_end"
    /**
     * Earliest time the next vampire drain may fire. vampireDrain sets it before dealing damage.
     */
    private const val TAG_VAMPIRE_PROC = "mmorpg_possessed_vampire_proc"
    private const val TAG_DOOM_ZONE_END = "mmorpg_possessed_doom_zone_end"
    private const val TAG_RAZOR_STORM_END = "mmorpg_possessed_razor_storm_end"
    private const val TAG_SLASHER_TRANCE_END = "mmorpg_possessed_slasher_trance_end"

    /**
     * Times of the next pulse for the doom zone, razor storm and slasher trance, plus the end of
     * the undying last-stand cooldown.
     */
    private const val TAG_DOOM_NEXT = "mmorpg_possessed_doom_next"
    private const val TAG_RAZOR_NEXT = "mmorpg_possessed_razor_next"
    private const val TAG_SLASHER_NEXT = "mmorpg_possessed_slasher_next"
    private const val TAG_UNDYING_CD = "mmorpg_possessed_undying_cd"

    /**
     * Hunt state stored on the player rather than the mob. NEXT and CD are game ticks from
     * gameTime, and MISSES counts failed rolls since the last spawn.
     */
    private const val TAG_HUNT_MISSES = "mmorpg_possessed_hunt_misses"
    private const val TAG_HUNT_NEXT = "mmorpg_possessed_hunt_next"
    private const val TAG_HUNT_CD = "mmorpg_possessed_hunt_cd"

    /** Классы, которые одержимые никогда не копируют. */
    private val BLOCKED = setOf("artas", "breth", "butcher", "druid")

    // ─── Вампирский дренаж: доля от MAX HP цели и интервалы срабатывания ──

    private const val VAMPIRE_DRAIN_DMG_PCT = 0.055f
    /**
     * Share of the target's max HP that the drain heals, before the level cap, the active bonus
     * and the heal floor are applied.
     */
    private const val VAMPIRE_DRAIN_HEAL_PCT = 0.025f
    /**
     * Length of the vampire active state, in ms.
     */
    private const val VAMPIRE_ACTIVE_MS = 4000L
    /**
     * Minimum gap between drains, in ms. The shorter value on the next line applies while the
     * vampire active is running.
     */
    private const val VAMPIRE_PROC_MS = 300L
    private const val VAMPIRE_PROC_ACTIVE_MS = 200L

    // UUID модификаторов атрибутов одержимых.
    private val HP_UUID = UUID.fromString("53783b7e-95d0-4fa8-8e5e-14f97d0f41b6")
    /**
     * Fixed UUIDs, so each repeated sync addresses the same modifier on each attribute instead of
     * stacking new ones.
     */
    private val DAMAGE_UUID = UUID.fromString("09e941f4-51ed-4172-8345-e04a69c445c1")
    private val SPEED_UUID = UUID.fromString("e9a0e8cd-4188-4dac-90b3-04b9989b25c4")

    /** UUID отслеживаемых одержимых мобов. */
    private val tracked = java.util.concurrent.ConcurrentHashMap.newKeySet<UUID>()

    /** UUID одержимого → момент, когда вернуть ему обычное имя. */
    private val deathNameRestore = java.util.concurrent.ConcurrentHashMap<UUID, Long>()

    /** Пул типов мобов для случайного выбора при призыве и охоте. */
    private val SUMMON_TYPES: List<EntityType<out net.minecraft.world.entity.monster.Monster>> = listOf(
        EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, EntityType.HUSK,
        EntityType.DROWNED, EntityType.STRAY, EntityType.WITCH, EntityType.PILLAGER,
        EntityType.VINDICATOR, EntityType.ENDERMAN
    )

    /**
     * Reads the flag that every possession path writes. Any LivingEntity can be checked, not only
     * monsters.
     */
    fun isPossessed(entity: LivingEntity): Boolean =
        entity.persistentData.getBoolean(TAG_POSSESSED)

    /** Класс одержимого (слаг), или пусто если не одержим. */
    fun classId(entity: LivingEntity): String =
        entity.persistentData.getString(TAG_CLASS)

    /**
     * Spawns a possessed monster in front of the player and returns it, or returns null when any
     * step fails. A null type picks from SUMMON_TYPES and a null classId picks a random allowed
     * class.
     */
    fun summonNear(
        player: Player,
        type: EntityType<*>? = null,
        classId: String? = null,
        lvl: Int = 1
    ): net.minecraft.world.entity.monster.Monster? {
        val serverLevel = player.level() as? ServerLevel ?: return null
        if (type?.let { it == MorpgEntityTypes.DIREWOLF.get() } == true) return null
        val chosen: EntityType<*> =
            (type ?: SUMMON_TYPES[player.random.nextInt(SUMMON_TYPES.size)])
        val mob = chosen.create(serverLevel) as? net.minecraft.world.entity.monster.Monster ?: return null
        if (mob is DirewolfEntity) return null
        val look = player.lookAngle
        // The mob is placed 2.5 blocks along the horizontal part of the look vector, at the
        // player's feet height and with pitch 0. Vertical look is ignored.
        mob.moveTo(
            player.x + look.x * 2.5,
            player.y,
            player.z + look.z * 2.5,
            player.yRot,
            0.0f
        )
        // The level is clamped to 1..100. possessGenerated may leave the mob unpossessed when the
        // class is unknown or blocked, or when no class is allowed.
        possessGenerated(mob, classId, lvl.coerceIn(1, 100))
        // Returning before addFreshEntity means a failed possession never puts a plain,
        // unpossessed mob into the world.
        if (!isPossessed(mob)) return null
        serverLevel.addFreshEntity(mob)
        return mob
    }

    /**
     * Превращает моба в одержимого: заданного класса или случайного
     * из разрешённых, со статами по уровню.
     */
    fun possessGenerated(
        mob: net.minecraft.world.entity.monster.Monster,
        classId: String? = null,
        lvl: Int = 1
    ) {
        // Direwolves are never possessed, on every path.
        if (mob is DirewolfEntity) return
        // An explicit id must exist in the registry and pass canCopy, otherwise the function
        // returns without changes and does not fall back to a random class. A null id picks a
        // random allowed class, and if none is allowed the function also returns.
        val classDef = if (classId != null) {
            MorpgClassRegistry.byId(classId)?.takeIf { canCopy(it.id) }
        } else {
            pickClass(mob)
        } ?: return
        val tag = mob.persistentData
        val level = lvl.coerceIn(1, 100)
        tag.putBoolean(TAG_POSSESSED, true)
        tag.putString(TAG_CLASS, classDef.id)
        tag.putInt(TAG_LEVEL, level)
        // Each stat grows by two points per level above 1. For example, a base of 10 at level 5
        // gives 10 + 4 * 2 = 18.
        tag.putInt(TAG_STR, classDef.baseStr + (level - 1) * 2)
        tag.putInt(TAG_AGI, classDef.baseAgi + (level - 1) * 2)
        tag.putInt(TAG_INT, classDef.baseInt + (level - 1) * 2)
        tag.putInt(TAG_END, classDef.baseEnd + (level - 1) * 2)
        tag.putString(TAG_TALENTS, "")
        // Actives stay off for two seconds after possession.
        tag.putLong(TAG_ACTIVE_AT, System.currentTimeMillis() + 2000)
        tracked.add(mob.uuid)

        // Both calls read the tags written above: applyName reads TAG_LEVEL and applyAttributes
        // reads the stats. They must therefore run after the writes.
        applyName(mob, classDef.id)
        applyAttributes(mob)
    }

    /** Копируем текущие статы игрока в моба с тем же классом. */
    fun possessFromPlayer(mob: net.minecraft.world.entity.monster.Monster, source: Player) {
        if (mob is DirewolfEntity) return
        // With no capability on the player, the mob falls back to a random generated class at
        // level 1.
        val data = MorpgCapabilities.get(source) ?: run {
            possessGenerated(mob); return
        }
        // The id is lowercased before the BLOCKED and config checks, and the lowercase form is
        // what gets stored. An empty or disallowed class also falls back to generation.
        val clsId = data.classId.lowercase()
        if (clsId.isEmpty() || !canCopy(clsId)) {
            possessGenerated(mob); return
        }
        mob.persistentData.apply {
            putBoolean(TAG_POSSESSED, true)
            putString(TAG_CLASS, clsId)
            // The player's effective stats are truncated to whole points. Unlike possessGenerated,
            // no per-level growth is added.
            putInt(TAG_STR, data.effStr().toInt())
            putInt(TAG_AGI, data.effAgi().toInt())
            putInt(TAG_INT, data.effInt().toInt())
            putInt(TAG_END, data.effEnd().toInt())
            putInt(TAG_LEVEL, data.level.coerceIn(1, 100))
            // Talents are copied only when the world balance flag allows it. Otherwise hasTalent
            // is false for every talent on this mob.
            putString(
                TAG_TALENTS,
                if (MorpgWorldBalance.get().possessedCopyTalents) data.talents().joinToString(",") else ""
            )
            putLong(TAG_ACTIVE_AT, System.currentTimeMillis() + 2000)
        }
        tracked.add(mob.uuid)
        applyName(mob, clsId)
        applyAttributes(mob)
    }

    /**
     * A class is refused if it is in the built-in set or in the config blacklist. The blacklist is
     * re-parsed on each call: a value of "Mage, healer ," becomes {mage, healer}.
     */
    private fun canCopy(classId: String): Boolean {
        if (classId in BLOCKED) return false
        val fromCfg = MorpgWorldBalance.get().possessedBlacklist.split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
        return classId !in fromCfg
    }

    /**
     * Picks uniformly among the registered classes that pass canCopy, or returns null when none
     * do.
     */
    private fun pickClass(mob: net.minecraft.world.entity.monster.Monster): MorpgClassDef? =
        MorpgClassRegistry.all().filter { canCopy(it.id) }.randomOrNull()

    /**
     * Names the mob "<class name> [LvlN]" and shows the name always. An unregistered id is shown
     * as the raw id text.
     */
    private fun applyName(mob: net.minecraft.world.entity.monster.Monster, classId: String) {
        val def = MorpgClassRegistry.byId(classId)
        val className = if (def != null) Component.translatable(def.nameKey)
        else Component.literal(classId)
        // A missing level tag reads as 0 and is shown as Lvl1.
        val lvl = mob.persistentData.getInt(TAG_LEVEL).coerceAtLeast(1)
        mob.setCustomName(className.append(Component.literal(" [Lvl$lvl]")))
        mob.setCustomNameVisible(true)
    }

    /**
     * Ставит имя «Одержимый + классовое имя»; через 250 мс
     * tickDeathNames возвращает обычное имя.
     */
    fun applyKillChatName(mob: net.minecraft.world.entity.monster.Monster) {
        // Swaps in a "possessed + class" name and queues the usual name to come back 250 ms later.
        // The restore happens in tickDeathNames.
        val classId = classId(mob)
        val def = MorpgClassRegistry.byId(classId)
        val className = if (def != null) Component.translatable(def.nameKey)
        else Component.literal(classId)
        mob.customName = Component.translatable("entity.dispersion.possessed")
            .append(Component.literal(" "))
            .append(className)
        deathNameRestore[mob.uuid] = System.currentTimeMillis() + 250L
    }

    /**
     * Restores the normal name for every queued mob whose 250 ms window has passed.
     */
    fun tickDeathNames() {
        // Returns at once when nothing is queued, so the server lookup is skipped on most calls.
        if (deathNameRestore.isEmpty()) return
        val now = System.currentTimeMillis()
        val server = ServerLifecycleHooks.getCurrentServer() ?: return
        val done = ArrayList<UUID>()
        deathNameRestore.forEach { (id, until) ->
            if (now < until) return@forEach
            // The id is queued for removal even when its mob is no longer found, so stale entries
            // do not build up.
            done.add(id)
            for (level in server.allLevels) {
                val mob = level.getEntity(id) as? net.minecraft.world.entity.monster.Monster ?: continue
                // The name is restored only if the mob is still possessed, and it is rebuilt
                // through applyName so the level suffix returns.
                if (isPossessed(mob)) applyName(mob, classId(mob))
            }
        }
        // Removal happens after the forEach, so the map is not changed while it is being walked.
        done.forEach { deathNameRestore.remove(it) }
    }

    /** Пересчитывает модификаторы HP, урона и скорости по статам из nbt. */
    private fun applyAttributes(mob: net.minecraft.world.entity.monster.Monster) {
        // All values come from the NBT. Missing stats read as 0, which leaves every modifier at 0.
        val tag = mob.persistentData
        val str = tag.getInt(TAG_STR)
        val agi = tag.getInt(TAG_AGI)
        val int_ = tag.getInt(TAG_INT)
        val cls = tag.getString(TAG_CLASS)

        // Each STR point adds STR_HP max health, and the result is floored. For example, STR 20
        // with STR_HP at 2.5 gives 50.
        var hp = floor(str * MorpgCommonConfig.STR_HP.get())
        // Only healer and mage classes get extra HP from INT. The healer rate cannot go below zero
        // after the 0.1 reduction.
        hp += when (cls) {
            // Лекарь получает на 0.1 HP за единицу INT меньше, чем в конфиге.
            "healer" -> int_ * (MorpgCommonConfig.HEALER_HP_PER_INT.get() - 0.1).coerceAtLeast(0.0)
            "mage" -> int_ * MorpgCommonConfig.MAGE_HP_PER_INT.get()
            else -> 0.0
        }
        // HP and damage are flat additions.
        MorpgAttributeHelper.syncPermanent(
            mob.getAttribute(Attributes.MAX_HEALTH), HP_UUID, "mmorpg_possessed_hp",
            hp, AttributeModifier.Operation.ADDITION
        )
        MorpgAttributeHelper.syncPermanent(
            mob.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE_UUID, "mmorpg_possessed_dmg",
            str * MorpgCommonConfig.STR_DMG.get(),
            AttributeModifier.Operation.ADDITION
        )
        // Speed uses MULTIPLY_TOTAL, so agi * AGI_SPEED is a fraction. For example, 0.15 means the
        // total speed is multiplied by 1.15.
        MorpgAttributeHelper.syncPermanent(
            mob.getAttribute(Attributes.MOVEMENT_SPEED), SPEED_UUID, "mmorpg_possessed_spd",
            agi * MorpgCommonConfig.AGI_SPEED.get(),
            AttributeModifier.Operation.MULTIPLY_TOTAL
        )

        // Первое применение модификаторов — выставляем HP на max.
        if (!tag.getBoolean(TAG_ATTRIBUTES_FILLED)) {
            // Without this top-up, a freshly possessed mob would keep its old health under the
            // raised maximum.
            mob.health = mob.maxHealth
            tag.putBoolean(TAG_ATTRIBUTES_FILLED, true)
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onJoin(event: EntityJoinLevelEvent) {
        // tracked lives only in memory. Possessed mobs re-enter it here when they are loaded into
        // a level again.
        val mob = event.entity as? net.minecraft.world.entity.monster.Monster ?: return
        if (mob.level().isClientSide) return
        if (isPossessed(mob)) {
            tracked.add(mob.uuid)
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        // Logic runs only in the END phase, so it runs once per server tick.
        if (event.phase != TickEvent.Phase.END) return
        val server = ServerLifecycleHooks.getCurrentServer() ?: return
        // The hunt is checked for every player once every 20 server ticks. Each player's own
        // timing is further gated by TAG_HUNT_NEXT.
        if (server.tickCount % 20 == 0) {
            for (player in server.playerList.players) tickHunt(player)
        }
        // One timestamp is shared by every mob ticked in this pass.
        val now = System.currentTimeMillis()
        val dead = ArrayList<UUID>()
        // Each id is looked up in every level. A mob not found in any loaded level, a dead mob or
        // one no longer possessed is dropped, and onJoin re-adds it if it loads again.
        for (id in tracked) {
            var resolved = false
            for (level in server.allLevels) {
                val mob = level.getEntity(id) as? net.minecraft.world.entity.monster.Monster ?: continue
                resolved = true
                if (!mob.isAlive || !isPossessed(mob)) { dead.add(id); continue }
                tickPossessed(mob, now)
            }
            if (!resolved) dead.add(id)
        }
        // Removal happens after the loop, so the set being iterated is not changed during the
        // walk.
        tracked.removeAll(dead.toSet())
    }

    private fun tickHunt(player: ServerPlayer) {
        // No hunt happens for dead, spectating, creative or sleeping players, or on peaceful
        // difficulty.
        if (!player.isAlive || player.isSpectator || player.isCreative || player.isSleeping) return
        val level = player.level() as? ServerLevel ?: return
        if (level.difficulty == Difficulty.PEACEFUL) return
        val cfg = MorpgWorldBalance.get()
        val tag = player.persistentData
        val now = level.gameTime
        // The first call only schedules. The offset comes from the UUID hash with its sign bit
        // cleared, modulo the interval. For example, a masked hash of 5000 with an interval of
        // 1200 gives a first check 200 ticks later, which spreads players apart.
        if (tag.getLong(TAG_HUNT_NEXT) <= 0L) {
            val stagger = (player.uuid.hashCode().toLong() and 0x7FFF_FFFFL) %
                cfg.possessedHuntIntervalTicks.coerceAtLeast(1)
            tag.putLong(TAG_HUNT_NEXT, now + stagger)
            return
        }
        if (now < tag.getLong(TAG_HUNT_NEXT)) return
        // The next check is scheduled before the eligibility and cooldown checks, so any rejection
        // still waits a full interval. The interval is at least 20 ticks.
        tag.putLong(TAG_HUNT_NEXT, now + cfg.possessedHuntIntervalTicks.coerceAtLeast(20))
        if (!huntEligible(player, cfg)) return
        // After a successful spawn, no new hunt can happen until the cooldown tick.
        if (now < tag.getLong(TAG_HUNT_CD)) return

        val around = player.boundingBox.inflate(cfg.possessedHuntRange)
        val nearby = level.getEntitiesOfClass(net.minecraft.world.entity.monster.Monster::class.java, around) {
            it.isAlive && isPossessed(it)
        }
        // No new hunter spawns while the configured number of possessed mobs are already alive
        // within the range.
        if (nearby.size >= cfg.possessedHuntMaxNearby) return

        // Pity: каждый промах повышает шанс на следующей проверке.
        val misses = tag.getInt(TAG_HUNT_MISSES).coerceAtLeast(0)
        // For example, a base of 0.05, pity of 0.02 and 3 misses give 0.11. The cap bounds the
        // result.
        val chance = (cfg.possessedHuntBase + misses * cfg.possessedHuntPity).coerceAtMost(cfg.possessedHuntCap)
        if (player.random.nextDouble() >= chance) {
            tag.putInt(TAG_HUNT_MISSES, misses + 1)
            return
        }

        // A failed spawn keeps the miss count and sets no cooldown, so the next interval tries
        // again at the same chance.
        if (!spawnHunt(player)) return
        tag.putInt(TAG_HUNT_MISSES, 0)
        tag.putLong(TAG_HUNT_CD, now + cfg.possessedHuntCooldownTicks.coerceAtLeast(0))
    }

    /**
     * Below the cave Y level a hunt is always allowed. Above it, both the world day and the player
     * level must be strictly greater than their thresholds, and a player with no capability is
     * never eligible.
     */
    private fun huntEligible(player: ServerPlayer, cfg: MorpgWorldBalance.Snapshot): Boolean {
        // В пещерах можно с самого начала.
        if (player.y < cfg.possessedHuntCaveY) return true
        val d = MorpgWorldDays.days(player.level())
        val data = MorpgCapabilities.get(player) ?: return false
        return d > cfg.possessedHuntMinDay && data.level > cfg.possessedHuntMinLevel
    }

    /**
     * Spawns one possessed copy of the player's class near the player and aims it at them. Returns
     * true only if the mob entered the world.
     */
    private fun spawnHunt(player: ServerPlayer): Boolean {
        val level = player.level() as? ServerLevel ?: return false
        val pos = findHuntPos(level, player) ?: return false

        val type = SUMMON_TYPES[player.random.nextInt(SUMMON_TYPES.size)]
        val mob = type.create(level) as? net.minecraft.world.entity.monster.Monster ?: return false
        mob.moveTo(
            pos.x,
            pos.y,
            pos.z,
            player.random.nextFloat() * 360f,
            0f
        )
        // The mob is created but not yet added. Discarding it when the spot collides leaves
        // nothing behind.
        if (!level.noCollision(mob)) {
            mob.discard()
            return false
        }
        // possessFromPlayer сам добавляет в tracked и ставит имя/статы.
        possessFromPlayer(mob, player)
        if (!isPossessed(mob)) {
            mob.discard()
            return false
        }
        level.addFreshEntity(mob)
        // The target and last hurt-by player are set after adding, so the mob heads straight for
        // the player.
        mob.target = player
        mob.setLastHurtByPlayer(player)
        return true
    }

    /** Random surface (чуть ниже/выше feet) на 18-32 блоках от игрока. */
    private fun findHuntPos(level: ServerLevel, player: Player): Vec3? {
        // Tries up to 16 random points on a ring 18 to 32 blocks away. Each column is scanned from
        // 8 above the player's feet height down to 14 below, so the highest standable block wins,
        // and the result is centered on that block.
        val rnd = player.random
        repeat(16) {
            val ang = rnd.nextDouble() * Math.PI * 2
            val dist = 18.0 + rnd.nextDouble() * 14.0
            val bx = player.x + cos(ang) * dist
            val bz = player.z + sin(ang) * dist
            // Сканируем колонну от y игрока +8 вниз до -14.
            for (dy in 8 downTo -14) {
                // containing floors the double coordinates to the block that holds them.
                val pos = BlockPos.containing(bx, player.y, bz).offset(0, dy, 0)
                if (canStandAt(level, pos)) {
                    return Vec3(pos.x + 0.5, pos.y.toDouble(), pos.z + 0.5)
                }
            }
        }
        return null
    }

    private fun canStandAt(level: ServerLevel, feet: BlockPos): Boolean {
        // A spot must be loaded, stand on a block with a sturdy top face, hold no fluid and have
        // empty collision at both the feet and the head block.
        if (!level.isLoaded(feet)) return false
        val below = feet.below()
        val ground = level.getBlockState(below)
        if (!ground.isFaceSturdy(level, below, net.minecraft.core.Direction.UP)) return false
        if (!level.getFluidState(feet).isEmpty) return false
        if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty) return false
        if (!level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty) return false
        return true
    }

    /**
     * Сдвигает на deltaMs все ненулевые timestamp'ы в nbt
     * отслеживаемых одержимых мобов.
     */
    fun shiftTimestamps(server: net.minecraft.server.MinecraftServer, deltaMs: Long) {
        // Moves every positive timestamp of loaded tracked mobs forward by deltaMs, so timers keep
        // the same remaining time. For example, a stealth end of 1_000_500 with a delta of 30_000
        // becomes 1_030_500. Zero stays zero and still means unset.
        if (deltaMs <= 0L) return
        // Only millisecond timestamps are listed. Shield charges, stats, level and hunt ticks are
        // not shifted.
        val keys = arrayOf(
            TAG_ACTIVE_AT, TAG_NEXT_ACTIVE_AT, TAG_HEALER_NEXT,
            TAG_ASSASIN_STEALTH_END, TAG_UNDYING_REVERSE_END, TAG_FURY_ACTIVE_END,
            TAG_DOOM_ZONE_END, TAG_RAZOR_STORM_END, TAG_SLASHER_TRANCE_END,
            TAG_DOOM_NEXT, TAG_RAZOR_NEXT, TAG_SLASHER_NEXT,
            TAG_UNDYING_CD, TAG_VAMPIRE_ACTIVE_END, TAG_VAMPIRE_PROC
        )
        for (id in tracked) {
            for (level in server.allLevels) {
                val mob = level.getEntity(id) as? net.minecraft.world.entity.monster.Monster ?: continue
                val tag = mob.persistentData
                for (k in keys) {
                    val v = tag.getLong(k)
                    if (v > 0L) tag.putLong(k, v + deltaMs)
                }
            }
        }
    }

    private fun tickPossessed(mob: net.minecraft.world.entity.monster.Monster, now: Long) {
        // Attributes are rebuilt every tick, so a changed stat tag takes effect on the next tick.
        applyAttributes(mob)
        val tag = mob.persistentData
        val end = tag.getInt(TAG_END)
        // Regeneration fires once every 20 mob ticks, at END_REGEN_PER_SEC health per END point.
        if (mob.tickCount % 20 == 0 && end > 0) {
            mob.heal((end * MorpgCommonConfig.END_REGEN_PER_SEC.get()).toFloat())
        }

        val cls = classId(mob)

        if (cls == "assasin" && now < tag.getLong(TAG_ASSASIN_STEALTH_END)) {
            mob.isInvisible = true
        }

        // The healer passive fires every 20 s. It heals the mob for 10 + 0.5 * INT and every other
        // non-player living entity within 6 blocks for 6 + 0.3 * INT.
        if (cls == "healer" && now >= tag.getLong(TAG_HEALER_NEXT)) {
            tag.putLong(TAG_HEALER_NEXT, now + 20000)
            val intPts = tag.getInt(TAG_INT)
            mob.heal(10f + intPts * 0.5f)
            mob.level().getEntitiesOfClass(LivingEntity::class.java, mob.boundingBox.inflate(6.0))
                .forEach { ally ->
                    if (ally != mob && ally !is Player) {
                        ally.heal(6f + intPts * 0.3f)
                    }
                }
        }

        // Timed effects run before the actives switch and the target check, so zones, storms and
        // trances keep running with no target.
        tickTimed(mob, cls, tag, now)

        // The doom zone is drawn every 4 mob ticks, with the same radius tickTimed uses for
        // damage.
        if (cls == "doom" && now < tag.getLong(TAG_DOOM_ZONE_END) && mob.tickCount % 4 == 0) {
            val level = mob.level() as? ServerLevel
            if (level != null) {
                MorpgDoom.renderZoneAt(
                    level,
                    mob.x,
                    mob.y + 0.05,
                    mob.z,
                    if (hasTalent(mob, "doom_sphere_of_horror")) 7.0 else 5.0
                )
            }
        }

        if (!MorpgWorldBalance.get().possessedUseActives) return

        // Both the post-possession grace period and the shared cooldown must have passed.
        if (now >= tag.getLong(TAG_ACTIVE_AT) && now >= tag.getLong(TAG_NEXT_ACTIVE_AT)) {
            // These returns leave tickPossessed, so the active is simply retried on the next tick.
            val target = mob.target as? Player ?: return
            if (target.distanceToSqr(mob) > 24.0 * 24.0) return
            runActive(mob, cls, target, tag, now)
        }
    }

    private fun runActive(
        mob: net.minecraft.world.entity.monster.Monster,
        cls: String,
        target: Player,
        tag: CompoundTag,
        now: Long
    ) {
        val str = tag.getInt(TAG_STR)
        val agi = tag.getInt(TAG_AGI)
        val intPts = tag.getInt(TAG_INT)
        val endPts = tag.getInt(TAG_END)
        // Attack damage is treated as at least 4, including when the attribute is missing.
        val atkBase = mob.getAttribute(Attributes.ATTACK_DAMAGE)?.value?.toFloat()?.coerceAtLeast(4f) ?: 4f

        // Cooldowns in ms. Classes not listed, such as inquisitor and alchemist, use 25 s.
        val cd = when (cls) {
            "slasher" -> 12_000L
            "paladin" -> 45_000L
            "duelist" -> if (hasTalent(mob, "duelist_master")) 5_000L else 8_000L
            "mage" -> 12_000L
            "healer" -> 20_000L
            "assasin" -> if (hasTalent(mob, "assasin_shadow")) 45_000L else 60_000L
            "undying" -> 100_000L
            "doom" -> if (hasTalent(mob, "doom_oblivion")) 100_000L else 160_000L
            "fury" -> 45_000L
            "razor" -> 120_000L
            "vampire" -> 32_000L
            else -> 25_000L
        }
        // The range check comes before the cooldown is set, so a target out of reach does not
        // spend the cooldown.
        if ((cls == "slasher" && mob.distanceTo(target) > 5.5) ||
            (cls == "assasin" && mob.distanceTo(target) > 4.0) ||
            (cls == "duelist" && mob.distanceTo(target) > 6.0)
        ) return
        // The cooldown is set before the ability runs, so an ability that ends up doing nothing
        // still spends it.
        tag.putLong(TAG_NEXT_ACTIVE_AT, now + cd)

        when (cls) {
            "slasher" -> {
                val dmg = atkBase * (if (hasTalent(mob, "slasher_sharp_blade")) 3.0f else 2.5f)
                dashHitPlayer(mob, target, dmg, 5.5, "slasher_slash")
                tag.putLong(
                    TAG_SLASHER_TRANCE_END,
                    now + if (hasTalent(mob, "slasher_long_trance")) 3600L else 2400L
                )
                // The first trance pulse in tickTimed comes 200 ms after the slash.
                tag.putLong(TAG_SLASHER_NEXT, now + 200L)
            }

            "inquisitor" -> {
                val r = if (hasTalent(mob, "inquisitor_silence_radius")) 20.0 else 16.0
                val silenceMs = if (hasTalent(mob, "inquisitor_long_silence")) 6000L else 3000L
                // The box is inflated by r and then filtered to a true sphere of radius r.
                mob.level().getEntitiesOfClass(Player::class.java, mob.boundingBox.inflate(r)) { it.distanceToSqr(mob) <= r * r }
                    .forEach { p ->
                        MorpgClassRuntime.applySilence(p, silenceMs)
                        p.hurt(MorpgDamage.create(mob.level(), "inquisitor_silence", mob), 8f + intPts * 0.04f)
                    }
            }

            "paladin" -> {
                // These charges are used up in onHurt, one per incoming hit.
                tag.putInt(TAG_PALADIN_SHIELD, if (hasTalent(mob, "paladin_extra_protection")) 6 else 4)
                // Absorption is raised to 20% of max health but never lowered.
                mob.absorptionAmount = max(mob.absorptionAmount, mob.maxHealth * 0.2f)
                mob.addEffect(MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 0, true, false, true))
            }

            "duelist" -> {
                // For example, an atkBase of 10 and 50 AGI give 20 + 1.5 = 21.5.
                val dmg = atkBase * 2.0f + agi * 0.03f
                dashHitPlayer(mob, target, dmg, 6.0, "duelist_dash")
            }

            "mage" -> {
                val eye = mob.eyePosition
                val dir = target.eyePosition.subtract(eye)
                // The fireball is skipped when the eyes almost coincide, because normalizing that
                // vector is not meaningful. The cooldown is still spent.
                if (dir.lengthSqr() >= 1e-3) {
                    val ball = MageFireballEntity(MorpgEntityTypes.MAGE_FIREBALL.get(), mob.level())
                    ball.launch(mob, 45.0f + intPts * 0.25f, if (hasTalent(mob, "mage_pyromaniac")) 7 else 5, 1.2f, dir.normalize().scale(1.2))
                    mob.level().addFreshEntity(ball)
                }
            }

            "healer" -> {
                // The talent only switches the per-INT factor. For example, 40 INT without it
                // gives 14 + 28 = 42.
                mob.heal(14f + intPts * if (hasTalent(mob, "healer_master")) 0.9f else 0.7f)
                val r = if (hasTalent(mob, "healer_wide")) 8.0 else 6.0
                mob.level().getEntitiesOfClass(LivingEntity::class.java, mob.boundingBox.inflate(r)).forEach { ally ->
                    if (ally != mob && ally !is Player) ally.heal(8f + intPts * 0.35f)
                }
            }

            "assasin" -> {
                val stealth = if (hasTalent(mob, "assasin_shadow")) 10_000L else 6_000L
                tag.putLong(TAG_ASSASIN_STEALTH_END, now + stealth)
                mob.isInvisible = true
                // The effect duration converts ms to ticks at 50 ms per tick, so 6_000 ms becomes
                // 120 ticks.
                mob.addEffect(MobEffectInstance(MobEffects.INVISIBILITY, (stealth / 50).toInt(), 0, true, false, true))
                mob.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1, true, false, true))
                target.addEffect(MobEffectInstance(MobEffects.POISON, 100, if (hasTalent(mob, "assasin_poison")) 1 else 0, true, false, true))
                target.hurt(mob.level().damageSources().mobAttack(mob), atkBase * 1.6f + agi * 0.04f)
            }

            "undying" -> {
                // Starts damage reversal and also pushes the last-stand cooldown out 90 s, so the
                // passive in onHurt cannot trigger right after.
                tag.putLong(TAG_UNDYING_REVERSE_END, now + if (hasTalent(mob, "undying_exchange")) 10_000L else 6_000L)
                tag.putLong(TAG_UNDYING_CD, now + 90_000L)
                mob.heal(max(8f, mob.maxHealth * 0.25f))
                mob.addEffect(MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 1, true, false, true))
            }

            "doom" -> {
                tag.putLong(TAG_DOOM_ZONE_END, now + if (hasTalent(mob, "doom_sphere_of_horror")) 18_000L else 15_000L)
                // Setting DOOM_NEXT to now makes the first zone pulse fire on the next tick.
                tag.putLong(TAG_DOOM_NEXT, now)
                MorpgStun.apply(target, 1200L)
                target.hurt(MorpgDamage.magic(mob.level(), "doom_passive_magic", mob), 6.0f + endPts * 0.04f)
            }

            "fury" -> {
                // The end time is read in onHurt, both to raise reflection and to boost this mob's
                // outgoing damage by 25%.
                tag.putLong(TAG_FURY_ACTIVE_END, now + if (hasTalent(mob, "fury_rage")) 9_000L else 6_000L)
                mob.addEffect(MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 1, true, false, true))
            }

            "razor" -> {
                tag.putLong(TAG_RAZOR_STORM_END, now + 8_000L)
                // Setting RAZOR_NEXT to now makes the first strike come on the next tick.
                tag.putLong(TAG_RAZOR_NEXT, now)
                MorpgClassFx.play(mob, net.minecraft.core.particles.ParticleTypes.CRIT, 20, 0.4, 0.02, net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_THUNDER, 1.0f, 1.0f)
            }

            "vampire" -> {
                tag.putLong(TAG_VAMPIRE_ACTIVE_END, now + VAMPIRE_ACTIVE_MS)
                // The effects are copied to a list first, so removing them does not change the
                // collection being iterated.
                mob.activeEffects.toList().forEach { inst ->
                    if (!inst.effect.isBeneficial) mob.removeEffect(inst.effect)
                }
                mob.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SPEED, 80, 0, true, false, true))
                MorpgClassFx.play(mob, net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR, 16, 0.4, 0.02, net.minecraft.sounds.SoundEvents.GENERIC_DRINK, 0.7f, 0.8f)
            }

            "alchemist" -> {
                target.addEffect(MobEffectInstance(MobEffects.POISON, 160, 1, true, false, true))
                target.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1, true, false, true))
                target.hurt(mob.level().damageSources().magic(), 6f + intPts * 0.08f)
            }

            else -> {
                target.hurt(mob.level().damageSources().mobAttack(mob), atkBase + str * 0.03f)
            }
        }

        // Every class, including the default hit, plays this shared crit burst after its own
        // ability.
        MorpgClassFx.play(mob, net.minecraft.core.particles.ParticleTypes.CRIT, 12, 0.4, 0.02, net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_STRONG, 0.7f, 1.0f)
    }

    private fun tickTimed(mob: net.minecraft.world.entity.monster.Monster, cls: String, tag: CompoundTag, now: Long) {
        if (cls == "assasin") {
            // The invisibility flag is reasserted while stealth lasts. When it ends, the tag is
            // reset to 0 so the cleanup runs once, and the flag stays on if an invisibility effect
            // is still active.
            if (now < tag.getLong(TAG_ASSASIN_STEALTH_END)) {
                if (!mob.isInvisible) mob.isInvisible = true
            } else if (tag.getLong(TAG_ASSASIN_STEALTH_END) > 0L) {
                tag.putLong(TAG_ASSASIN_STEALTH_END, 0L)
                if (!mob.hasEffect(MobEffects.INVISIBILITY)) mob.isInvisible = false
            }
        }

        // While the zone lasts, it pulses once per second on every player within a true sphere of
        // radius r.
        if (cls == "doom" && now < tag.getLong(TAG_DOOM_ZONE_END) && now >= tag.getLong(TAG_DOOM_NEXT)) {
            tag.putLong(TAG_DOOM_NEXT, now + 1000)
            val r = if (hasTalent(mob, "doom_sphere_of_horror")) 7.0 else 5.0
            mob.level().getEntitiesOfClass(Player::class.java, mob.boundingBox.inflate(r)) { it.distanceToSqr(mob) <= r * r }
                .forEach { p ->
                    p.hurt(mob.level().damageSources().magic(), if (hasTalent(mob, "doom_oblivion")) 5f else 3f)
                    if (hasTalent(mob, "doom_silence")) MorpgClassRuntime.applySilence(p, 1500)
                }
        }

        if (cls == "razor" && now < tag.getLong(TAG_RAZOR_STORM_END) && now >= tag.getLong(TAG_RAZOR_NEXT)) {
            tag.putLong(TAG_RAZOR_NEXT, now + if (hasTalent(mob, "razor_storm")) 500L else 800L)
            // If no player is near, this return leaves tickTimed. The slasher block below only
            // runs for the slasher class, so it never loses a pulse this way.
            val target = mob.level().getNearestPlayer(mob, if (hasTalent(mob, "razor_chain")) 12.0 else 8.0) ?: return
            target.hurt(mob.level().damageSources().magic(), 8f + tag.getInt(TAG_INT) * 0.08f)
            MorpgStun.apply(target, 250L)
            spawnLightning(mob, target)
        }

        // Trance pulses every 250 ms for 35% of attack damage, with a floor of 3, on players
        // inside a 3-block box.
        if (cls == "slasher" && now < tag.getLong(TAG_SLASHER_TRANCE_END) && now >= tag.getLong(TAG_SLASHER_NEXT)) {
            tag.putLong(TAG_SLASHER_NEXT, now + 250L)
            val atkBase = mob.getAttribute(Attributes.ATTACK_DAMAGE)?.value?.toFloat()?.coerceAtLeast(3f) ?: 3f
            mob.level().getEntitiesOfClass(Player::class.java, mob.boundingBox.inflate(3.0)).forEach { p ->
                p.hurt(MorpgDamage.magic(mob.level(), "slasher_trance", mob), atkBase * 0.35f)
            }
        }
    }

    private fun dashHitPlayer(
        mob: net.minecraft.world.entity.monster.Monster,
        target: Player,
        damage: Float,
        maxRange: Double,
        damageId: String
    ) {
        // Also re-checks range, because a caller's range check may differ from this one.
        val dist = mob.distanceTo(target).toDouble()
        if (dist > maxRange) return
        val clip = mob.level().clip(
            ClipContext(
                mob.eyePosition,
                target.eyePosition,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                mob
            )
        )
        // Line of sight is blocked only when a block is hit more than 1 block away from the
        // target's eyes.
        if (clip.type == HitResult.Type.BLOCK && clip.location.distanceTo(target.eyePosition) > 1.0) return

        val toTarget = target.position().subtract(mob.position())
        if (toTarget.lengthSqr() > 1e-4) {
            val dir = toTarget.normalize()
            // The mob stops 1.2 blocks short. For example, at a distance of 5 it moves 3.8 blocks
            // toward the target.
            val close = (dist - 1.2).coerceAtLeast(0.0)
            val dest = mob.position().add(dir.scale(close))
            mob.moveTo(dest.x, dest.y, dest.z, mob.yRot, mob.xRot)
            mob.hasImpulse = true
        }
        target.hurt(MorpgDamage.create(mob.level(), damageId, mob), damage)
    }

    private fun spawnLightning(mob: net.minecraft.world.entity.monster.Monster, target: LivingEntity) {
        // The bolt is visual only, so it adds effect without its own damage or fire.
        val bolt = net.minecraft.world.entity.EntityType.LIGHTNING_BOLT.create(mob.level())
            as? net.minecraft.world.entity.LightningBolt ?: return
        bolt.setVisualOnly(true)
        bolt.moveTo(target.x, target.y, target.z, 0f, 0f)
        mob.level().addFreshEntity(bolt)
    }

    private fun hasTalent(mob: LivingEntity, id: String): Boolean {
        // Splits the stored list on commas and trims the ids. MorpgClassFx.matches then decides
        // the match.
        val talents = mob.persistentData.getString(TAG_TALENTS)
            .split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        return MorpgClassFx.matches(talents, id)
    }

    /**
     * HIGHEST priority lets the shield, reversal and dodge cancel the hit before normal-priority
     * listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onHurt(event: LivingHurtEvent) {
        val victim = event.entity
        if (victim is net.minecraft.world.entity.monster.Monster && isPossessed(victim)) {
            val tag = victim.persistentData
            val now = System.currentTimeMillis()
            // Defensive checks run in order, and the first one that applies cancels the hit and
            // returns. In that case the fury damage boost on the attacker is not applied.
            if (tag.getInt(TAG_PALADIN_SHIELD) > 0) {
                tag.putInt(TAG_PALADIN_SHIELD, tag.getInt(TAG_PALADIN_SHIELD) - 1)
                event.amount = 0f
                event.isCanceled = true
                return
            }
            // While reversal is active, each incoming hit heals the mob by its amount instead of
            // hurting it.
            if (now < tag.getLong(TAG_UNDYING_REVERSE_END)) {
                victim.heal(event.amount)
                event.amount = 0f
                event.isCanceled = true
                return
            }
            // Last stand triggers when a hit would leave 2 HP or less. For example, 10 health
            // taking 9 leaves 1, so the hit is cancelled and reversal starts. The cooldown tag
            // defaults to 0, so the first trigger is always available.
            if (now >= tag.getLong(TAG_UNDYING_CD) && classId(victim) == "undying") {
                val hp = victim.health - event.amount
                if (hp <= 2f) {
                    tag.putLong(TAG_UNDYING_REVERSE_END, now + if (hasTalent(victim, "undying_exchange")) 10_000L else 6_000L)
                    tag.putLong(TAG_UNDYING_CD, now + 140_000L)
                    event.amount = 0f
                    event.isCanceled = true
                    return
                }
            }
            if (classId(victim) == "assasin" && now < tag.getLong(TAG_ASSASIN_STEALTH_END)) {
                // For example, 100 AGI gives 0.15 + 0.15 = 0.30. The 0.45 cap is reached at 200
                // AGI.
                val dodge = (0.15f + tag.getInt(TAG_AGI) * 0.0015f).coerceAtMost(0.45f)
                if (victim.random.nextFloat() < dodge) {
                    event.amount = 0f
                    event.isCanceled = true
                    return
                }
            }
            if (classId(victim) == "fury") {
                val src = event.source.entity as? LivingEntity
                if (src != null && src != victim) {
                    val active = now < tag.getLong(TAG_FURY_ACTIVE_END)
                    // Reflection is 0.15 by default, 0.20 with the mirror talent and 0.30 while
                    // the active runs. The wrath talent adds END * 0.0005, doubled while active:
                    // for example, 200 END while active gives 0.30 + 0.20 = 0.50.
                    val baseRate = if (active) 0.30f else if (hasTalent(victim, "fury_mirror")) 0.20f else 0.15f
                    var rate = baseRate
                    if (hasTalent(victim, "fury_wrath")) {
                        val bonus = tag.getInt(TAG_END) * 0.05f / 100f
                        rate += if (active) bonus * 2f else bonus
                    }
                    val reflected = event.amount * rate
                    if (reflected > 0f) {
                        val reflectSrc = MorpgDamage.create(victim.level(), "fury_reflect", victim)
                        val pierce = hasTalent(victim, "fury_true_mirror")
                        if (pierce) MorpgDamage.markPierce(reflectSrc)
                        // The pierce talent marks the source and sends the amount through
                        // armorIgnorePublic with 0.40.
                        val toApply = if (pierce)
                            MorpgClassCombat.armorIgnorePublic(src, reflected, 0.40f)
                        else reflected
                        src.hurt(reflectSrc, toApply)
                        // Lifesteal from reflection is 50% active or 20% otherwise with any of the
                        // blood talents, 30% while active without them, and none otherwise.
                        val healFrac = when {
                            hasTalent(victim, "fury_blood_mirror") || hasTalent(victim, "fury_bloodlust") || hasTalent(victim, "fury_bloody_mirror") -> if (active) 0.50f else 0.20f
                            active -> 0.30f
                            else -> 0f
                        }
                        if (healFrac > 0f) victim.heal(reflected * healFrac)
                    }
                }
            }
        }

        // A possessed attacker in the fury active deals 25% more to any victim, possessed or not.
        val attacker = event.source.entity as? net.minecraft.world.entity.monster.Monster
        if (attacker != null && isPossessed(attacker) && attacker != victim) {
            val tag = attacker.persistentData
            if (System.currentTimeMillis() < tag.getLong(TAG_FURY_ACTIVE_END)) {
                event.amount *= 1.25f
            }
        }
    }

    @JvmStatic
    @SubscribeEvent
    fun onDamage(event: net.minecraftforge.event.entity.living.LivingDamageEvent) {
        // Client-side events and zero damage are ignored. Only possessed vampires trigger the
        // drain.
        if (event.entity.level().isClientSide || event.amount <= 0f) return
        val attacker = event.source.entity as? net.minecraft.world.entity.monster.Monster ?: return
        if (!isPossessed(attacker) || classId(attacker) != "vampire") return
        // The drain's own hit fires this event again. Skipping its damage id prevents recursion.
        if (MorpgDamage.id(event.source) == "vampire_drain") return
        vampireDrain(attacker, event.entity, attacker.persistentData, System.currentTimeMillis())
    }

    private fun vampireDrain(
        attacker: net.minecraft.world.entity.monster.Monster,
        target: LivingEntity,
        tag: CompoundTag,
        now: Long
    ) {
        // Drains are throttled per attacker by TAG_VAMPIRE_PROC. A dead target or one with zero
        // max health gets nothing.
        if (now < tag.getLong(TAG_VAMPIRE_PROC)) return
        val maxHp = target.maxHealth
        if (maxHp <= 0f || !target.isAlive) return

        val active = now < tag.getLong(TAG_VAMPIRE_ACTIVE_END)
        // The throttle is written before the hurt, so any nested event inside the same drain is
        // also blocked.
        tag.putLong(TAG_VAMPIRE_PROC, now + if (active) VAMPIRE_PROC_ACTIVE_MS else VAMPIRE_PROC_MS)

        val lvl = tag.getInt(TAG_LEVEL).coerceAtLeast(1)
        val intPts = tag.getInt(TAG_INT)
        val spellMul = 1f + intPts * 0.001f
        val spread = if (hasTalent(attacker, "vampire_amplify")) 0.015f else 0f
        // For example, with 400 max HP, 100 INT (spellMul 1.1) and level 10, damage is min(24.2,
        // 35) = 24.2 and heal is min(11, 20) = 11, which becomes 13.2 while active.
        val dmg = min(
            maxHp * (VAMPIRE_DRAIN_DMG_PCT + spread) * spellMul,
            (10f + 2.5f * lvl)
        )
        var heal = min(
            maxHp * (VAMPIRE_DRAIN_HEAL_PCT + spread) * spellMul,
            (10f + 1.0f * lvl)
        )
        if (active) heal *= 1.2f
        // A small heal is still raised to the floor. For example, at level 10 a 0.55 heal from a
        // 20 HP target becomes 2.0.
        val healFloor = 1.5f + 0.05f * lvl
        if (dmg <= 0f && heal <= 0f) return

        val armorIgnore = if (hasTalent(attacker, "vampire_pierce"))
            (intPts * 0.0025f).coerceIn(0f, 1f) else 0f

        // Снимаем кадры неуязвимости цели на время дренажа, затем возвращаем.
        val prevInvulnerable = target.invulnerableTime
        // Invulnerability frames left by the triggering hit would absorb the drain. They are
        // cleared for the drain and restored in finally, even if the hurt throws.
        target.invulnerableTime = 0
        try {
            if (dmg > 0f) {
                val out = if (armorIgnore > 0f)
                    MorpgClassCombat.armorIgnorePublic(target, dmg, armorIgnore) else dmg
                target.hurt(MorpgDamage.create(target.level(), "vampire_drain", attacker), out)
            }
            attacker.heal(max(healFloor, heal))
        } finally {
            target.invulnerableTime = prevInvulnerable
        }
        MorpgClassFx.play(
            target,
            net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
            8, 0.3, 0.02,
            net.minecraft.sounds.SoundEvents.GENERIC_HURT, 0.6f, 1.3f
        )
    }

    @SubscribeEvent
    @JvmStatic
    fun onDeath(event: LivingDeathEvent) {
        val victim = event.entity as? net.minecraft.world.entity.monster.Monster ?: return
        if (!isPossessed(victim)) return

        // Only player kills grant experience. The mob leaves tracked here instead of waiting for
        // the next tick pass.
        val killer = event.source.entity as? Player ?: return
        if (killer.level().isClientSide) return

        tracked.remove(victim.uuid)

        val intPts = victim.persistentData.getInt(TAG_INT)
        // For example, 40 max health, a multiplier of 1.0 and 20 INT give 40 * 0.5 * 1.3 = 26. The
        // result is rounded and never less than 1.
        val exp = (victim.maxHealth * 0.5 * MorpgWorldBalance.get().possessedExpMul * (1.0 + intPts * 0.015)).roundToLong().coerceAtLeast(1)
        MorpgCapabilities.get(killer)?.addExp(exp)
    }
}
