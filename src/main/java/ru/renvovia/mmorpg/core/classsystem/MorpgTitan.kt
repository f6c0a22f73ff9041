/*
 * Runs the Titan class on the server: its passive speed and health modifiers, a 6-second form with
 * distance-based stomps, optional sceptre waves, a barrier and a dash, a short root on players it
 * stomps, and a hitbox scaled by SCALE. activate stores an ActiveState in active, and each later
 * call to tick reads the form timer from MorpgPlayerData, moves the player's stomp counter and
 * waves forward, and drops the state once the timer has run out. The Forge handlers check
 * isFormActive to change outgoing attacks, incoming hurt and damage, knockback and slow effects.
 * roots holds wall-clock end times that tickRoot reads from both the player tick and the server
 * tick. lastVisual caches the last hitbox flag, so syncVisual only refreshes dimensions and
 * notifies trackers when the flag changes.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityDimensions
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MoverType
import net.minecraft.world.entity.Pose
import net.minecraft.world.entity.ai.attributes.Attribute
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.EntityEvent
import net.minecraftforge.event.entity.living.LivingAttackEvent
import net.minecraftforge.event.entity.living.LivingDamageEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.living.LivingKnockBackEvent
import net.minecraftforge.event.entity.living.MobEffectEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.server.ServerLifecycleHooks
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.network.TitanSyncPayload
import ru.renvovia.mmorpg.core.stamina.MorpgStaminaSystem

/**
 * Класс Titan: пассивно +20% скорости, сопротивление замедлению и увеличенный
 * в 1.25 раза хитбокс.
 *
 * Форма (6 секунд): топот по пройденному пути, с Soul Sceptre +40% скорости и
 * 8 Titan Waves по 8 магического урона.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgTitan {
    /**
     * Scales width, height and eye height in applySize; a standing 0.6×1.8 box becomes 0.75×2.25.
     */
    const val SCALE = 1.25f
    /**
     * Fixed modifier UUIDs let sync and remove find and replace the modifier added on an earlier
     * tick instead of stacking a new one each time.
     */
    private val SPEED_UUID = UUID.fromString("6b6fb047-88c8-46a6-8449-c8646eb54e4f")
    private val HEALTH_UUID = UUID.fromString("f1863918-2212-49ec-a2ee-da12c22c6879")
    private val ROOT_UUID = UUID.fromString("ff63fbc4-8a44-4c01-b18e-46bbc2d8e14c")

    /**
     * One sceptre wave moving in a straight horizontal line; hit makes sure each entity takes this
     * wave's damage at most once.
     */
    private class Wave(var pos: Vec3, val dir: Vec3) {
        var distance = 0.0
        val hit = HashSet<UUID>()
    }

    /**
     * Runtime state of one running form: lastPos and walked feed tickDistance, and barrier is the
     * absorption still left.
     */
    private class ActiveState(var lastPos: Vec3, var barrier: Float) {
        val waves = ArrayList<Wave>()
        var walked = 0.0
    }

    /**
     * Keyed by player UUID; tick, clear and onLogout remove the entry once the form ends or the
     * player leaves.
     */
    private val active = ConcurrentHashMap<UUID, ActiveState>()
    /**
     * Times come from System.currentTimeMillis; onServerTick drops the entries of offline players
     * once they expire.
     */
    private val roots = ConcurrentHashMap<UUID, Long>() // UUID -> время окончания корня
    /**
     * A missing entry means unknown, so the next syncVisual always applies and broadcasts.
     */
    private val lastVisual = ConcurrentHashMap<UUID, Boolean>()

    /**
     * Активирует форму, а при уже активной форме и таланте делает рывок.
     * Возвращает false только если форма на перезарядке.
     */
    fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        // Reactivating during the form returns true even when dash does nothing because of its
        // cooldown or stamina.
        if (isFormActive(data, now)) {
            if (MorpgClassFx.talent(data, "titan_push")) dash(player, data, now)
            return true
        }
        val cdEnd = data.getCooldownEnd("titan_form")
        if (cdEnd > now) {
            MorpgClassFx.showCooldown(player, cdEnd - now)
            return false
        }
        // The cooldown starts at activation and runs alongside the form: with the 24 s base and no
        // adjustCooldown change, the form is ready again 18 s after it ends.
        val durationMs = 6_000L
        val cooldownBase = if (MorpgClassFx.talent(data, "titan_frenzied_stomp")) 16_000L else 24_000L
        data.setActiveEnd("titan_form", now + durationMs)
        data.setCooldownEnd("titan_form", now + MorpgClassFx.adjustCooldown(player, cooldownBase))
        // Resetting the dash cooldown lets the first dash of each form fire at once.
        data.setCooldownEnd("titan_dash", 0L)
        applyPassives(player, data, true)
        // The barrier is 40% of m_21233_() and is added on top of the current m_6103_() value;
        // tick takes the unused rest back off, never below 0, when the form ends.
        val barrier = if (MorpgClassFx.talent(data, "titan_nature_guardian")) player.m_21233_() * 0.4f else 0f
        val state = ActiveState(player.m_20182_(), barrier)
        if (barrier > 0f) {
            player.m_7911_(player.m_6103_() + barrier)
        }
        // С Soul Sceptre форма выпускает 8 волн во все стороны.
        if (data.hasSoulSceptre("titan")) spawnWaves(player, state)
        // Storing the state here lets tick find it instead of building a new one with
        // computeIfAbsent.
        active[player.m_20148_()] = state
        player.m_21195_(MobEffects.f_19596_)
        player.f_19789_ = 0f
        playStomp(player)
        return true
    }

    fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        // Non-Titan players are cleared on every tick; syncVisual returns early once the cached
        // flag is already false.
        if (data.classId != "titan") {
            clear(player, data)
            syncVisual(player, false)
            return
        }
        // Хитбокс и его синхронизация не зависят от формы.
        syncVisual(player, true)
        val form = isFormActive(data, now)
        // While silenced, the form timer keeps running, but the passives are applied as if the
        // form were off, and stomps and waves pause.
        val silenced = form && MorpgClassRuntime.isSilenced(player, now)
        applyPassives(player, data, form && !silenced)
        if (!form) {
            // Writing MIN_VALUE only once keeps later ticks from rewriting the same value.
            if (data.getActiveEnd("titan_form") != Long.MIN_VALUE) data.setActiveEnd("titan_form", Long.MIN_VALUE)
            active.remove(player.m_20148_())?.let { state ->
                if (state.barrier > 0f) player.m_7911_((player.m_6103_() - state.barrier).coerceAtLeast(0f))
            }
            return
        }
        if (silenced) return
        player.f_19789_ = 0f
        player.m_21195_(MobEffects.f_19596_)
        // A state built here starts at the current position, so the first distance delta is zero.
        val state = active.computeIfAbsent(player.m_20148_()) {
            ActiveState(player.m_20182_(), if (MorpgClassFx.talent(data, "titan_nature_guardian")) player.m_21233_() * 0.4f else 0f)
        }
        tickDistance(player, data, state)
        tickWaves(player, state)
    }

    /**
     * An end time of Long.MIN_VALUE, as written by clear and tick, always reads as inactive.
     */
    fun isFormActive(data: MorpgPlayerData, now: Long = System.currentTimeMillis()): Boolean =
        data.classId == "titan" && data.getActiveEnd("titan_form") > now

    /**
     * Сопротивление Titan замедлению и отбрасыванию: 30%, в активной форме
     * с Soul Sceptre — 60%.
     */
    fun slowResistance(
        player: Player,
        data: MorpgPlayerData,
        now: Long = System.currentTimeMillis()
    ): Float = when {
        // Branches are checked in order, so suppression wins over the sceptre bonus.
        data.classId != "titan" -> 0f
        MorpgSoulSceptre.isPassiveSuppressed(player) -> 0f
        isFormActive(data, now) && data.hasSoulSceptre("titan") -> 0.6f
        else -> 0.3f
    }

    /**
     * Sends one target's Titan flag to a single watcher; when the target has no data, the
     * case-insensitive equals on null yields false.
     */
    fun syncTo(watcher: ServerPlayer, target: Player) {
        val data = MorpgCapabilities.get(target)
        MorpgNetworking.toPlayer(watcher, TitanSyncPayload(target.m_19879_(), data?.classId.equals("titan", true)))
    }

    /**
     * Removing the cache entry first makes syncVisual apply and broadcast even if the flag did not
     * change.
     */
    fun resyncHitbox(player: Player) {
        // Сброс, чтобы syncVisual гарантированно применил и уведомил клиент заново.
        lastVisual.remove(player.m_20148_())
        val data = MorpgCapabilities.get(player)
        val titan = data?.classId.equals("titan", true)
        syncVisual(player, titan)
        player.m_6210_()
    }

    /**
     * Drops every per-player map entry and the root modifier so nothing is left behind for this
     * UUID.
     */
    fun onLogout(player: Player) {
        active.remove(player.m_20148_())
        lastVisual.remove(player.m_20148_())
        adjustingSlow.remove(player.m_20148_())
        pendingSlow.remove(player.m_20148_())
        clearRoot(player)
    }

    /**
     * Вызывать при каждой смене класса. Уход с Titan снимает форму, корень и
     * атрибуты; refreshDimensions сразу пересчитывает хитбокс.
     */
    fun onClassChanged(player: Player, classId: String) {
        val titan = classId.equals("titan", true)
        if (!titan) {
            MorpgCapabilities.get(player)?.let { clear(player, it) }
        }
        // Сброс кэша заставляет syncVisual ниже гарантированно применить размер.
        lastVisual.remove(player.m_20148_())
        syncVisual(player, titan)
        player.m_6210_()
    }

    /** Применяет масштаб Titan через refreshDimensions → EntityEvent.Size и уведомляет наблюдателей. */
    private fun syncVisual(player: Player, titan: Boolean) {
        // put returns the old flag; a null result on the first call forces the refresh.
        val previous = lastVisual.put(player.m_20148_(), titan)
        if (previous != null && previous == titan) return
        player.m_6210_()
        MorpgNetworking.toTracking(player, TitanSyncPayload(player.m_19879_(), titan))
    }

    private fun dash(player: Player, data: MorpgPlayerData, now: Long) {
        // The cooldown is checked before stamina, so no stamina is spent while the dash is on
        // cooldown.
        if (now < data.getCooldownEnd("titan_dash")) return
        if (!MorpgStaminaSystem.consume(player, 150.0)) return
        // Uses only the horizontal part of the look vector; looking straight up or down gives
        // near-zero length, so +Z is used instead.
        var forward = Vec3(player.m_20154_().f_82479_, 0.0, player.m_20154_().f_82481_)
        if (forward.m_82556_() < 1e-5) forward = Vec3(0.0, 0.0, 1.0)
        forward = forward.m_82541_()
        // right is forward turned a quarter turn: forward (0,0,1) gives right (-1,0,0).
        val right = Vec3(-forward.f_82481_, 0.0, forward.f_82479_)
        // Mixes forward and sideways by f_20902_ and f_20900_; with forward (0,0,1) and both at 1
        // the sum is (-1,0,1), which the next lines scale to about (-1.41,0,1.41).
        var direction = forward.m_82490_(player.f_20902_.toDouble()).m_82549_(right.m_82490_(player.f_20900_.toDouble()))
        if (direction.m_82556_() < 1e-5) direction = forward
        // Moves up to 2 blocks along the normalized direction, stopping at blocks in the way.
        val offset = direction.m_82541_().m_82490_(2.0)
        player.m_6478_(MoverType.SELF, offset)
        player.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_())
        data.setCooldownEnd("titan_dash", now + MorpgClassFx.adjustCooldown(player, 2_000L))
    }

    private fun spawnWaves(owner: Player, state: ActiveState) {
        repeat(8) { i ->
            val angle = Math.PI * 2.0 * i / 8.0
            state.waves.add(Wave(owner.m_20182_().m_82520_(0.0, 0.6, 0.0), Vec3(cos(angle), 0.0, sin(angle))))
        }
    }

    private fun tickWaves(owner: Player, state: ActiveState) {
        val level = owner.m_9236_() as? ServerLevel ?: return
        val iterator = state.waves.iterator()
        while (iterator.hasNext()) {
            val wave = iterator.next()
            // Each tick moves a wave 0.15 blocks; at the 9.0 limit that makes at most 60 ticks.
            val next = wave.pos.m_82549_(wave.dir.m_82490_(0.15))
            // Any block collider between the old and new position ends the wave; fluids are
            // ignored.
            val block = level.m_45547_(ClipContext(wave.pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner))
            if (block.m_6662_() != HitResult.Type.MISS) {
                iterator.remove()
                continue
            }
            // The box covers the step segment widened by 0.65 on every side, so entities next to
            // the path are hit too.
            val box = AABB(wave.pos, next).m_82400_(0.65)
            val targets = level.m_6443_(LivingEntity::class.java, box) { MorpgClassFx.isEnemy(owner, it) }
            for (target in targets) {
                // HashSet.add returns false for a UUID already present, so repeated overlaps deal
                // no more damage.
                if (wave.hit.add(target.m_20148_())) {
                    target.m_6469_(MorpgDamage.magic(owner.m_9236_(), "titan_wave", owner), 8f)
                    // Each newly hit target has its passives suppressed for 3 s.
                    MorpgPassiveSuppression.suppress(target, 3_000L)
                }
            }
            wave.pos = next
            wave.distance += 0.15
            level.m_8767_(ParticleTypes.f_123810_, next.f_82479_, next.f_82480_, next.f_82481_, 5, 0.12, 0.08, 0.12, 0.0)
            level.m_8767_(ParticleTypes.f_123809_, next.f_82479_, next.f_82480_ + 0.1, next.f_82481_, 3, 0.08, 0.06, 0.08, 0.02)
            level.m_8767_(ParticleTypes.f_123746_, next.f_82479_, next.f_82480_, next.f_82481_, 2, 0.08, 0.05, 0.08, 0.01)
            level.m_8767_(ParticleTypes.f_123745_, next.f_82479_, next.f_82480_ + 0.15, next.f_82481_, 2, 0.06, 0.08, 0.06, 0.01)
            if (wave.distance >= 9.0) iterator.remove()
        }
    }

    private fun applyPassives(player: Player, data: MorpgPlayerData, formActive: Boolean) {
        // MULTIPLY_TOTAL amounts: 0.20 makes speed ×1.2 and 0.40 makes it ×1.4; suppression
        // removes the modifier completely.
        val suppressed = MorpgSoulSceptre.isPassiveSuppressed(player)
        val sceptreForm = formActive && data.hasSoulSceptre("titan")
        sync(player, Attributes.f_22279_, SPEED_UUID, "mmorpg_titan_speed",
            if (suppressed) 0.0 else if (sceptreForm) 0.40 else 0.20)
        // With titan_stone_skin and no suppression, health is multiplied by 1.15.
        val hp = if (!suppressed && MorpgClassFx.talent(data, "titan_stone_skin")) 0.15 else 0.0
        sync(player, Attributes.f_22276_, HEALTH_UUID, "mmorpg_titan_health", hp)
        // Clamps m_21223_() down to m_21233_() after the health modifier changes, so losing the
        // bonus cannot leave the first above the second.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_())
    }

    /**
     * Removes everything Titan adds and marks the form as ended.
     */
    private fun clear(player: Player, data: MorpgPlayerData) {
        active.remove(player.m_20148_())
        clearRoot(player)
        remove(player, Attributes.f_22279_, SPEED_UUID)
        remove(player, Attributes.f_22276_, HEALTH_UUID)
        data.setActiveEnd("titan_form", Long.MIN_VALUE)
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_())
    }

    /**
     * Always removes the old modifier before adding, so calling this every tick keeps exactly one;
     * an amount near zero leaves none.
     */
    private fun sync(player: Player, attr: Attribute, uuid: UUID, name: String, amount: Double) {
        val instance = player.m_21051_(attr) ?: return
        instance.m_22120_(uuid)
        if (abs(amount) > 1e-8) instance.m_22118_(AttributeModifier(uuid, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL))
    }

    private fun remove(player: Player, attr: Attribute, uuid: UUID) {
        player.m_21051_(attr)?.m_22120_(uuid)
    }

    private fun tickDistance(player: Player, data: MorpgPlayerData, state: ActiveState) {
        val current = player.m_20182_()
        // Only horizontal movement counts, so falling or jumping in place adds nothing.
        val dx = current.f_82479_ - state.lastPos.f_82479_
        val dz = current.f_82481_ - state.lastPos.f_82481_
        val moved = sqrt(dx * dx + dz * dz)
        state.lastPos = current
        // lastPos is updated before this early return, so a skipped tick is never counted later; a
        // jump above 1.5 per tick, such as a full 2-block dash, is not counted.
        if (player.m_20159_() || !player.m_20096_() || moved > 1.5) return
        state.walked += moved
        val interval = if (MorpgClassFx.talent(data, "titan_swift_stomp")) 3.0 else 4.0
        // Carries the remainder over: walked 9 with interval 4 fires two stomps and leaves 1.
        while (state.walked >= interval) {
            state.walked -= interval
            triggerStomp(player, data)
        }
    }

    private fun triggerStomp(player: Player, data: MorpgPlayerData) {
        // With effStr 50, crushing tread deals 12+10=22, and the base stomp deals 10+5=15.
        val damage = if (MorpgClassFx.talent(data, "titan_crushing_tread")) {
            12f + data.effStr().toFloat() * 0.2f
        } else {
            10f + data.effStr().toFloat() * 0.1f
        }
        // Hits enemies within 3 blocks of the player's bounding box, not of its center.
        val area = player.m_20191_().m_82400_(3.0)
        for (target in player.m_9236_().m_45976_(LivingEntity::class.java, area)) {
            if (!MorpgClassFx.isEnemy(player, target)) continue
            target.m_6469_(MorpgDamage.magic(player.m_9236_(), "titan_stomp", player), damage)
            // Only player targets are rooted.
            if (MorpgClassFx.talent(data, "titan_crushing_step") && target is Player) root(target)
        }
        playStomp(player)
    }

    private fun playStomp(player: Player) {
        val level = player.m_9236_() as? ServerLevel ?: return
        level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(), 20, 1.2, 0.1, 1.2, 0.03)
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.65f, 0.7f)
    }

    private fun root(player: Player) {
        // Base 500 ms is reduced by resistance: 0.3 gives 350 ms; a resistance of 1 or more gives
        // 0 and skips the root.
        val duration = Math.rint(500.0 * (1f - MorpgClassRuntime.negativeEffectResistance(player))).toLong()
        if (duration <= 0L) return
        roots[player.m_20148_()] = System.currentTimeMillis() + duration
        // 50 ms per tick, with at least 1 tick: 350 ms gives 7 ticks.
        val ticks = (duration / 50L).toInt().coerceAtLeast(1)
        // Adding f_19597_ goes through onSlowAdded, so a Titan target gets this effect shortened
        // again.
        player.m_7292_(MobEffectInstance(MobEffects.f_19597_, ticks, 6, true, false, true))
        // Keeps only the vertical speed, so the rooted player stops moving sideways but can still
        // fall.
        player.m_20256_(Vec3(0.0, player.m_20184_().f_82480_, 0.0))
    }

    /**
     * Корень исполняется на сервере: пока он активен, каждый тик обнуляется
     * горизонтальная скорость, вертикальная сохраняется. По истечении корень
     * снимается; без записи снимается модификатор ROOT_UUID.
     */
    private fun tickRoot(player: Player, now: Long) {
        val end = roots[player.m_20148_()] ?: run {
            player.m_21051_(Attributes.f_22279_)?.m_22120_(ROOT_UUID)
            return
        }
        if (end > now) {
            player.m_20256_(Vec3(0.0, player.m_20184_().f_82480_, 0.0))
        } else {
            clearRoot(player)
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        // Runs on the server only, once per tick at the END phase.
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().f_46443_) {
            tickRoot(event.player, System.currentTimeMillis())
            applyPendingSlow(event.player)
        }
    }

    /**
     * Каждый серверный тик обрабатывает корни игроков, находящихся на сервере,
     * и удаляет истёкшие записи ушедших игроков.
     */
    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val now = System.currentTimeMillis()
        val server = ServerLifecycleHooks.getCurrentServer() ?: return
        // Iterates over a copy of the keys because tickRoot and this loop remove entries while
        // looping.
        for (uuid in roots.keys.toList()) {
            val player = server.m_6846_().m_11259_(uuid)
            if (player == null) {
                // Игрок оффлайн: корень истёк → снимаем запись, иначе утечка памяти.
                val end = roots[uuid] ?: continue
                if (end <= now) roots.remove(uuid)
                continue
            }
            tickRoot(player, now)
        }
    }

    private fun clearRoot(player: Player) {
        roots.remove(player.m_20148_())
        player.m_21051_(Attributes.f_22279_)?.m_22120_(ROOT_UUID)
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onAttack(event: LivingAttackEvent) {
        // Runs first; while the attacker's form is active, any damage other than titan_stomp or
        // titan_wave is canceled, so the form deals damage only through its own abilities.
        val player = event.source.m_7639_() as? Player ?: return
        if (player.m_9236_().f_46443_) return
        if (!isFormActive(MorpgCapabilities.get(player) ?: return)) return
        val id = MorpgDamage.id(event.source)
        if (id != "titan_stomp" && id != "titan_wave") event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onHurt(event: LivingHurtEvent) {
        val player = event.entity as? Player ?: return
        if (event.isCanceled || player.m_9236_().f_46443_) return
        val data = MorpgCapabilities.get(player) ?: return
        if (!isFormActive(data)) return
        // With titan_nature_guardian, damage of type f_268671_ is fully canceled during the form.
        if (event.source.m_276093_(DamageTypes.f_268671_) && MorpgClassFx.talent(data, "titan_nature_guardian")) {
            event.isCanceled = true
            event.amount = 0f
            return
        }
        // titan_unstoppable cuts damage that is not pure by 20%: 10 becomes 8.
        if (MorpgClassFx.talent(data, "titan_unstoppable") && !MorpgDamage.isPure(event.source)) {
            event.amount *= 0.8f
        }
    }

    /**
     * Runs last; m_6103_() has already soaked this hit, so the barrier only drops to what is left
     * of it: barrier 8 against 5 damage leaves barrier 3 and 0 damage.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onDamage(event: LivingDamageEvent) {
        val player = event.entity as? Player ?: return
        if (player.m_9236_().f_46443_) return
        val data = MorpgCapabilities.get(player) ?: return
        if (!isFormActive(data)) return
        val state = active[player.m_20148_()] ?: return
        if (state.barrier <= 0f) return
        // The barrier follows what is left of m_6103_() after this hit.
        state.barrier = minOf(state.barrier, player.m_6103_())
    }

    @SubscribeEvent
    @JvmStatic
    fun onKnockback(event: LivingKnockBackEvent) {
        val player = event.entity as? Player ?: return
        if (player.m_9236_().f_46443_) return
        val data = MorpgCapabilities.get(player) ?: return
        val resistance = slowResistance(player, data)
        if (resistance <= 0f) return
        // Knockback strength 1.0 with resistance 0.3 becomes 0.7; with 0.6 it becomes 0.4.
        event.strength *= 1f - resistance
    }

    /**
     * Holds the players whose slow effect is being replaced, so the re-added effect is not handled
     * a second time.
     */
    private val adjustingSlow = ConcurrentHashMap.newKeySet<UUID>()

    /**
     * A newly added slow effect and its shortened duration, replaced on the player's next tick.
     */
    private val pendingSlow = ConcurrentHashMap<UUID, Pair<MobEffectInstance, Int>>()

    private fun applyPendingSlow(player: Player) {
        val (source, duration) = pendingSlow.remove(player.m_20148_()) ?: return
        if (player.m_21124_(MobEffects.f_19597_) !== source) return
        if (!adjustingSlow.add(player.m_20148_())) return
        try {
            player.m_21195_(MobEffects.f_19597_)
            player.m_7292_(MobEffectInstance(MobEffects.f_19597_, duration, source.m_19564_(),
                source.m_19571_(), source.m_19572_(), source.m_19575_()))
        } finally {
            adjustingSlow.remove(player.m_20148_())
        }
    }

    /** Сокращает длительность наложенного на Titan замедления на величину его сопротивления. */
    @SubscribeEvent
    @JvmStatic
    fun onSlowAdded(event: MobEffectEvent.Added) {
        val player = event.entity as? Player ?: return
        if (player.m_9236_().f_46443_ || event.effectInstance.m_19544_() != MobEffects.f_19597_) return
        // add returns false when this player is already being handled, which breaks the recursion.
        if (!adjustingSlow.add(player.m_20148_())) return
        try {
            val data = MorpgCapabilities.get(player) ?: return
            val reduction = slowResistance(player, data)
            if (reduction <= 0f) return
            val source = event.effectInstance
            // 100 ticks at 0.3 resistance become 70; the result is never below 1 tick.
            val adjustedDuration = kotlin.math.max(1, (source.m_19557_() * (1f - reduction)).roundToInt())
            // Stops when rounding does not shorten the effect, for example a 1-tick slow, so there
            // is no pointless re-add.
            if (adjustedDuration >= source.m_19557_()) return
            // A new effect is stored only after this event, so it is shortened on the next tick.
            if (event.oldEffectInstance == null) {
                pendingSlow[player.m_20148_()] = source to adjustedDuration
                return
            }
            // Эффект пересоздаётся с укороченной длительностью; adjustingSlow
            // не даёт этому повторному добавлению снова попасть в обработку.
            player.m_21195_(MobEffects.f_19597_)
            player.m_7292_(MobEffectInstance(
                MobEffects.f_19597_,
                adjustedDuration,
                source.m_19564_(),
                source.m_19571_(),
                source.m_19572_(),
                source.m_19575_()
            ))
        } finally {
            // Runs on every early return as well, so the guard never stays set.
            adjustingSlow.remove(player.m_20148_())
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onLogout(event: PlayerEvent.PlayerLoggedOutEvent) {
        onLogout(event.entity)
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onSize(event: EntityEvent.Size) {
        // Runs last, so the Titan size replaces whatever earlier handlers set.
        if (event.entity.m_9236_().f_46443_) return
        val player = event.entity as? Player ?: return
        if (!MorpgCapabilities.get(player)?.classId.equals("titan", true)) return
        applySize(event)
    }

    /** Масштабирует ванильный размер и высоту глаз позы в SCALE раз. */
    fun applySize(event: EntityEvent.Size) {
        // Scales a fixed table of vanilla sizes instead of the event's current size, so repeated
        // refreshes do not multiply the scale again.
        val vanilla = vanillaPoseDimensions(event.pose)
        event.newSize = EntityDimensions.m_20395_(vanilla.f_20377_ * SCALE, vanilla.f_20378_ * SCALE)
        event.newEyeHeight = vanillaEyeHeight(event.pose) * SCALE
    }

    private fun vanillaPoseDimensions(pose: Pose): EntityDimensions = when (pose) {
        Pose.SLEEPING, Pose.DYING -> EntityDimensions.m_20398_(0.2f, 0.2f)
        Pose.FALL_FLYING, Pose.SWIMMING, Pose.SPIN_ATTACK -> EntityDimensions.m_20395_(0.6f, 0.6f)
        Pose.CROUCHING -> EntityDimensions.m_20395_(0.6f, 1.5f)
        else -> EntityDimensions.m_20395_(0.6f, 1.8f)
    }

    /**
     * Standing eye height 1.62 becomes 2.025 after scaling.
     */
    private fun vanillaEyeHeight(pose: Pose): Float = when (pose) {
        Pose.SLEEPING -> 0.2f
        Pose.FALL_FLYING, Pose.SWIMMING, Pose.SPIN_ATTACK -> 0.4f
        Pose.CROUCHING -> 1.27f
        else -> 1.62f
    }
}
