/*
 * Builds one Forge SimpleChannel for the mod, registers each payload class on it with its
 * companion encode, decode and handle, and wraps sending to the server, one player or an entity's
 * watchers. Server code assembles snapshots such as the full player sync and adaptive-mob data and
 * routes them through toPlayer. initCommon must run on both sides before anything is sent, since a
 * message's id is its position in the registration list. The top-level client helpers let handlers
 * queue work on the main thread and run it only on the client.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.fml.DistExecutor
import net.minecraftforge.network.NetworkEvent
import net.minecraftforge.network.NetworkRegistry
import net.minecraftforge.network.PacketDistributor
import net.minecraftforge.network.simple.SimpleChannel

import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.ability.MorpgAbilityLookup
import ru.renvovia.mmorpg.core.adaptive.AdaptiveProgression
import ru.renvovia.mmorpg.core.config.MorpgLegacyMode
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgWorldDays

/**
 * Канал мода: регистрация всех пакетов и помощники отправки.
 */
object MorpgNetworking {
    /**
     * Both acceptance checks compare the peer's version with this value by exact string equality,
     * so peers with different values refuse each other; changing the message list or a wire format
     * without changing it lets mismatched peers connect.
     */
    private const val PROTOCOL = "1"

    @JvmField
    val CHANNEL: SimpleChannel = NetworkRegistry.ChannelBuilder
        .named(Morpg.mod("main"))
        .networkProtocolVersion { PROTOCOL }
        .clientAcceptedVersions { it == PROTOCOL }
        .serverAcceptedVersions { it == PROTOCOL }
        .simpleChannel()

