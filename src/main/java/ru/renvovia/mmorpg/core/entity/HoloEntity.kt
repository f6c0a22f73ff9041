/*
 * Runs a hologram trader whose visible clip is chosen by a synced mode and the tick at which that
 * mode began. Each server tick moves the mode on: an idle timeout starts whats_new, the outro
 * returns to waiting, and a timed test clip leads into walking or whats_new. Both sides work out
 * the current clip and its time from mode and start tick in animClip. The client uses that clip's
 * root offset to move the hitbox. A right-click sends a dialog payload instead of opening trading;
 * openTradeFor opens the offers built in the constructor.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.network.chat.Component
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.stats.Stats
import net.minecraft.util.Mth
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.AgeableMob
import net.minecraft.world.entity.EntityDimensions
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.Pose
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.npc.AbstractVillager
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.EnchantedBookItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentInstance
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraft.world.item.trading.MerchantOffer
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import ru.renvovia.mmorpg.core.enchant.ModEnchantments
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.network.OpenHoloDialogPayload
import ru.renvovia.mmorpg.core.registry.ModItems

// Голограмма-торговец: проигрывает клипы по режимам, по клику открывает собственный
// диалог, торгует зачарованными книгами и свитками.
class HoloEntity(type: EntityType<out HoloEntity>, level: Level) : AbstractVillager(type, level) {

    /**
     * These overrides do nothing or return false or null; m_142606_ yields no child for any mate.
     */
    override fun m_8099_() {}
    override fun m_8028_(): Boolean = false
    override fun m_6094_(): Boolean = false
    override fun m_142606_(level: ServerLevel, mate: AgeableMob): AgeableMob? = null
    override fun m_8058_(offer: MerchantOffer) {}
    override fun m_7604_() {}

    /**
     * setupOffers runs here, so every constructed instance gets its own freshly randomised costs.
     */
    init {
        m_20331_(true)
        m_21530_()
        m_6593_(Component.m_237115_("entity.dispersion.holo"))
        m_20340_(false)
        setupOffers()
    }

    companion object {
        /**
         * Stored in DATA_MODE; the values select the branches in animClip, tickServer and the
         * tick's yaw lock.
         */
        const val MODE_WAITING = 0      // ждёт интеракции (waiting)
        const val MODE_PLAYING = 1      // показывает анимацию (whats_new)
        const val MODE_OUTRO = 2        // переходит в waiting
        const val MODE_WALKING = 3      // ходьба (CLIP_WALKING)
        const val MODE_TEST = 4         // тестовый клип из DATA_TEST_CLIP

        /**
         * Fixed 1.0 by 2.15 size, returned for every pose by m_6972_.
         */
        private val DIMENSIONS = EntityDimensions.m_20395_(1.0f, 2.15f)

        /**
         * DATA_START_TICK holds the level game tick at which the current mode was set; animClip
         * measures clip time from it.
         */
        private val DATA_MODE: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(HoloEntity::class.java, EntityDataSerializers.f_135028_)
        private val DATA_START_TICK: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(HoloEntity::class.java, EntityDataSerializers.f_135028_)
        // состояние тестового клипа
        private val DATA_TEST_CLIP: EntityDataAccessor<String> =
            SynchedEntityData.m_135353_(HoloEntity::class.java, EntityDataSerializers.f_135030_)
        /**
         * DATA_TEST_OFFSET is the clip time (seconds) the test clip starts from;
         * DATA_TEST_END_FACE is the yaw to take afterwards, Float.MIN_VALUE meaning keep the
         * current one.
         */
        private val DATA_TEST_OFFSET: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(HoloEntity::class.java, EntityDataSerializers.f_135029_)
        private val DATA_TEST_END_FACE: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(HoloEntity::class.java, EntityDataSerializers.f_135029_)

        const val CLIP_WAITING = "animation.dispersion.holo.waiting"
        const val CLIP_WHATS_NEW = "animation.dispersion.holo.whats_new"
        const val CLIP_WALKING = "animation.dispersion.holo.walking"
        // тест-анимации проигрываются в отдельном режиме MODE_TEST
        const val CLIP_PREFIX = "animation.dispersion.holo."
        // клип входа в ходьбу (см. walkEnterClip)
        const val CLIP_TEST_1_BACK = "animation.dispersion.holo.test1back"

        // back-клип проигрывается только последние BACK_TAIL секунд
        const val BACK_TAIL = 2.0f
        // idle: сколько ждёт до показа whats_new
        const val IDLE_SHOW_TICKS = 600
        // множитель скорости анимаций
        const val ANIM_SPEED = 0.5f
        // множитель скорости анимации ходьбы
        const val WALK_ANIM_SPEED = 0.6f

        // длительности анимаций, секунды
        val WAIT_LEN = 18.33334f
        val WALK_LEN = 0.9722166f

        /**
         * Segments fit together: INTRO 4 + LOOP_LEN 12 = OUTRO_START 16, and 16 + 4 s of outro =
         * WHATS_NEW_LEN 20.
         */
        val WHATS_NEW_LEN = 20.0f
        // whats_new loop: интро 0..4 / ядро 4..16 / аутро 16..20
        val INTRO = 4.0f
        val LOOP_START = INTRO
        val LOOP_LEN = 12.0f
        val OUTRO_START = 16.0f
        /**
         * 4 s at the 20 ticks per second that animClip divides by; after this many ticks in
         * MODE_OUTRO the tick switches to MODE_WAITING.
         */
        val OUTRO_TICKS = (80)     // 4с аутро whats_new

        // сдвиг модели вперёд (+Z локали), блоков
        private const val MODEL_FORWARD = 0.65

        /**
         * Base mob attributes plus four fixed values; the second is set to 0.0.
         */
        fun attributes(): AttributeSupplier =
            Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22277_, 16.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22265_()
    }

    // ── синхронные поля ──────────────────────────────────────────────────────

    override fun m_8097_() {
        // The parent's entries are registered first, then the five accessors of this class with
        // their "unset" defaults.
        super.m_8097_()
        f_19804_.m_135372_(DATA_MODE, MODE_WAITING)
        f_19804_.m_135372_(DATA_START_TICK, 0)
        // An empty clip name means no test clip: testClip turns it into null and animClip then
        // returns null in MODE_TEST.
        f_19804_.m_135372_(DATA_TEST_CLIP, "")
        f_19804_.m_135372_(DATA_TEST_OFFSET, 0f)
        f_19804_.m_135372_(DATA_TEST_END_FACE, Float.MIN_VALUE)
    }

    // ── интернал ─────────────────────────────────────────────────────────────

    // yaw зафиксирован во всех режимах, кроме ходьбы; Float.MIN_VALUE - ещё не задан.
    private var fixedYaw: Float = Float.MIN_VALUE
    // тестовая анимация: до какого момента (ms) играть и переходить ли потом в ходьбу
    private var testUntil: Long = 0
    /**
     * Read once in tickServer when the test clip ends, then cleared, so only one clip is followed
     * by walking.
     */
    private var walkAfterTest: Boolean = false
    // тик последнего взаимодействия; после IDLE_SHOW_TICKS без него снова показывается whats_new
    private var lastInteractTick: Int = 0

    override fun m_6972_(pose: Pose) = DIMENSIONS

    // Поворот фиксируется во всех режимах, кроме ходьбы.
    override fun m_8119_() {
        // Order matters: the yaw lock overrides whatever rotation super just applied, the outro
        // check may change the mode before tickServer reads it, and the box is synced last from
        // the final state.
        super.m_8119_()
        // The client follows the server's yaw reset: unlocked while walking, so the first
        // non-walking tick captures the yaw walking ended in.
        if (m_9236_().f_46443_ && mode() == MODE_WALKING) fixedYaw = Float.MIN_VALUE
        if (mode() != MODE_WALKING) {
            // The first non-walking tick after fixedYaw was reset captures the current yaw, so the
            // lock holds whatever direction the entity faced then.
            if (fixedYaw == Float.MIN_VALUE) fixedYaw = m_146908_()
            // фиксированный yaw для тела и головы, вместе с прошлыми значениями - без интерполяции
            m_146922_(fixedYaw)
            f_19859_ = fixedYaw
            f_20883_ = fixedYaw; f_20884_ = fixedYaw
            f_20885_ = fixedYaw; f_20886_ = fixedYaw
        }
        // Only the server ends the outro; clients see the new mode through the synced data.
        if (!m_9236_().f_46443_ && mode() == MODE_OUTRO && (gameTick() - startTick()) >= OUTRO_TICKS) {
            setMode(MODE_WAITING)
        }
        if (!m_9236_().f_46443_) tickServer(nowMs())
        syncBoxToAnimation()
    }

    // смещаем бокс вслед за корнем анимации, чтобы клик попадал по видимой модели.
    private fun syncBoxToAnimation() {
        if (!m_9236_().f_46443_) return          // смещение бокса считается только на клиенте
        // Always offsets from the parent's unshifted box, so shifts don't pile up from tick to
        // tick.
        val base = super.m_142242_()
        val o = animOffset()
        // animOffset always adds MODEL_FORWARD, so in practice the box is moved at least 0.65
        // blocks forward even with no clip.
        val box = if (o == Vec3.f_82478_) base
                  else base.m_82386_(o.f_82479_, o.f_82480_, o.f_82481_)
        // бокс меняем только при отличии
        if (box != m_20191_()) m_20011_(box)
    }

    private fun nowMs(): Long = System.currentTimeMillis()

    // game tick shared by server and client; clip time is measured from it.
    private fun gameTick(): Int = m_9236_().m_46467_().toInt()

    // смещение корня модели в текущем клипе, повёрнутое в мировые координаты.
    private fun animOffset(): Vec3 {
        // Falls back to live yaw while walking or before the lock is captured.
        val yaw = if (fixedYaw == Float.MIN_VALUE) m_146908_() else fixedYaw
        val clip = animClip(0f)
        val local = clip?.let { HoloRootTrack.offset(it.first, it.second) }
        val x = local?.get(0)?.toDouble() ?: 0.0
        val y = local?.get(1)?.toDouble() ?: 0.0
        // Index 0..2 of the root track are local x, y, z; with no clip all are 0 except the
        // forward shift.
        val z = (local?.get(2)?.toDouble() ?: 0.0) + MODEL_FORWARD
        // локаль -> мир: поворот вокруг Y
        return Vec3(x, y, z)
            .m_82524_((180.0f - yaw) * 0.017453292f)
    }

    private fun tickServer(now: Long) {
        // Only WAITING and TEST are timed here; PLAYING loops until setShowing(false) or
        // markInteract, and OUTRO is ended in the tick.
        when (mode()) {
            MODE_WAITING -> {
                // после долгого простоя снова показываем whats_new
                if (f_19797_ - lastInteractTick >= IDLE_SHOW_TICKS) {
                    // lastInteractTick only moves on interaction, so after a setShowing(false)
                    // with no click for 600 ticks the hologram goes straight from
                    // outro-then-waiting back to PLAYING.
                    setMode(MODE_PLAYING)
                }
            }
            MODE_TEST -> {
                // testUntil is wall-clock milliseconds, so callers of playTest and
                // playBackThenWalk must pass a currentTimeMillis-based clock.
                if (now < testUntil) return
                val face = testEndFace()
                // Turning happens before the mode changes, so the new mode's lock keeps this
                // direction.
                if (face != Float.MIN_VALUE) faceYaw(face)
                if (walkAfterTest) {
                    walkAfterTest = false
                    fixedYaw = Float.MIN_VALUE   // yaw снова берётся из сущности
                    setMode(MODE_WALKING)
                } else {
                    setMode(MODE_PLAYING)
                }
            }
        }
    }

    // ── интроспекция и отладочная ──────────────────────────────────────────────

    // текущий клип и позиция в нём (секунды); null - клипа нет.
    fun animClip(partial: Float): Pair<String, Float>? {
        // Seconds since the mode began; partial gives sub-tick smoothness, and clamping keeps t at
        // 0 if the start tick is ahead of the local tick.
        val t = (gameTick() + partial - startTick()).coerceAtLeast(0f) / 20f
        return when (mode()) {
            // The 0.01 floor avoids a modulo by zero when the clip length is unknown or zero.
            MODE_WAITING -> CLIP_WAITING to (t % HoloClips.length(CLIP_WAITING).coerceAtLeast(0.01f))
            // Plays the intro once, then loops the core; e.g. t=10 gives 4 + 6 = 10, t=20 gives 4
            // + (16 % 12) = 8.
            MODE_PLAYING -> CLIP_WHATS_NEW to (if (t < INTRO) t
                else LOOP_START + ((t - INTRO) % LOOP_LEN))
            // Starts at 16 s and holds the last frame; e.g. t=2 gives 18, t=5 gives 21 capped to
            // 20.
            MODE_OUTRO -> CLIP_WHATS_NEW to (OUTRO_START + t).coerceAtMost(WHATS_NEW_LEN)
            MODE_WALKING -> CLIP_WALKING to (t % HoloClips.length(CLIP_WALKING).coerceAtLeast(0.01f))
            MODE_TEST -> {
                val clip = testClip() ?: return null
                val len = HoloClips.length(clip)
                // Clamped at the clip end so the last pose holds until the server leaves
                // MODE_TEST.
                if (len <= 0f) null else clip to (testOffset() + t).coerceAtMost(len)
            }
            else -> null
        }
    }

    // ── debug ─────────────────────────────────────────────────────────────────

    // проигрывает клип CLIP_PREFIX + name один раз в режиме MODE_TEST.
    fun playTest(name: String, clock: Long) {
        // Unknown names are ignored without changing state.
        val clip = clipId(name) ?: return
        f_19804_.m_135381_(DATA_TEST_CLIP, clip)
        f_19804_.m_135381_(DATA_TEST_OFFSET, 0f)
        // A clip of length 0 ends on the next server tick, and animClip returns null for it
        // meanwhile.
        testUntil = clock + (HoloClips.length(clip) * 1000f).toLong()
        // сторона, в которую встать после клипа
        f_19804_.m_135381_(DATA_TEST_END_FACE, faceAfter(name))
        setMode(MODE_TEST)
    }

    // проигрывает последние BACK_TAIL секунд клипа <name>, затем переходит в ходьбу.
    fun playBackThenWalk(name: String, clock: Long) {
        val clip = clipId(name) ?: return
        val len = HoloClips.length(clip)
        if (len <= 0f) return
        f_19804_.m_135381_(DATA_TEST_CLIP, clip)
        // E.g. a 5 s clip starts at 3 s and lasts 2000 ms; a 1.5 s clip starts at 0 and lasts 1500
        // ms.
        f_19804_.m_135381_(DATA_TEST_OFFSET, (len - BACK_TAIL).coerceAtLeast(0f))
        testUntil = clock + (minOf(BACK_TAIL, len) * 1000f).toLong()
        f_19804_.m_135381_(DATA_TEST_END_FACE, faceAfter(name))
        walkAfterTest = true
        setMode(MODE_TEST)
    }

    /**
     * Returns null unless HoloClips knows the full id.
     */
    private fun clipId(name: String): String? =
        (CLIP_PREFIX + name).takeIf { HoloClips.has(it) }

    // куда смотреть после тестового клипа; Float.MIN_VALUE - не поворачивать.
    private fun faceAfter(name: String): Float = when {
        // Checked first, so "test1back" faces 0 rather than the 180 of other test1 clips.
        name.contains("back") -> 0f
        name.startsWith("test1") -> 180f
        name.startsWith("test2") -> -90f
        else -> Float.MIN_VALUE
    }

    private fun testClip(): String? {
        val s = f_19804_.m_135370_(DATA_TEST_CLIP)
        return s.ifEmpty { null }
    }

    private fun testOffset(): Float = f_19804_.m_135370_(DATA_TEST_OFFSET)

    private fun testEndFace(): Float = f_19804_.m_135370_(DATA_TEST_END_FACE)

    // фиксирует yaw на заданной стороне.
    private fun faceYaw(yaw: Float) {
        fixedYaw = yaw
        m_146922_(yaw); f_19859_ = yaw; f_20883_ = yaw; f_20884_ = yaw; f_20885_ = yaw; f_20886_ = yaw
    }

    // включение ходьбы идёт через back-клип, если он есть; выключение возвращает в ожидание.
    fun setWalking(on: Boolean) {
        // MODE_TEST also counts as not walking, so repeated calls during the entry clip restart
        // it.
        if (on && mode() != MODE_WALKING) {
            val back = walkEnterClip()
            if (back != null && HoloClips.has(back)) {
                // With the entry clip "test1back", the hologram faces 0 when the clip ends, then
                // the yaw is unlocked for walking.
                playBackThenWalk(
                    back.removePrefix("animation.dispersion.holo."),
                    System.currentTimeMillis()
                )
            } else {
                // Without an entry clip fixedYaw is left as it was, which is why switching off
                // captures the live yaw first.
                setMode(MODE_WALKING)
            }
        } else if (!on && mode() == MODE_WALKING) {
            // Locks the direction walking ended in; otherwise the old fixedYaw would snap the
            // model back.
            fixedYaw = m_146908_()
            setMode(MODE_WAITING)
        }
    }

    // клип входа в ходьбу
    private fun walkEnterClip(): String? = "animation.dispersion.holo.test1back"

    fun isWalking(): Boolean = mode() == MODE_WALKING

    // ── показ ────────────────────────────────────────────────────────────────

    /** Включает показ whats_new или переводит его в аутро. */
    fun setShowing(on: Boolean) {
        // Switching on while already PLAYING does nothing, so the loop time is not restarted.
        if (on && mode() != MODE_PLAYING) {
            setMode(MODE_PLAYING)
        } else if (!on && mode() == MODE_PLAYING) {
            setMode(MODE_OUTRO)
        }
    }

    fun isShowing(): Boolean = mode() == MODE_PLAYING

    // ── интернал ─────────────────────────────────────────────────────────────

    private fun mode(): Int = f_19804_.m_135370_(DATA_MODE)

    private fun startTick(): Int = f_19804_.m_135370_(DATA_START_TICK)

    /**
     * Every mode change restarts clip time at 0 by saving the current game tick as the start
     * tick.
     */
    private fun setMode(mode: Int) {
        f_19804_.m_135381_(DATA_MODE, mode)
        f_19804_.m_135381_(DATA_START_TICK, gameTick())
    }

    // ── интеракция / trade ───────────────────────────────────────────────────

    // клик открывает собственный диалог голограммы вместо ванильного трейд-GUI.
    override fun m_6071_(player: Player, hand: InteractionHand): InteractionResult {
        val stack = player.m_21120_(hand)
        // Holding this item, or the checks on the next line failing, leaves the interaction to the
        // parent class.
        if (stack.m_150930_(Items.f_42601_)) return super.m_6071_(player, hand)
        if (!m_6084_() || m_6162_()) return super.m_6071_(player, hand)
        // The statistic is counted only for the main hand, so a two-hand click counts once.
        if (hand == InteractionHand.MAIN_HAND) player.m_36220_(Stats.f_12940_)
        if (!m_9236_().f_46443_) {
            // Server only: restarts the idle timer and sends the player this entity's id, the
            // known clip names and the level's route names for the dialog.
            markInteract()
            val sp = player as? ServerPlayer
            val lv = m_9236_() as? ServerLevel
            if (sp != null && lv != null) {
                MorpgNetworking.toPlayer(
                    sp,
                    OpenHoloDialogPayload(m_19879_(), HoloClips.names(), HoloPath.routeNames(lv))
                )
            }
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_)
    }

    /**
     * markInteract runs even when there are no offers, so the idle reset and outro switch still
     * happen.
     */
    fun openTradeFor(player: ServerPlayer) {
        markInteract()
        if (m_6616_().isEmpty()) return
        m_7189_(player)
        m_45301_(player, m_5446_(), 1)
    }

    // взаимодействие сбрасывает idle-таймер и переводит показ whats_new в аутро.
    fun markInteract() {
        lastInteractTick = f_19797_
        if (mode() == MODE_PLAYING) setMode(MODE_OUTRO)
    }

    private fun setupOffers() {
        // Clears first so the list holds exactly the tome, one book per pool enchantment and the
        // fixed tooth trade.
        m_6616_().clear()
        // свиток переобучения за случайную цену.
        m_6616_().add(makeOffer(ItemStack(ModItems.RETRAIN_TOME.get())))
        val pool = mutableListOf<Enchantment>().apply {
            add(Enchantments.f_44962_)
            add(Enchantments.f_44986_)
            add(Enchantments.f_44984_)
            add(Enchantments.f_44965_)
            add(Enchantments.f_44977_)
            add(Enchantments.f_44987_)
            add(Enchantments.f_44988_)
            add(Enchantments.f_44989_)
            add(Enchantments.f_44957_)
            add(Enchantments.f_44958_)
            // If fetching a mod enchantment throws, that book is left out and the rest of the pool
            // still builds.
            runCatching { add(ModEnchantments.EXPERIENCE_BLESSING.get()) }
            runCatching { add(ModEnchantments.ANTIMAGIC.get()) }
        }
        for (ench in pool) {
            // Each book carries its enchantment at the level returned by m_6586_.
            m_6616_().add(makeOffer(EnchantedBookItem.m_41161_(EnchantmentInstance(ench, ench.m_6586_()))))
        }
        // A fixed trade: six DIREWOLF_TOOTH plus one SHADOW_CRYSTAL for two TRAINING_TOME, with
        // the same trailing numbers as makeOffer.
        m_6616_().add(
            MerchantOffer(
                ItemStack(ModItems.DIREWOLF_TOOTH.get(), 6),
                ItemStack(ModItems.SHADOW_CRYSTAL.get(), 1),
                ItemStack(ModItems.TRAINING_TOME.get(), 2),
                0, 64, 1, 0.05f
            )
        )
    }

    private fun makeOffer(result: ItemStack): MerchantOffer {
        // Costs are var only for the redraw loop; both are reduced in place before the offer is
        // built.
        var costA = randomCost()
        var costB = randomCost()
        var guard = 0
        // Redraws the second cost at most five times while it is the same item as the first; after
        // that a duplicate is kept.
        while (costB.m_41720_() == costA.m_41720_() && guard++ < 5) costB = randomCost()
        reduceCost(costA)
        reduceCost(costB)
        return MerchantOffer(costA, costB, result, 0, 64, 1, 0.05f)
    }

    /**
     * Picks one of five branches, each an item with a count drawn between its two bounds.
     */
    private fun randomCost(): ItemStack = when (f_19796_.m_188503_(5)) {
        0 -> ItemStack(Items.f_42534_, Mth.m_216271_(f_19796_, 26, 40))
        1 -> ItemStack(Items.f_42415_, Mth.m_216271_(f_19796_, 6, 18))
        2 -> ItemStack(Items.f_42417_, Mth.m_216271_(f_19796_, 16, 30))
        3 -> ItemStack(Items.f_41913_, Mth.m_216271_(f_19796_, 7, 12))
        else -> ItemStack(Items.f_42616_, Mth.m_216271_(f_19796_, 24, 32))
    }

    private fun reduceCost(stack: ItemStack) {
        if (stack.m_41619_()) return
        // Divides by three with a floor of one; e.g. 26..40 becomes 8..13, 7..12 becomes 2..4, and
        // a count of 2 becomes 1.
        stack.m_41764_((stack.m_41613_() / 3).coerceAtLeast(1))
    }
}