    /** Ids follow call order; both sides register the same list. */
    fun initCommon() {
        // Post-increment gives each call the current value, then advances it, so the thirty
        // registrations get ids 0 through 29; inserting a line before PlayerDataSyncPayload would
        // move it from 3 to 4 and shift every later id.
        var id = 0
        // Each registration pairs a class with its writer, reader and handler; the reader has to
        // consume fields in the order the writer produced them.
        CHANNEL.registerMessage(id++, StatsAllocatePayload::class.java, StatsAllocatePayload.Companion::encode, StatsAllocatePayload.Companion::decode, StatsAllocatePayload.Companion::handle)
        CHANNEL.registerMessage(id++, ClassApplyPayload::class.java, ClassApplyPayload.Companion::encode, ClassApplyPayload.Companion::decode, ClassApplyPayload.Companion::handle)
        CHANNEL.registerMessage(id++, TalentSelectPayload::class.java, TalentSelectPayload.Companion::encode, TalentSelectPayload.Companion::decode, TalentSelectPayload.Companion::handle)
        CHANNEL.registerMessage(id++, PlayerDataSyncPayload::class.java, PlayerDataSyncPayload.Companion::encode, PlayerDataSyncPayload.Companion::decode, PlayerDataSyncPayload.Companion::handle)
        CHANNEL.registerMessage(id++, AbilityUsePayload::class.java, AbilityUsePayload.Companion::encode, AbilityUsePayload.Companion::decode, AbilityUsePayload.Companion::handle)
        CHANNEL.registerMessage(id++, PartyInfoPayload::class.java, PartyInfoPayload.Companion::encode, PartyInfoPayload.Companion::decode, PartyInfoPayload.Companion::handle)
        CHANNEL.registerMessage(id++, MageSceptreSelectPayload::class.java, MageSceptreSelectPayload.Companion::encode, MageSceptreSelectPayload.Companion::decode, MageSceptreSelectPayload.Companion::handle)
        CHANNEL.registerMessage(id++, MageRadialSpellPayload::class.java, MageRadialSpellPayload.Companion::encode, MageRadialSpellPayload.Companion::decode, MageRadialSpellPayload.Companion::handle)
        CHANNEL.registerMessage(id++, DruidRadialActionPayload::class.java, DruidRadialActionPayload.Companion::encode, DruidRadialActionPayload.Companion::decode, DruidRadialActionPayload.Companion::handle)
        CHANNEL.registerMessage(id++, StaminaSyncPayload::class.java, StaminaSyncPayload.Companion::encode, StaminaSyncPayload.Companion::decode, StaminaSyncPayload.Companion::handle)
        CHANNEL.registerMessage(id++, DamageNumberPayload::class.java, DamageNumberPayload.Companion::encode, DamageNumberPayload.Companion::decode, DamageNumberPayload.Companion::handle)
        CHANNEL.registerMessage(id++, HellfireSyncPayload::class.java, HellfireSyncPayload.Companion::encode, HellfireSyncPayload.Companion::decode, HellfireSyncPayload.Companion::handle)
        CHANNEL.registerMessage(id++, HunterMarkPayload::class.java, HunterMarkPayload.Companion::encode, HunterMarkPayload.Companion::decode, HunterMarkPayload.Companion::handle)
        CHANNEL.registerMessage(id++, OpenBookPayload::class.java, OpenBookPayload.Companion::encode, OpenBookPayload.Companion::decode, OpenBookPayload.Companion::handle)
        CHANNEL.registerMessage(id++, OpenChangeBindPayload::class.java, OpenChangeBindPayload.Companion::encode, OpenChangeBindPayload.Companion::decode, OpenChangeBindPayload.Companion::handle)
        CHANNEL.registerMessage(id++, OpenClassScreenPayload::class.java, OpenClassScreenPayload.Companion::encode, OpenClassScreenPayload.Companion::decode, OpenClassScreenPayload.Companion::handle)
        CHANNEL.registerMessage(id++, OpenMageSceptreSelectPayload::class.java, OpenMageSceptreSelectPayload.Companion::encode, OpenMageSceptreSelectPayload.Companion::decode, OpenMageSceptreSelectPayload.Companion::handle)
        CHANNEL.registerMessage(id++, DruidFormSyncPayload::class.java, DruidFormSyncPayload.Companion::encode, DruidFormSyncPayload.Companion::decode, DruidFormSyncPayload.Companion::handle)
        CHANNEL.registerMessage(id++, TitanSyncPayload::class.java, TitanSyncPayload.Companion::encode, TitanSyncPayload.Companion::decode, TitanSyncPayload.Companion::handle)
        CHANNEL.registerMessage(id++, MageCastStatePayload::class.java, MageCastStatePayload.Companion::encode, MageCastStatePayload.Companion::decode, MageCastStatePayload.Companion::handle)
        CHANNEL.registerMessage(id++, AbilityHudSyncPayload::class.java, AbilityHudSyncPayload.Companion::encode, AbilityHudSyncPayload.Companion::decode, AbilityHudSyncPayload.Companion::handle)
        CHANNEL.registerMessage(id++, HudTogglePayload::class.java, HudTogglePayload.Companion::encode, HudTogglePayload.Companion::decode, HudTogglePayload.Companion::handle)
        CHANNEL.registerMessage(id++, TearMarkPayload::class.java, TearMarkPayload.Companion::encode, TearMarkPayload.Companion::decode, TearMarkPayload.Companion::handle)
        CHANNEL.registerMessage(id++, HudConfigPayload::class.java, HudConfigPayload.Companion::encode, HudConfigPayload.Companion::decode, HudConfigPayload.Companion::handle)
        CHANNEL.registerMessage(id++, ClientInspectPayload::class.java, ClientInspectPayload.Companion::encode, ClientInspectPayload.Companion::decode, ClientInspectPayload.Companion::handle)
        CHANNEL.registerMessage(id++, InspectRequestPayload::class.java, InspectRequestPayload.Companion::encode, InspectRequestPayload.Companion::decode, InspectRequestPayload.Companion::handle)
        CHANNEL.registerMessage(id++, AdaptiveDataPayload::class.java, AdaptiveDataPayload.Companion::encode, AdaptiveDataPayload.Companion::decode, AdaptiveDataPayload.Companion::handle)
        CHANNEL.registerMessage(id++, AdaptiveActionPayload::class.java, AdaptiveActionPayload.Companion::encode, AdaptiveActionPayload.Companion::decode, AdaptiveActionPayload.Companion::handle)
        CHANNEL.registerMessage(id++, OpenHoloDialogPayload::class.java, OpenHoloDialogPayload.Companion::encode, OpenHoloDialogPayload.Companion::decode, OpenHoloDialogPayload.Companion::handle)
        // The last call uses id without incrementing; a message added after it needs id++ here, or
        // both would get 29.
        CHANNEL.registerMessage(id, HoloDialogActionPayload::class.java, HoloDialogActionPayload.Companion::encode, HoloDialogActionPayload.Companion::decode, HoloDialogActionPayload.Companion::handle)
    }

    fun toServer(msg: Any) = CHANNEL.sendToServer(msg)

    /**
     * The PLAYER target takes a supplier that here always yields the given player, so only that
     * player's connection receives msg.
     */
    fun toPlayer(player: ServerPlayer, msg: Any) = CHANNEL.send(PacketDistributor.PLAYER.with { player }, msg)

    /** Всем, кто видит сущность, и ей самой. */
    fun toTracking(entity: Entity, msg: Any) = CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with { entity }, msg)

    /** Всем, кто видит сущность, кроме неё самой. */
    fun toTrackingOthers(entity: Entity, msg: Any) = CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with { entity }, msg)

    /**
     * Полный снимок игрока; [screen] выбирает экран, который откроет клиент:
     * "class" 1, "stats" 2, "talents" 3, "my_class" 4, иначе ничего.
     */
    fun syncPlayer(player: ServerPlayer, screen: String = "") {
        // Without capability data for the player, nothing is sent.
        val data = MorpgCapabilities.get(player) ?: return
        // Sampled once so the cooldown and active remainders below are measured against the same
        // instant.
        val now = System.currentTimeMillis()
        // A class id with no ability lookup gives null, and the cooldown and active fields then go
        // out as 0.
        val impl = MorpgAbilityLookup.byId(data.classId)
        // Cooldown and active ends travel in one map; active ones carry ACTIVE_END_PREFIX.
        val saved = data.saveNbt()
        // LinkedHashMap keeps insertion order, so every cooldown entry precedes every active-end
        // entry when iterated.
        val timers = LinkedHashMap<String, Long>()
        saved.m_128469_("cooldowns").let { t -> t.m_128431_().forEach { timers[it] = t.m_128454_(it) } }
        saved.m_128469_("activeEnds").let { t -> t.m_128431_().forEach { timers[PlayerDataSyncPayload.ACTIVE_END_PREFIX + it] = t.m_128454_(it) } }
        // Matching is exact and case-sensitive: the default empty string, or "Stats", maps to 0,
        // while "stats" maps to 2.
        val screenType: Byte = when (screen) {
            "class" -> 1
            "stats" -> 2
            "talents" -> 3
            "my_class" -> 4
            else -> 0
        }
        // Arguments are positional and many share a type, like the four base stats and four item
        // bonuses, so swapping two still compiles but sends wrong values. Talents are copied into
        // a list, and the day count comes from MorpgWorldDays applied to player.m_9236_().
        toPlayer(player, PlayerDataSyncPayload(
            data.classId, data.level, data.experience, data.requiredExp,
            data.baseStr, data.baseAgi, data.baseInt, data.baseEnd, data.unspentPoints,
            data.stamina, data.maxStamina, data.soulSceptreId,
            impl?.getCooldownMs(data, now) ?: 0L, impl?.getActiveMs(data, now) ?: 0L,
            data.talents().toList(), timers, screenType, data.isRespecAvailable(),
            data.classSwitchLockedUntilDay, MorpgWorldDays.calendarDays(player.m_9236_()),
            data.itemStrBonus, data.itemAgiBonus, data.itemIntBonus, data.itemEndBonus,
            MorpgLegacyMode.isLegacy(), data.classLevelsSnapshot()
        ))
    }

    /** Экран адаптивных мобов: снимок профилей, ответ [text] и выбранный моб [select]. */
    fun sendAdaptive(player: ServerPlayer, text: String, select: String) =
        toPlayer(player, AdaptiveDataPayload(AdaptiveProgression.snapshot(), AdaptiveProgression.exploreFraction, 0, select, text))

    fun openBook(player: ServerPlayer, titleKey: String, pages: List<String>, recipes: List<BookRecipe>) =
        toPlayer(player, OpenBookPayload(titleKey, pages, recipes))

    /**
     * The payload is constructed with no arguments; only its type is chosen here.
     */
    fun openChangeBind(player: ServerPlayer) = toPlayer(player, OpenChangeBindPayload())

    fun openMageSceptreSelect(player: ServerPlayer) = toPlayer(player, OpenMageSceptreSelectPayload())
}

// Ставит действие в очередь основного потока и выполняет его только на клиенте.
internal fun client(ctx: Supplier<NetworkEvent.Context>, action: () -> Unit) {
    // The context is read once and reused for both queueing and marking the packet handled.
    val context = ctx.get()
    // Forge runs network handlers off the main thread, so the action is queued onto the main
    // thread instead of running here.
    context.enqueueWork {
        // The supplier is only invoked on the client dist; on a dedicated server the action never
        // runs.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT) { Runnable { action() } }
    }
    // Set right away, before the queued work runs, whether or not the action ever executes.
    context.packetHandled = true
}

/**
 * Both functions here take a Supplier and a function, and the extension receiver becomes the first
 * JVM parameter, so without a distinct name the two would clash.
 */
@JvmName("clientOf")
internal fun Supplier<NetworkEvent.Context>.client(action: () -> Unit) = client(this, action)
