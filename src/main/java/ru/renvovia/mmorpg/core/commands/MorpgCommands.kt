/*
 * Registers all of the mod's chat commands with the Brigadier dispatcher when Forge fires
 * RegisterCommandsEvent, and holds the handlers that those commands run. Each register method
 * builds one or more literal trees whose requires clauses hide branches through visible. Each
 * handler then repeats a check through requireNode or requireAdmin before it touches capabilities,
 * parties, structure indexes, schematics or networking. Handlers read their arguments from the
 * CommandContext, call a manager object, reply to the source, and return a Brigadier result: 0 for
 * a failure and 1, or a count, for a success. The only state this object keeps is its suggestion
 * providers; anything persistent lives in the managers it calls.
 */
package ru.renvovia.mmorpg.core.commands

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.FloatArgumentType
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.SuggestionProvider

import java.io.File
import java.util.Locale

import kotlin.math.sqrt

import net.minecraft.ChatFormatting
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.SharedSuggestionProvider
import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.commands.arguments.ResourceLocationArgument
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.network.chat.ClickEvent
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.HoverEvent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.TickTask
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.ChestBlock
import net.minecraft.world.level.block.entity.ChestBlockEntity
import net.minecraftforge.event.RegisterCommandsEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.registries.ForgeRegistries

import ru.renvovia.mmorpg.core.ability.MorpgAbilityLookup
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.adaptive.AdaptiveProgression
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.classsystem.MorpgPossessed
import ru.renvovia.mmorpg.core.classsystem.MorpgTitan
import ru.renvovia.mmorpg.core.config.MorpgWorldBalance
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.data.MorpgWorldDays
import ru.renvovia.mmorpg.core.entity.CaveMobSpawner
import ru.renvovia.mmorpg.core.entity.DirewolfSpawner
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity
import ru.renvovia.mmorpg.core.entity.HoloEntity
import ru.renvovia.mmorpg.core.entity.HoloPath
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes
import ru.renvovia.mmorpg.core.events.MorpgTestEvent
import ru.renvovia.mmorpg.core.inspect.MorpgClientInspect
import ru.renvovia.mmorpg.core.network.HudConfigPayload
import ru.renvovia.mmorpg.core.network.InspectRequestPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.neuro.MorpgNeuroLog
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.permission.MorpgPermissions
import ru.renvovia.mmorpg.core.trader.MorpgTraderEvents
import ru.renvovia.mmorpg.core.world.ColosseumArenas
import ru.renvovia.mmorpg.core.world.ColosseumKeeper
import ru.renvovia.mmorpg.core.world.DarkwoodCavernCarver
import ru.renvovia.mmorpg.core.world.SchemWand
import ru.renvovia.mmorpg.core.world.StructureIndex
import ru.renvovia.mmorpg.core.world.TaigaFoxShrine
import ru.renvovia.mmorpg.schem.SchemBridge

/**
 * Subscribed on the FORGE bus, so Forge finds the static onRegister. All property initializers of
 * the object, including the suggestion providers declared near the end, have run before any
 * register method reads them. Declaring those providers below their first use is therefore
 * harmless.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgCommands {
    /**
     * Builds the list from MorpgClassRegistry.all() each time suggestions are requested, so it
     * always reflects the current registry. Suggestions do not restrict input: any word is
     * accepted, and runApply or MorpgPossessed decide what an unknown id means.
     */
    private val CLASS_SUGGEST = SuggestionProvider<CommandSourceStack> { _, b ->
        SharedSuggestionProvider.m_82970_(MorpgClassRegistry.all().map { it.id }, b)
    }

    @SubscribeEvent
    @JvmStatic
    fun onRegister(event: RegisterCommandsEvent) {
        // Every register helper adds its own top-level literals to this single dispatcher.
        // registerDsm looks up its own dsm node right after registering it, to attach the long
        // alias, so it has to register dsm first within its own body.
        val d = event.dispatcher
        registerClass(d)
        registerStats(d)
        registerParty(d)
        registerTitles(d)
        registerHud(d)
        registerSceptre(d)
        registerTraderSpawn(d)
        registerHolo(d)
        registerInspect(d)
        registerAchievements(d)
        registerSchem(d)
        registerDschemcreate(d)
        registerDtaigafox(d)
        registerDpath(d)
        registerLocate(d)
        registerDspawn(d)
        registerKnightMode(d)
        registerDsm(d)
        registerDsevent(d)
    }

    /**
     * Gated only by m_6761_(2), with no MorpgPermissions node and no second check in the handler.
     * MorpgTestEvent.toggle() returns the state after toggling, and that state chooses the text.
     * The reply passes true as its second argument, unlike most player replies in this file, which
     * pass false.
     */
    private fun registerDsevent(d: CommandDispatcher<CommandSourceStack>) {
        d.register(Commands.m_82127_("dsevent").requires { it.m_6761_(2) }.executes { ctx ->
            val on = MorpgTestEvent.toggle()
            ctx.source.m_288197_({ Component.m_237113_("[dsevent] Ивент тестов: " + (if (on) "включён (20 с, редкие — 60 с)" else "выключен")) },
                true)
            1
        })
    }

    /**
     * Without an argument, /dlocate lists every structure name in this level's StructureIndex.
     * With a name, it resolves aliases, falls back to prefix and substring matching, and then
     * prints the nearest recorded position as clickable coordinates with a distance.
     */
    private fun registerLocate(d: CommandDispatcher<CommandSourceStack>) {
        d.register(
            Commands.m_82127_("dlocate")
                .executes { ctx ->
                    val player = ctx.source.m_230896_() ?: return@executes 0
                    // The index is fetched per level from m_284548_, so only structures recorded
                    // in the caller's own level are known.
                    val index = StructureIndex.get(player.m_284548_())
                    val known = index.names()
                    if (known.isEmpty()) {
                        player.m_5661_(Component.m_237113_("Постройки мода в этом мире ещё не найдены (нужны новые чанки Темнолесья)."), false)
                        return@executes 0
                    }
                    // The names are sorted and the dispersion_ prefix is stripped for display. For
                    // example, {"dispersion_tower", "dispersion_complex"} becomes "complex,
                    // tower".
                    val list = known.sorted().joinToString(", ") { it.replace("dispersion_", "") }
                    player.m_5661_(Component.m_237113_("Известные постройки: $list. Уточни: /dlocate <имя>"), false)
                    1
                }
                .then(
                    Commands.m_82129_("name", StringArgumentType.word())
                        .executes { ctx ->
                            val player = ctx.source.m_230896_() ?: return@executes 0
                            // Lowercased with Locale.ROOT so that matching does not depend on the
                            // server's default locale. The lowercased raw name is kept for the
                            // substring fallback and for the error text.
                            val rawName = StringArgumentType.getString(ctx, "name").lowercase(Locale.ROOT)
                            // The colosseum aliases all map to dispersion_complex. Any other name
                            // gets the dispersion_ prefix unless it already has it, so "tower" and
                            // "dispersion_tower" both become "dispersion_tower".
                            var key = when (rawName) {
                                "colosseum", "colos", "col", "arena", "complex" -> "dispersion_complex"
                                else -> if (rawName.startsWith("dispersion_")) rawName else "dispersion_$rawName"
                            }
                            val index = StructureIndex.get(player.m_284548_())
                            val known = index.names()
                            if (known.isEmpty()) {
                                player.m_5661_(Component.m_237113_("Постройки мода в этом мире ещё не найдены (нужны новые чанки Темнолесья)."), false)
                                return@executes 0
                            }
                            // Нет точного совпадения — подбираем известное имя по префиксу или подстроке.
                            if (index.nearest(key, player.m_20183_()) == null) {
                                val guess = known.firstOrNull { it.startsWith(key) } ?: known.firstOrNull { it.contains(rawName) }
                                if (guess != null) key = guess
                            }
                            // nearest is queried again because key may have changed to the guessed
                            // name. If neither the exact key nor a guess produced a position, the
                            // unsorted known list is shown.
                            val nearest = index.nearest(key, player.m_20183_())
                            if (nearest == null) {
                                val list = known.joinToString(", ") { it.replace("dispersion_", "") }
                                player.m_5661_(Component.m_237113_("Нет структуры '$rawName'. Известные: $list"), false)
                                return@executes 0
                            }
                            // Takes the square root of the m_123331_ result and truncates it with
                            // toInt. For example, 300.0 gives about 17.32, which is shown as 17
                            // blocks.
                            val dist = sqrt(nearest.m_123331_(player.m_20183_())).toInt()
                            val shortName = key.replace("dispersion_", "")
                            // The coordinate text is green, carries a RUN_COMMAND click event that
                            // runs /tp @s to exactly those coordinates, and uses the
                            // chat.coordinates.tooltip key for its hover text.
                            val click = Component.m_237113_(
                                "[${nearest.m_123341_()}, ${nearest.m_123342_()}, ${nearest.m_123343_()}]"
                            ).m_130938_ {
                                it.m_131140_(ChatFormatting.GREEN)
                                    .m_131142_(ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                        "/tp @s ${nearest.m_123341_()} ${nearest.m_123342_()} ${nearest.m_123343_()}"))
                                    .m_131144_(HoverEvent(HoverEvent.Action.f_130831_,
                                        Component.m_237115_("chat.coordinates.tooltip")))
                            }
                            player.m_5661_(Component.m_237113_("Ближайшая «$shortName»: ").m_7220_(click)
                                .m_7220_(Component.m_237113_(" ($dist бл.)")), false)
                            1
                        }
                )
        )
    }

    /**
     * /achievements and /ach are two aliases that share one permission node and the same handler.
     * Both return 0 when the source is not a player.
     */
    private fun registerAchievements(d: CommandDispatcher<CommandSourceStack>) {
        val node = MorpgPermissions.Node.COMMAND_ACHIEVEMENTS
        d.register(Commands.m_82127_("achievements").requires { visible(it, node) }
            .executes { ctx -> val p = ctx.source.m_230896_() ?: return@executes 0; MorpgAchievements.sendList(p); 1 })
        d.register(Commands.m_82127_("ach").requires { visible(it, node) }
            .executes { ctx -> val p = ctx.source.m_230896_() ?: return@executes 0; MorpgAchievements.sendList(p); 1 })
    }

    private fun registerKnightMode(d: CommandDispatcher<CommandSourceStack>) {
        // /ragemode — переключить режим гнева ближайшего рыцаря.
        d.register(Commands.m_82127_("ragemode").requires { it.m_6761_(2) }
            .executes { ctx -> setKnightMode(ctx, rage = true) })
        // /challengemode — переключить режим испытания ближайшего рыцаря.
        d.register(Commands.m_82127_("challengemode").requires { it.m_6761_(2) }
            .executes { ctx -> setKnightMode(ctx, rage = false) })
    }

    /**
     * Shared by /ragemode and /challengemode; the rage flag selects which toggle and which message
     * keys are used. It returns 0 when there is no player source or no knight is found.
     */
    private fun setKnightMode(ctx: CommandContext<CommandSourceStack>, rage: Boolean): Int {
        val player = ctx.source.m_230896_() ?: return 0
        // Only FadedKnightEntity instances inside the player's m_20191_ box inflated by 50 on
        // every side are candidates. The one with the smallest m_20280_ to the player is chosen,
        // and a knight outside that box is never picked even when no other knight exists.
        val knight = player.m_9236_()
            .m_45976_(FadedKnightEntity::class.java, player.m_20191_().m_82400_(50.0))
            .minByOrNull { it.m_20280_(player) }
        if (knight == null) {
            player.m_5661_(Component.m_237115_("command.dispersion.knight_mode.not_found")
                .m_130940_(ChatFormatting.RED), false)
            return 0
        }
        if (rage) {
            // The flag is read back after toggling, so the message and its colour show the
            // knight's resulting state rather than the one requested.
            knight.toggleRagemode()
            val on = knight.isRagemode()
            player.m_5661_(Component.m_237115_(
                if (on) "command.dispersion.knight_mode.rage" else "command.dispersion.knight_mode.rage_off")
                .m_130940_(if (on) ChatFormatting.GOLD else ChatFormatting.GRAY), false)
        } else {
            knight.toggleChallengemode()
            val on = knight.isChallengemode()
            player.m_5661_(Component.m_237115_(
                if (on) "command.dispersion.knight_mode.challenge" else "command.dispersion.knight_mode.challenge_off")
                .m_130940_(if (on) ChatFormatting.LIGHT_PURPLE else ChatFormatting.GRAY), false)
        }
        return 1
    }

    private fun registerClass(d: CommandDispatcher<CommandSourceStack>) {
        // Every /class subcommand has its own permission node in requires, and most handlers
        // recheck that node. The lvl and level bounds read MorpgWorldBalance.get().levelCapHardMax
        // once, here at registration, so a later change to the balance config does not move those
        // bounds until commands are registered again.
        d.register(
            Commands.m_82127_("class").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS) }
                .executes { ctx -> openScreen(ctx, "class", MorpgPermissions.Node.COMMAND_CLASS) }
                .then(
                    Commands.m_82127_("apply").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_APPLY) }
                        .executes { ctx -> openScreen(ctx, "class", MorpgPermissions.Node.COMMAND_CLASS_APPLY) }
                        .then(
                            Commands.m_82129_("id", StringArgumentType.word()).suggests(CLASS_SUGGEST)
                                .executes { ctx -> runApply(ctx, StringArgumentType.getString(ctx, "id")) }
                        )
                )
                .then(
                    Commands.m_82127_("summon").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_SUMMON_SPECIALMOB) }
                        .then(
                            Commands.m_82127_("specialmob")
                                .executes { ctx -> runSummonPossessed(ctx) }
                                .then(
                                    Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
                                        .suggests(ENTITY_TYPE_SUGGEST)
                                        .then(
                                            Commands.m_82129_("class", StringArgumentType.word()).suggests(CLASS_SUGGEST)
                                                .then(
                                                    Commands.m_82129_("lvl", IntegerArgumentType.integer(1, MorpgWorldBalance.get().levelCapHardMax))
                                                        .executes { ctx -> runSummonPossessed(ctx) }
                                                )
                                        )
                                )
                        )
                )
                .then(
                    Commands.m_82127_("event").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_SUMMON_SPECIALMOB) }
                        .then(
                            Commands.m_82127_("direwolfs")
                                .executes { ctx -> runDirewolfEvent(ctx) }
                                .then(
                                    Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes { ctx -> runDirewolfEvent(ctx) }
                                )
                        )
                )
                .then(Commands.m_82127_("list").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_LIST) }
                    .executes { ctx -> openScreen(ctx, "class", MorpgPermissions.Node.COMMAND_CLASS_LIST) })
                .then(
                    Commands.m_82127_("reset").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_RESET) }
                        .executes { ctx -> runResetSelf(ctx) }
                        .then(
                            Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_RESET_OTHER) }
                                .executes { ctx -> runResetTargets(ctx) }
                        )
                )
                .then(Commands.m_82127_("info").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_INFO) }
                    .executes { ctx -> runClassCatalog(ctx) })
                .then(Commands.m_82127_("ability").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_ABILITY) }
                    .executes { ctx -> runAbility(ctx) })
                .then(Commands.m_82127_("wtf").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_WTF) }
                    .executes { ctx -> runWtf(ctx) })
                .then(
                    Commands.m_82127_("inspect").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_INSPECT) }
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                            .executes { ctx -> runInspect(ctx) })
                )
                .then(
                    Commands.m_82127_("lvlup").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_LVLUP) }
                        .then(
                            Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(
                                    Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes { ctx -> runLvlUp(ctx) }
                                )
                        )
                )
                .then(
                    Commands.m_82127_("lvlset").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_LVLSET) }
                        .then(
                            Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(
                                    Commands.m_82129_("level", IntegerArgumentType.integer(1, MorpgWorldBalance.get().levelCapHardMax))
                                        .executes { ctx -> runLvlSet(ctx) }
                                )
                        )
                )
        )
        // /myclass and /lvl both open the "my_class" screen but check different nodes. /talants
        // and /talents are spelling aliases for the "talents" screen under one node.
        d.register(Commands.m_82127_("myclass").requires { visible(it, MorpgPermissions.Node.COMMAND_MYCLASS) }
            .executes { ctx -> openScreen(ctx, "my_class", MorpgPermissions.Node.COMMAND_MYCLASS) })
        d.register(Commands.m_82127_("talants").requires { visible(it, MorpgPermissions.Node.COMMAND_TALANTS) }
            .executes { ctx -> openScreen(ctx, "talents", MorpgPermissions.Node.COMMAND_TALANTS) })
        d.register(Commands.m_82127_("talents").requires { visible(it, MorpgPermissions.Node.COMMAND_TALANTS) }
            .executes { ctx -> openScreen(ctx, "talents", MorpgPermissions.Node.COMMAND_TALANTS) })
        // /classes has no executes of its own, so only /classes info runs; its requires uses the
        // COMMAND_CLASSES_INFO node.
        d.register(
            Commands.m_82127_("classes")
                .then(Commands.m_82127_("info").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASSES_INFO) }
                    .executes { ctx -> runClassCatalog(ctx) })
        )
        // Goes through requireNode, then asks MorpgNetworking to open the key-binding screen for
        // the m_81375_ player.
        d.register(Commands.m_82127_("changebind").requires { visible(it, MorpgPermissions.Node.COMMAND_CHANGEBIND) }
            .executes { ctx ->
                if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_CHANGEBIND)) return@executes 0
                MorpgNetworking.openChangeBind(ctx.source.m_81375_())
                1
            })
        d.register(Commands.m_82127_("lvl").requires { visible(it, MorpgPermissions.Node.COMMAND_LVL) }
            .executes { ctx -> openScreen(ctx, "my_class", MorpgPermissions.Node.COMMAND_LVL) })
    }

    /**
     * The shared handler for commands that only open a client screen. It checks the node, then
     * passes the screen name unchanged to MorpgNetworking.syncPlayer. The callers in this file use
     * "class", "my_class" and "talents".
     */
    private fun openScreen(ctx: CommandContext<CommandSourceStack>, screen: String, node: MorpgPermissions.Node): Int {
        if (!requireNode(ctx, node)) return 0
        val player = ctx.source.m_81375_()
        MorpgNetworking.syncPlayer(player, screen)
        return 1
    }

    /**
     * The steps run in order: node check, registry lookup, capability, switch lock, apply. Each
     * failure reports its own message key and returns 0 before anything later runs.
     */
    private fun runApply(ctx: CommandContext<CommandSourceStack>, classId: String): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_CLASS_APPLY)) return 0
        val player = ctx.source.m_81375_()
        val def = MorpgClassRegistry.byId(classId)
        if (def == null) {
            ctx.source.m_81352_(Component.m_237110_("command.dispersion.class.unknown", classId))
            return 0
        }
        val data = MorpgCapabilities.get(player) ?: return 0
        // The lock is measured in calendar days from MorpgWorldDays for the player's m_9236_
        // level, and that day is compared by data.isClassSwitchLocked.
        val day = MorpgWorldDays.calendarDays(player.m_9236_())
        // The lock only blocks a change to a different class. Re-applying the current class,
        // compared case-insensitively, always passes: classId "Mage" with id "mage" skips the lock
        // check, while "warrior" under an active lock fails and shows the day the lock ends.
        if (!def.id.equals(data.classId, true) && data.isClassSwitchLocked(day)) {
            ctx.source.m_81352_(Component.m_237110_(
                "command.dispersion.class.locked", data.classSwitchLockedUntilDay.toString()))
            return 0
        }
        // A false from applyClass means the registry refused this class for this player. On
        // success, the player's "class" screen data is re-sent after the announcement.
        if (!MorpgClassRegistry.applyClass(player, data, def)) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.class.unavailable"))
            return 0
        }
        ctx.source.m_288197_({ Component.m_237110_("command.dispersion.class.applied", Component.m_237115_(def.nameKey)) }, true)
        MorpgNetworking.syncPlayer(player, "class")
        return 1
    }

    private fun runSummonPossessed(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_CLASS_SUMMON_SPECIALMOB)) return 0
        val player = ctx.source.m_81375_()
        // Тип, класс и уровень необязательны.
        val typeId = runCatching { ResourceLocationArgument.m_107011_(ctx, "entity") }.getOrNull()
        val classId = runCatching { StringArgumentType.getString(ctx, "class") }.getOrNull()
        val lvl = runCatching { IntegerArgumentType.getInteger(ctx, "lvl") }.getOrDefault(1)
        val type = typeId?.let { ForgeRegistries.ENTITY_TYPES.getValue(it) }
        // An entity id that the Forge registry does not know is rejected here. An omitted id
        // instead passes a null type on to summonNear, which decides what to spawn.
        if (typeId != null && type == null) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.class.summon_specialmob_failed"))
            return 0
        }
        // A null mob from summonNear uses the same failure key as the unknown-type case, so the
        // two failures look the same to the caller.
        val mob = MorpgPossessed.summonNear(player, type, classId, lvl)
        if (mob == null) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.class.summon_specialmob_failed"))
            return 0
        }
        ctx.source.m_288197_({ Component.m_237110_("command.dispersion.class.summon_specialmob", mob.m_7755_()) }, true)
        return 1
    }

    /**
     * Checked with requireAdmin against the special-mob node. The optional target falls back to
     * the executing player, which requires a player source.
     */
    private fun runDirewolfEvent(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_CLASS_SUMMON_SPECIALMOB)) return 0
        val player = runCatching { EntityArgument.m_91474_(ctx, "target") }.getOrNull() ?: ctx.source.m_81375_()
        // spawnPack returns the number of wolves spawned. That number is also the command result,
        // so execute store or a command block sees the pack size, and 0 or less is a failure.
        val n = DirewolfSpawner.spawnPack(player, true)
        if (n <= 0) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.class.event_direwolfs_failed"))
            return 0
        }
        ctx.source.m_288197_({ Component.m_237110_("command.dispersion.class.event_direwolfs", n) }, true)
        return n
    }

    /**
     * Resetting yourself only needs the COMMAND_CLASS_RESET node, and it reuses the shared
     * resetPlayers loop with a one-element list.
     */
    private fun runResetSelf(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_CLASS_RESET)) return 0
        return resetPlayers(ctx, listOf(ctx.source.m_81375_()))
    }

    /**
     * The targets branch is already hidden behind COMMAND_CLASS_RESET_OTHER, and this handler then
     * picks which check to enforce. Any selected player other than the caller makes it an admin
     * action. From the console self is null, so every target counts as another player.
     */
    private fun runResetTargets(ctx: CommandContext<CommandSourceStack>): Int {
        val targets = EntityArgument.m_91477_(ctx, "targets")
        val self = ctx.source.m_230896_()
        // For example, @a with only the caller online touches nobody else and needs just
        // COMMAND_CLASS_RESET. The same selector with two players online needs requireAdmin.
        val touchesOthers = targets.any { it != self }
        if (touchesOthers) {
            if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_CLASS_RESET_OTHER)) return 0
        } else {
            if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_CLASS_RESET)) return 0
        }
        return resetPlayers(ctx, targets)
    }

    /**
     * Players without the capability are skipped and not counted. Each counted target has its
     * class runtime and its switch lock cleared, its titan, druid and combat state released as the
     * retrain tome does, is told about it, and gets a "class" sync.
     * lastName is only used when exactly one player was reset.
     */
    private fun resetPlayers(
        ctx: CommandContext<CommandSourceStack>,
        targets: Collection<ServerPlayer>
    ): Int {
        var n = 0
        var lastName = ""
        for (target in targets) {
            val data = MorpgCapabilities.get(target) ?: continue
            data.resetClassRuntime()
            data.clearClassSwitchLock()
            MorpgTitan.onClassChanged(target, "")
            MorpgDruid.onClassChanged(target, "")
            MorpgClassRuntime.releaseClassCombat(target)
            target.m_5661_(Component.m_237115_("command.dispersion.class.reset"), false)
            MorpgNetworking.syncPlayer(target, "class")
            lastName = target.m_36316_().name
            n++
        }
        // A count of 0, from an empty selection or from no targets with a capability, is reported
        // as no_targets. Otherwise the result is the number of players reset.
        if (n == 0) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.class.no_targets"))
            return 0
        }
        ctx.source.m_288197_({
            if (n == 1) {
                Component.m_237110_("command.dispersion.class.reset_source", lastName)
            } else {
                Component.m_237110_("command.dispersion.class.reset_many", n)
            }
        }, true)
        return n
    }

    /**
     * Lists every registered class sorted by id, with three lines each: header, base
     * str/agi/int/end, and description key. It sends them to the m_81375_ player, so this handler
     * needs a player source.
     */
    private fun runClassCatalog(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_CLASS_INFO)) return 0
        val player = ctx.source.m_81375_()
        val defs = MorpgClassRegistry.all().sortedBy { it.id }
        for (def in defs) {
            player.m_5661_(Component.m_237110_(
                "command.dispersion.class.info.header", Component.m_237115_(def.nameKey)), false)
            player.m_5661_(Component.m_237110_(
                "command.dispersion.class.info.stats", def.baseStr, def.baseAgi, def.baseInt, def.baseEnd), false)
            player.m_5661_(Component.m_237110_(
                "command.dispersion.class.info.description", Component.m_237115_(def.descriptionKey)), false)
        }
        return 1
    }

    private fun runAbility(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_CLASS_ABILITY)) return 0
        val player = ctx.source.m_81375_()
        val data = MorpgCapabilities.get(player) ?: return 0
        // Hands the capability data and the current wall-clock time in milliseconds to
        // MorpgAbilityLookup.safeCall. The command reports success whatever that call does.
        MorpgAbilityLookup.safeCall(player, data, System.currentTimeMillis())
        return 1
    }

    /**
     * The player list comes from the source's server. Cooldowns are only cleared for players whose
     * capability resolves, yet the cooldowns_cleared message goes to every online player.
     */
    private fun runWtf(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_CLASS_WTF)) return 0
        for (target in ctx.source.m_81377_().m_6846_().m_11314_()) {
            MorpgCapabilities.get(target)?.clearAllCooldowns()
            target.m_5661_(Component.m_237115_("command.dispersion.class.cooldowns_cleared"), false)
        }
        ctx.source.m_288197_({ Component.m_237115_("command.dispersion.class.cooldowns_cleared") }, true)
        return 1
    }

    /**
     * Sends an InspectRequestPayload to the target's client on every call, then decides what to
     * print based on whether MorpgClientInspect already holds data for the target's m_20148_ id.
     */
    private fun runInspect(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_CLASS_INSPECT)) return 0
        val target = EntityArgument.m_91474_(ctx, "target")
        MorpgNetworking.toPlayer(target, InspectRequestPayload())
        val src = ctx.source
        // Уже есть кэш — вывести сразу.
        if (MorpgClientInspect.get(target.m_20148_()) != null) {
            emitInspect(src, target)
            return 1
        }
        // Первый запрос: покажем уже известное, а через 12 тиков повторим,
        // если ответ клиента пришёл.
        src.m_288197_({ Component.m_237110_("command.dispersion.inspect.wait", target.m_36316_().name) }, false)
        // On the first request the wait notice and whatever lines MorpgClientInspect can already
        // build are printed right away. The scheduled task may print the lines again.
        emitInspect(src, target)
        val server = target.f_8924_
        // The task is queued for tick m_129921_() + 12. It captures the source and the target, and
        // prints only if a reply has been cached by then; with no reply it does nothing and
        // nothing more is scheduled.
        server.m_6937_(TickTask(server.m_129921_() + 12) {
            if (MorpgClientInspect.get(target.m_20148_()) != null) emitInspect(src, target)
        })
        return 1
    }

    /**
     * Each line from MorpgClientInspect.lines is sent as its own message without the second true
     * flag, so only the requesting source receives it.
     */
    private fun emitInspect(src: CommandSourceStack, target: ServerPlayer) {
        for (line in MorpgClientInspect.lines(target)) {
            src.m_288197_({ line }, false)
        }
    }

    /**
     * A top-level /inspect that mirrors /class inspect, with the same node and handler.
     */
    private fun registerInspect(d: CommandDispatcher<CommandSourceStack>) {
        d.register(
            Commands.m_82127_("inspect").requires { visible(it, MorpgPermissions.Node.COMMAND_CLASS_INSPECT) }
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                    .executes { ctx -> runInspect(ctx) })
        )
    }

    /**
     * Counts only targets for whom addLevels returned a positive number. A target whose addition
     * returns 0 gets no message and no sync and is left out of the count.
     */
    private fun runLvlUp(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_CLASS_LVLUP)) return 0
        val targets = EntityArgument.m_91477_(ctx, "targets")
        val amount = IntegerArgumentType.getInteger(ctx, "amount")
        var n = 0
        var lastName = ""
        for (target in targets) {
            val data = MorpgCapabilities.get(target) ?: continue
            val added = data.addLevels(amount)
            if (added > 0) {
                // The target's message shows the levels actually added, while the source summary
                // below shows the requested amount.
                target.m_5661_(Component.m_237110_("command.dispersion.class.level_added", added), false)
                // Called without a screen name, unlike the "class" syncs in the reset and lvlset
                // paths.
                MorpgNetworking.syncPlayer(target)
                lastName = target.m_36316_().name
                n++
            }
        }
        if (n == 0) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.class.no_targets"))
            return 0
        }
        ctx.source.m_288197_({
            if (n == 1) Component.m_237110_("command.dispersion.class.level_added_source", lastName, amount)
            else Component.m_237110_("command.dispersion.class.level_added_many", n, amount)
        }, true)
        return n
    }

    // /class lvlset <цели> <n> — выставить уровень цели ровно n.
    private fun runLvlSet(ctx: CommandContext<CommandSourceStack>): Int {
        // The level argument is already limited to 1 through levelCapHardMax by the argument type,
        // so setLevelExact only sees values in that range.
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_CLASS_LVLSET)) return 0
        val targets = EntityArgument.m_91477_(ctx, "targets")
        val level = IntegerArgumentType.getInteger(ctx, "level")
        var n = 0
        var failed = 0
        var lastName = ""
        var lastLevel = level
        for (target in targets) {
            val data = MorpgCapabilities.get(target) ?: continue
            // A refusal from setLevelExact is counted in failed rather than in n. When some
            // targets succeed and others fail, the source gets the success summary and then one
            // extra level_set_failed line.
            if (!data.setLevelExact(level)) { failed++; continue }
            // setLevelExact clamps to the current cap, so the level reported is the one now held.
            lastLevel = data.level
            target.m_5661_(Component.m_237110_("command.dispersion.class.level_set", lastLevel), false)
            MorpgNetworking.syncPlayer(target, "class")
            lastName = target.m_36316_().name
            n++
        }
        if (n == 0) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.class.level_set_failed"))
            return 0
        }
        ctx.source.m_288197_({
            if (n == 1) Component.m_237110_("command.dispersion.class.level_set_source", lastName, lastLevel)
            else Component.m_237110_("command.dispersion.class.level_set_many", n, level)
        }, true)
        if (failed > 0) ctx.source.m_81352_(Component.m_237115_("command.dispersion.class.level_set_failed"))
        return n
    }

    // === /stats ===
    private fun registerStats(d: CommandDispatcher<CommandSourceStack>) {
        // Plain /stats opens the "stats" screen. /stats add <stat> <points> takes at least 1
        // point, and the four literals pass their own names as the stat string.
        d.register(
            Commands.m_82127_("stats").requires { visible(it, MorpgPermissions.Node.COMMAND_STATS) }
                .executes { ctx ->
                    if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_STATS)) return@executes 0
                    MorpgNetworking.syncPlayer(ctx.source.m_81375_(), "stats")
                    1
                }
                .then(
                    Commands.m_82127_("add")
                        .then(
                            Commands.m_82127_("str")
                                .then(
                                    Commands.m_82129_("points", IntegerArgumentType.integer(1))
                                        .executes { ctx -> runAllocate(ctx, "str") }
                                )
                        )
                        .then(
                            Commands.m_82127_("agi")
                                .then(
                                    Commands.m_82129_("points", IntegerArgumentType.integer(1))
                                        .executes { ctx -> runAllocate(ctx, "agi") }
                                )
                        )
                        .then(
                            Commands.m_82127_("int")
                                .then(
                                    Commands.m_82129_("points", IntegerArgumentType.integer(1))
                                        .executes { ctx -> runAllocate(ctx, "int") }
                                )
                        )
                        .then(
                            Commands.m_82127_("end")
                                .then(
                                    Commands.m_82129_("points", IntegerArgumentType.integer(1))
                                        .executes { ctx -> runAllocate(ctx, "end") }
                                )
                        )
                )
        )
    }

    /**
     * The stat string goes to data.allocate and also builds the translation key, so "str" shows
     * stat.dispersion.str. The result is 1 even when allocate refuses for lack of points; only the
     * message differs.
     */
    private fun runAllocate(ctx: CommandContext<CommandSourceStack>, stat: String): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_STATS_ADD)) return 0
        val player = ctx.source.m_81375_()
        val data = MorpgCapabilities.get(player) ?: return 0
        val points = IntegerArgumentType.getInteger(ctx, "points")
        if (data.allocate(stat, points)) {
            player.m_5661_(Component.m_237110_("command.dispersion.stats.allocated", points,
                Component.m_237115_("stat.dispersion.$stat")), false)
            MorpgNetworking.syncPlayer(player, "stats")
        } else {
            player.m_5661_(Component.m_237115_("command.dispersion.stats.not_enough_points"), false)
        }
        return 1
    }

    // === /party ===
    private fun registerParty(d: CommandDispatcher<CommandSourceStack>) {
        // Only the /party root carries requires. The subcommands are visible to anyone who sees
        // /party, and each handler checks its own node through requireNode.
        d.register(
            Commands.m_82127_("party").requires { visible(it, MorpgPermissions.Node.COMMAND_PARTY) }
                .executes { ctx ->
                    if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_PARTY)) return@executes 0
                    sendPartyHelp(ctx.source.m_81375_())
                    1
                }
                .then(
                    Commands.m_82127_("help")
                        .executes { ctx ->
                            if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_PARTY_HELP)) return@executes 0
                            sendPartyHelp(ctx.source.m_81375_())
                            1
                        }
                )
                .then(Commands.m_82127_("create")
                    .then(
                        Commands.m_82129_("name", StringArgumentType.word())
                            .executes { ctx -> runPartyCreate(ctx, StringArgumentType.getString(ctx, "name"), "") }
                            .then(
                                Commands.m_82129_("password", StringArgumentType.word())
                                    .executes { ctx ->
                                        runPartyCreate(
                                            ctx,
                                            StringArgumentType.getString(ctx, "name"),
                                            StringArgumentType.getString(ctx, "password")
                                        )
                                    }
                            )
                    ))
                .then(Commands.m_82127_("open").executes { ctx -> runPartyToggle(ctx, true) })
                .then(Commands.m_82127_("close").executes { ctx -> runPartyToggle(ctx, false) })
                .then(Commands.m_82127_("password")
                    .then(Commands.m_82129_("pass", StringArgumentType.word())
                        .executes { ctx -> runPartyPassword(ctx, StringArgumentType.getString(ctx, "pass")) }))
                .then(Commands.m_82127_("chp")
                    .then(Commands.m_82129_("pass", StringArgumentType.word())
                        .executes { ctx -> runPartyPassword(ctx, StringArgumentType.getString(ctx, "pass")) }))
                .then(Commands.m_82127_("checkpass").executes { ctx -> runPartyCheckPass(ctx) })
                .then(Commands.m_82127_("invite")
                    .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes { ctx -> runPartyInvite(ctx) }))
                .then(Commands.m_82127_("accept")
                    .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes { ctx -> runPartyAccept(ctx) }))
                .then(Commands.m_82127_("join")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests(PARTY_NAME_SUGGEST)
                        .executes { ctx -> runPartyJoin(ctx, "") }
                        .then(Commands.m_82129_("pass", StringArgumentType.word())
                            .executes { ctx ->
                                runPartyJoin(
                                    ctx,
                                    StringArgumentType.getString(ctx, "pass")
                                )
                            })))
                .then(Commands.m_82127_("leave").executes { ctx -> runPartyLeave(ctx) })
                .then(Commands.m_82127_("delete").executes { ctx -> runPartyDelete(ctx, "") }
                    .then(Commands.m_82129_("pass", StringArgumentType.word())
                        .executes { ctx ->
                            runPartyDelete(
                                ctx,
                                StringArgumentType.getString(ctx, "pass")
                            )
                        }))
        )
    }

    /**
     * Sends one translated line per subcommand key, in a fixed order, to the given player.
     */
    private fun sendPartyHelp(player: ServerPlayer) {
        player.m_5661_(Component.m_237115_("command.dispersion.party.help.title"), false)
        player.m_5661_(Component.m_237115_("command.dispersion.party.help.create"), false)
        player.m_5661_(Component.m_237115_("command.dispersion.party.help.open"), false)
        player.m_5661_(Component.m_237115_("command.dispersion.party.help.close"), false)
        player.m_5661_(Component.m_237115_("command.dispersion.party.help.password"), false)
        player.m_5661_(Component.m_237115_("command.dispersion.party.help.checkpass"), false)
        player.m_5661_(Component.m_237115_("command.dispersion.party.help.invite"), false)
        player.m_5661_(Component.m_237115_("command.dispersion.party.help.join"), false)
        player.m_5661_(Component.m_237115_("command.dispersion.party.help.leave"), false)
        player.m_5661_(Component.m_237115_("command.dispersion.party.help.delete"), false)
    }

    /**
     * Works in two passes so the inventory is never partly emptied. The first pass totals every
     * stack that matches Items.f_41912_ and returns false without changes if the total falls
     * short. The second pass takes from matching stacks in slot order until need is covered.
     */
    private fun spendGoldBlocks(player: ServerPlayer, need: Int): Boolean {
        var left = need
        var have = 0
        for (i in 0 until player.m_150109_().m_6643_()) {
            val st = player.m_150109_().m_8020_(i)
            if (st.m_150930_(Items.f_41912_)) have += st.m_41613_()
        }
        if (have < need) return false
        for (i in 0 until player.m_150109_().m_6643_()) {
            if (left <= 0) break
            val st = player.m_150109_().m_8020_(i)
            if (st.m_150930_(Items.f_41912_)) {
                // For example, with need 2, slot 3 holding 1 and slot 8 holding 3: pass one finds
                // 4. Pass two takes 1 from slot 3, leaving 1 still needed, then 1 from slot 8,
                // which keeps 2.
                val take = minOf(st.m_41613_(), left)
                st.m_41774_(take)
                left -= take
            }
        }
        return true
    }

    /**
     * Every validation happens before payment. A bad name, existing membership or taken name
     * returns 0 and takes nothing from the inventory.
     */
    private fun runPartyCreate(ctx: CommandContext<CommandSourceStack>, name: String, password: String): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_PARTY_CREATE)) return 0
        val player = ctx.source.m_81375_()
        // Имя партии: от 1 до 7 латинских букв или цифр.
        if (!Regex("[A-Za-z0-9]{1,7}").matches(name)) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.name_invalid"))
            return 0
        }
        if (MorpgPartyManager.byPlayer(player) != null) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.already_in_party"))
            return 0
        }
        if (MorpgPartyManager.byName(name) != null) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.name_taken"))
            return 0
        }
        // Создание партии стоит 2 золотых блока, забираются из инвентаря создателя.
        if (!spendGoldBlocks(player, 2)) {
            ctx.source.m_81352_(Component.m_237110_("command.dispersion.party.need_gold", 2))
            return 0
        }
        // Runs only after the blocks were taken. The password given here, possibly an empty
        // string, is passed through unchanged.
        MorpgPartyManager.create(player, name, password)
        ctx.source.m_288197_({ Component.m_237110_("command.dispersion.party.created", name) }, false)
        return 1
    }

    /**
     * Reports not_in_party or not_leader itself and returns null, so callers only need to return 0
     * when they get null. Leadership means the party's leader equals the player's m_20148_ id.
     */
    private fun requirePartyLeader(ctx: CommandContext<CommandSourceStack>): MorpgPartyManager.Party? {
        val player = ctx.source.m_81375_()
        val party = MorpgPartyManager.byPlayer(player)
        if (party == null) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.not_in_party"))
            return null
        }
        if (party.leader != player.m_20148_()) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.not_leader"))
            return null
        }
        return party
    }

    /**
     * Open and close each have their own node. The change is persisted through
     * MorpgPartyManager.persist right after setOpen, so it survives without waiting for another
     * save.
     */
    private fun runPartyToggle(ctx: CommandContext<CommandSourceStack>, open: Boolean): Int {
        val node = if (open) MorpgPermissions.Node.COMMAND_PARTY_OPEN else MorpgPermissions.Node.COMMAND_PARTY_CLOSE
        if (!requireNode(ctx, node)) return 0
        val party = requirePartyLeader(ctx) ?: return 0
        party.open = open
        MorpgPartyManager.persist()
        ctx.source.m_288197_({ Component.m_237115_(if (open) "command.dispersion.party.opened" else "command.dispersion.party.closed") }, false)
        return 1
    }

    private fun runPartyPassword(ctx: CommandContext<CommandSourceStack>, pass: String): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_PARTY_PASSWORD)) return 0
        val party = requirePartyLeader(ctx) ?: return 0
        // The leader check comes before the length check, so a non-leader sees not_leader even for
        // a long password. A length of 6 is accepted and 7 is rejected.
        if (pass.length > 6) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.password_too_long"))
            return 0
        }
        party.password = pass
        MorpgPartyManager.persist()
        ctx.source.m_288197_({ Component.m_237115_("command.dispersion.party.password_set") }, false)
        return 1
    }

    private fun runPartyCheckPass(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_PARTY_CHECKPASS)) return 0
        val party = requirePartyLeader(ctx) ?: return 0
        val player = ctx.source.m_81375_()
        // An empty password is shown as "-". The text goes only to the executing leader.
        player.m_5661_(Component.m_237110_("command.dispersion.party.password",
            party.password.ifEmpty { "-" }), false)
        return 1
    }

    private fun runPartyInvite(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_PARTY_INVITE)) return 0
        val player = ctx.source.m_81375_()
        val target = EntityArgument.m_91474_(ctx, "target")
        val party = MorpgPartyManager.byPlayer(player)
        // Thanks to short-circuit evaluation, MorpgPartyManager.invite only runs for a party
        // leader. A missing party, a non-leader and a refused invite all produce the same
        // invite_failed message.
        if (party == null || party.leader != player.m_20148_() || !MorpgPartyManager.invite(player, target)) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.invite_failed"))
            return 0
        }
        ctx.source.m_288197_({ Component.m_237110_("command.dispersion.party.invited", target.m_36316_().name) }, false)
        // The target gets a bold green accept text whose click runs /party accept with this
        // party's id. runPartyAccept then receives that id as its word argument.
        target.m_5661_(
            Component.m_237110_("command.dispersion.party.invite_received", player.m_36316_().name)
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(Component.m_237115_("command.dispersion.party.invite_accept")
                    .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD)
                    .m_130938_ { it.m_131142_(ClickEvent(ClickEvent.Action.RUN_COMMAND, "/party accept ${party.id}")) }),
            false
        )
        return 1
    }

    /**
     * Checked with the JOIN node, because accepting an invite is a way of joining. All validation
     * of the id and the invite is left to MorpgPartyManager.accept.
     */
    private fun runPartyAccept(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_PARTY_JOIN)) return 0
        val player = ctx.source.m_81375_()
        val id = StringArgumentType.getString(ctx, "id")
        if (!MorpgPartyManager.accept(player, id)) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.join_failed"))
            return 0
        }
        ctx.source.m_288197_({ Component.m_237110_("command.dispersion.party.joined", id) }, false)
        return 1
    }

    /**
     * The party's existence is checked before the caller's membership. A player already in a party
     * who names a missing party therefore sees not_found, and the password is judged inside
     * MorpgPartyManager.join.
     */
    private fun runPartyJoin(ctx: CommandContext<CommandSourceStack>, pass: String): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_PARTY_JOIN)) return 0
        val player = ctx.source.m_81375_()
        val name = StringArgumentType.getString(ctx, "name")
        if (MorpgPartyManager.byName(name) == null) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.not_found"))
            return 0
        }
        if (MorpgPartyManager.byPlayer(player) != null) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.already_in_party"))
            return 0
        }
        if (!MorpgPartyManager.join(player, name, pass)) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.join_failed"))
            return 0
        }
        ctx.source.m_288197_({ Component.m_237110_("command.dispersion.party.joined", name) }, false)
        return 1
    }

    private fun runPartyLeave(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_PARTY_LEAVE)) return 0
        val player = ctx.source.m_81375_()
        if (!MorpgPartyManager.leave(player)) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.not_in_party"))
            return 0
        }
        ctx.source.m_288197_({ Component.m_237115_("command.dispersion.party.left") }, false)
        return 1
    }

    /**
     * A passwordless party is disbanded whatever pass is given. With password "abc": no argument
     * gives delete_need_password, "xyz" gives wrong_password, and "abc" disbands.
     */
    private fun runPartyDelete(ctx: CommandContext<CommandSourceStack>, pass: String): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_PARTY_DELETE)) return 0
        val party = requirePartyLeader(ctx) ?: return 0
        if (party.password.isNotEmpty() && pass.isEmpty()) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.delete_need_password"))
            return 0
        }
        if (party.password.isNotEmpty() && party.password != pass) {
            ctx.source.m_81352_(Component.m_237115_("command.dispersion.party.wrong_password"))
            return 0
        }
        MorpgPartyManager.disband(party)
        ctx.source.m_288197_({ Component.m_237115_("command.dispersion.party.deleted") }, false)
        return 1
    }

    // === /titles ===
    private fun registerTitles(d: CommandDispatcher<CommandSourceStack>) {
        // /titles has no executes of its own. grant, revoke and list each check their node in
        // requires and again with requireAdmin in the handler.
        d.register(
            Commands.m_82127_("titles")
                .then(
                    Commands.m_82127_("grant").requires { visible(it, MorpgPermissions.Node.COMMAND_TITLES_GRANT) }
                        .then(
                            Commands.m_82129_("target", EntityArgument.m_91466_())
                                .then(
                                    Commands.m_82129_("title", StringArgumentType.word())
                                        .executes { ctx -> runTitle(ctx, true) }
                                )
                        )
                )
                .then(
                    Commands.m_82127_("revoke").requires { visible(it, MorpgPermissions.Node.COMMAND_TITLES_REVOKE) }
                        .then(
                            Commands.m_82129_("target", EntityArgument.m_91466_())
                                .then(
                                    Commands.m_82129_("title", StringArgumentType.word())
                                        .executes { ctx -> runTitle(ctx, false) }
                                )
                        )
                )
                .then(
                    Commands.m_82127_("list").requires { visible(it, MorpgPermissions.Node.COMMAND_TITLES_LIST) }
                        .then(
                            Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes { ctx -> runTitleList(ctx) }
                        )
                )
        )
    }

    private fun runTitle(ctx: CommandContext<CommandSourceStack>, grant: Boolean): Int {
        val node = if (grant) MorpgPermissions.Node.COMMAND_TITLES_GRANT else MorpgPermissions.Node.COMMAND_TITLES_REVOKE
        if (!requireAdmin(ctx, node)) return 0
        val target = EntityArgument.m_91474_(ctx, "target")
        // The title id goes through MorpgPlayerData.normalizeTitleId before add or remove, so the
        // granted form and the revoked form match.
        val title = MorpgPlayerData.normalizeTitleId(StringArgumentType.getString(ctx, "title"))
        val data = MorpgCapabilities.get(target) ?: return 0
        // addTitle and removeTitle report whether anything changed. The result selects one of four
        // keys: granted or already_granted for grant, revoked or not_granted for revoke, and the
        // command returns 1 in every case.
        val changed = if (grant) data.addTitle(title) else data.removeTitle(title)
        val key = if (grant && changed) "command.dispersion.title.granted"
        else if (grant) "command.dispersion.title.already_granted"
        else if (changed) "command.dispersion.title.revoked"
        else "command.dispersion.title.not_granted"
        ctx.source.m_288197_({ Component.m_237110_(key, titleName(title), target.m_6302_()) }, true)
        return 1
    }

    private fun runTitleList(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_TITLES_LIST)) return 0
        val target = EntityArgument.m_91474_(ctx, "target")
        val data = MorpgCapabilities.get(target) ?: return 0
        val titles = data.titles()
        // An empty title set shows title.dispersion.none. Otherwise the names are appended to one
        // component, with ", " before every entry except the first.
        val names = if (titles.isEmpty()) {
            Component.m_237115_("title.dispersion.none")
        } else {
            val out = Component.m_237119_()
            var first = true
            for (id in titles) {
                if (!first) out.m_130946_(", ")
                out.m_7220_(titleName(id))
                first = false
            }
            out
        }
        ctx.source.m_288197_({ Component.m_237110_("command.dispersion.title.list", target.m_6302_(), names) }, false)
        return 1
    }

    /**
     * Only patron, beta_tester and war_master have translation keys. Any other id is shown as
     * literal text, so a newly added title appears in its raw form until it gets a case here.
     */
    private fun titleName(id: String): Component = when (id) {
        "patron" -> Component.m_237115_("title.dispersion.patron")
        "beta_tester" -> Component.m_237115_("title.dispersion.beta_tester")
        "war_master" -> Component.m_237115_("title.dispersion.war_master")
        else -> Component.m_237113_(id)
    }

    // === /hud ===
    private fun registerHud(d: CommandDispatcher<CommandSourceStack>) {
        // Plain /hud only prints usage. Every branch goes through hudOp, which sends the settings
        // to the client.
        d.register(
            Commands.m_82127_("hud").requires { visible(it, MorpgPermissions.Node.COMMAND_HUD) }
                .executes { ctx ->
                    if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_HUD)) return@executes 0
                    ctx.source.m_288197_({ Component.m_237115_("message.dispersion.hud_usage") }, false)
                    1
                }
                .then(Commands.m_82127_("on").executes { ctx -> hudOp(ctx, "on") })
                .then(Commands.m_82127_("off").executes { ctx -> hudOp(ctx, "off") })
                .then(
                    Commands.m_82127_("party")
                        .then(Commands.m_82127_("on").executes { ctx -> hudOp(ctx, "party_on") })
                        .then(Commands.m_82127_("off").executes { ctx -> hudOp(ctx, "party_off") })
                )
                .then(
                    Commands.m_82127_("numbers")
                        .then(Commands.m_82127_("on").executes { ctx -> hudOp(ctx, "numbers_on") })
                        .then(Commands.m_82127_("off").executes { ctx -> hudOp(ctx, "numbers_off") })
                )
                .then(
                    Commands.m_82127_("scale")
                        .then(
                            Commands.m_82129_("value", FloatArgumentType.floatArg(0.5f, 2.5f))
                                .executes { ctx ->
                                    hudOp(ctx, "scale", FloatArgumentType.getFloat(ctx, "value"), 0f)
                                }
                        )
                )
                .then(
                    Commands.m_82127_("hp")
                        .then(
                            Commands.m_82129_("x", IntegerArgumentType.integer(-400, 400))
                                .then(
                                    Commands.m_82129_("y", IntegerArgumentType.integer(-400, 400))
                                        .executes { ctx ->
                                            hudOp(
                                                ctx, "hp",
                                                IntegerArgumentType.getInteger(ctx, "x").toFloat(),
                                                IntegerArgumentType.getInteger(ctx, "y").toFloat()
                                            )
                                        }
                                )
                        )
                )
                .then(
                    Commands.m_82127_("partypos")
                        .then(
                            Commands.m_82129_("x", IntegerArgumentType.integer(-400, 400))
                                .then(
                                    Commands.m_82129_("y", IntegerArgumentType.integer(-400, 400))
                                        .executes { ctx ->
                                            hudOp(
                                                ctx, "party",
                                                IntegerArgumentType.getInteger(ctx, "x").toFloat(),
                                                IntegerArgumentType.getInteger(ctx, "y").toFloat()
                                            )
                                        }
                                )
                        )
                )
                .then(
                    Commands.m_82127_("abilitypos")
                        .then(
                            Commands.m_82129_("x", IntegerArgumentType.integer(-400, 400))
                                .then(
                                    Commands.m_82129_("y", IntegerArgumentType.integer(-400, 400))
                                        .executes { ctx ->
                                            hudOp(
                                                ctx, "ability",
                                                IntegerArgumentType.getInteger(ctx, "x").toFloat(),
                                                IntegerArgumentType.getInteger(ctx, "y").toFloat()
                                            )
                                        }
                                )
                        )
                )
                .then(Commands.m_82127_("reset").executes { ctx -> hudOp(ctx, "reset") })
        )
    }

    /**
     * Only "on" and "off" have their own nodes; every other op is checked against COMMAND_HUD. The
     * op string and the two floats are sent as one HudConfigPayload to the caller's client. For
     * "scale", x carries the value and y is 0; for position ops, the integer offsets are converted
     * to floats.
     */
    private fun hudOp(
        ctx: CommandContext<CommandSourceStack>, op: String,
        x: Float = 0f, y: Float = 0f
    ): Int {
        val node = when (op) {
            "on" -> MorpgPermissions.Node.COMMAND_HUD_ON
            "off" -> MorpgPermissions.Node.COMMAND_HUD_OFF
            else -> MorpgPermissions.Node.COMMAND_HUD
        }
        if (!requireNode(ctx, node)) return 0
        val player = ctx.source.m_81375_()
        MorpgNetworking.toPlayer(player, HudConfigPayload(op, x, y))
        ctx.source.m_288197_({ Component.m_237115_("message.dispersion.hud_updated") }, false)
        return 1
    }

    // === /sceptre stats ===
    private fun registerSceptre(d: CommandDispatcher<CommandSourceStack>) {
        // Always prints the current sceptre id, shown as "none" when empty. It then adds a line
        // only for each sceptre type that hasSoulSceptre reports the player owns.
        d.register(
            Commands.m_82127_("sceptre")
                .then(
                    Commands.m_82127_("stats").requires { visible(it, MorpgPermissions.Node.COMMAND_SCEPTRE_STATS) }
                        .executes { ctx ->
                            if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_SCEPTRE_STATS)) return@executes 0
                            val player = ctx.source.m_81375_()
                            val data = MorpgCapabilities.get(player) ?: return@executes 0
                            player.m_5661_(Component.m_237110_("command.dispersion.sceptre.current",
                                data.soulSceptreId.ifEmpty { "none" }), false)
                            if (data.hasSoulSceptre("mage")) {
                                player.m_5661_(Component.m_237110_("command.dispersion.sceptre.mage_variant",
                                    data.mageSoulSceptreVariant), false)
                            }
                            if (data.hasSoulSceptre("butcher")) {
                                player.m_5661_(Component.m_237110_("command.dispersion.sceptre.butcher",
                                    data.butcherSceptreStrengthBonus,
                                    data.butcherSceptrePlayerStrength,
                                    data.butcherSceptreMobStrength), false)
                            }
                            if (data.hasSoulSceptre("breth")) {
                                player.m_5661_(Component.m_237110_("command.dispersion.sceptre.breth",
                                    data.brethSceptreSouls), false)
                            }
                            1
                        }
                )
        )
    }

    // === /traderspawn <player> ===
    private fun registerTraderSpawn(d: CommandDispatcher<CommandSourceStack>) {
        // Checked with requireAdmin against the traderspawn node. A false from
        // MorpgTraderEvents.spawnAt means nothing was spawned and the command returns 0.
        d.register(
            Commands.m_82127_("traderspawn").requires { visible(it, MorpgPermissions.Node.COMMAND_TRADERSPAWN) }
                .then(
                    Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes { ctx ->
                            if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_TRADERSPAWN)) return@executes 0
                            val target = EntityArgument.m_91474_(ctx, "target")
                            if (!MorpgTraderEvents.spawnAt(target)) {
                                ctx.source.m_81352_(Component.m_237115_("command.dispersion.trader.spawn_failed"))
                                return@executes 0
                            }
                            ctx.source.m_288197_({ Component.m_237110_("command.dispersion.trader.spawned",
                                target.m_7755_()) }, false)
                            1
                        }
                )
        )
    }

    // === /dholospawn <player> ===
    private fun registerHolo(d: CommandDispatcher<CommandSourceStack>) {
        d.register(
            Commands.m_82127_("dholospawn").requires { visible(it, MorpgPermissions.Node.COMMAND_DHOLOSPAWN) }
                .then(
                    Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes { ctx ->
                            if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_DHOLOSPAWN)) return@executes 0
                            val target = EntityArgument.m_91474_(ctx, "target")
                            val level = target.m_284548_()
                            // The entity is created from the HOLO type in the target's m_284548_
                            // level. A null result is reported and ends the command before
                            // anything is added to the level.
                            val holo = MorpgEntityTypes.HOLO.get().m_20615_(level)
                            if (holo == null) {
                                ctx.source.m_81352_(Component.m_237113_("Не удалось создать Холо."))
                                return@executes 0
                            }
                            // Placed at the target's coordinates, with the target's m_146908_
                            // value and 0f as the final argument, and only then added to the level
                            // with m_7967_.
                            holo.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(),
                                target.m_146908_(), 0f)
                            level.m_7967_(holo)
                            ctx.source.m_288197_({ Component.m_237110_("command.dispersion.holo.spawned",
                                target.m_7755_()) }, false)
                            1
                        }
                )
        )
        // /dneuro — статистика нейро-лога; /dneuro clear — очистить лог
        d.register(
            Commands.m_82127_("dneuro").requires { it.m_6761_(2) }
                .executes { ctx ->
                    ctx.source.m_288197_(
                        { Component.m_237113_(MorpgNeuroLog.stats(ctx.source.m_81372_())) },
                        false); 1
                }
                .then(
                    Commands.m_82127_("clear")
                        .executes { ctx ->
                            MorpgNeuroLog.clear(ctx.source.m_81372_())
                            ctx.source.m_288197_(
                                { Component.m_237113_("dneuro: лог очищен") },
                                false); 1
                        }
                )
        )
        // /dholosit on|off — ближайший Холо садится или встаёт
        d.register(
            Commands.m_82127_("dholosit").requires { visible(it, MorpgPermissions.Node.COMMAND_DHOLOSIT) }
                .then(
                    Commands.m_82129_("state", StringArgumentType.word())
                        .suggests { _, b -> SharedSuggestionProvider.m_82970_(listOf("on", "off"), b) }
                        .executes { ctx ->
                            if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_DHOLOSIT)) return@executes 0
                            // Only "on" and "off" are accepted, in any letter case. Any other word
                            // is rejected before the nearest Holo is looked up.
                            val s = StringArgumentType.getString(ctx, "state").lowercase()
                            val want = when (s) {
                                "on" -> true
                                "off" -> false
                                else -> {
                                    ctx.source.m_81352_(Component.m_237113_("Используйте: /dholosit on|off"))
                                    return@executes 0
                                }
                            }
                            val player = ctx.source.m_230896_() ?: return@executes 0
                            // The search uses the same rule as the knight modes: HoloEntity
                            // instances inside the player's box inflated by 50, nearest by
                            // m_20280_.
                            val holo = player.m_9236_()
                                .m_45976_(
                                    HoloEntity::class.java,
                                    player.m_20191_().m_82400_(50.0)
                                )
                                .minByOrNull { it.m_20280_(player) }
                            if (holo == null) {
                                player.m_5661_(
                                    Component.m_237115_("command.dispersion.holo.not_found")
                                        .m_130940_(ChatFormatting.RED), false
                                )
                                return@executes 0
                            }
                            holo.setShowing(want)
                            player.m_5661_(
                                Component.m_237115_(
                                    if (want) "command.dispersion.holo.sit_on" else "command.dispersion.holo.sit_off"
                                ).m_130940_(if (want) ChatFormatting.GREEN else ChatFormatting.GRAY),
                                false
                            )
                            1
                        }
                )
        )
    }

    private fun registerDspawn(d: CommandDispatcher<CommandSourceStack>) {
        // /dspawn <постройка> [x y z] — поставить постройку из schematics/ (или из ресурсов мода).
        // Без координат — на блок выше игрока.
        d.register(
            Commands.m_82127_("dspawn").requires { visible(it, MorpgPermissions.Node.COMMAND_SCHEM) }
                .then(
                    Commands.m_82129_("structure", StringArgumentType.word())
                        .executes { ctx -> runDspawn(ctx, null) }
                        .then(
                            Commands.m_82129_("x", IntegerArgumentType.integer())
                                .then(
                                    Commands.m_82129_("y", IntegerArgumentType.integer())
                                        .then(
                                            Commands.m_82129_("z", IntegerArgumentType.integer())
                                                .executes { ctx ->
                                                    val pos = BlockPos(
                                                        IntegerArgumentType.getInteger(ctx, "x"),
                                                        IntegerArgumentType.getInteger(ctx, "y"),
                                                        IntegerArgumentType.getInteger(ctx, "z")
                                                    )
                                                    runDspawn(ctx, pos)
                                                }
                                        )
                                )
                        )
                )
        )
    }

    /**
     * Resolves a structure name to a .schem file, copying it from mod resources if needed, and
     * loads it. It records the structure in StructureIndex, and in ColosseumArenas for the arena,
     * before placement is scheduled. Chest loot, the guard and the arena knight are deferred to
     * the placement callback.
     */
    private fun runDspawn(ctx: CommandContext<CommandSourceStack>, explicit: BlockPos?): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_SCHEM)) return 0
        val player = ctx.source.m_81375_()
        val raw = StringArgumentType.getString(ctx, "structure").lowercase()
        // A relative path, so the folder is resolved against the server process's working
        // directory. It is created when missing so that a resource copy has somewhere to go.
        val dir = File("schematics")
        dir.mkdirs()
        // Алиасы колизея -> dispersion_complex.
        val aliases = setOf("colosseum", "arena", "complex", "col", "colos")
        // Candidates in order: the arena name for a colosseum alias, the raw name, then the
        // prefixed name. distinct() collapses duplicates. "col" gives [dispersion_complex, col,
        // dispersion_col], and "tower" gives [tower, dispersion_tower].
        val candidates = buildList {
            if (raw in aliases) add("dispersion_complex")
            add(raw)
            add(if (raw.startsWith("dispersion_")) raw else "dispersion_$raw")
        }.distinct()
        // The first candidate that exists on disk wins. If none exists, the first candidate is
        // used, so the resource lookup below tries that name alone: for "tower" it looks for
        // /schematics/tower.schem.
        val name = candidates.firstOrNull { File(dir, "$it.schem").exists() } ?: candidates.first()
        val file = File(dir, "$name.schem")
        if (!file.exists()) {
            // A bundled schematic is copied to disk once. Later calls find the disk file first, so
            // a file edited on disk takes precedence over the copy bundled with the mod.
            val res = MorpgCommands::class.java.getResourceAsStream("/schematics/$name.schem")
            if (res == null) {
                ctx.source.m_81352_(Component.m_237113_("Нет ресурса /schematics/$name.schem"))
                return 0
            }
            res.use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        // Any exception from loading ends the command with the exception message, before the index
        // or the level is changed.
        val loaded = runCatching { SchemBridge.loadJavaSchem(file) }.getOrElse {
            ctx.source.m_81352_(Component.m_237113_("Не прочитан $name.schem: ${it.message}"))
            return 0
        }
        val data = loaded.data
        val level = player.m_284548_()
        val origin = explicit ?: player.m_20183_().m_7494_()
        // Высота «земли» — первый снизу слой схемы, где есть непустой блок.
        var groundDist = 0
        // ids is a flat array laid out one horizontal layer of width*length entries per y. The
        // scan stops at the first layer that contains any id other than 0. If every entry is 0,
        // groundDist stays 0.
        val layer = data.width * data.length
        ground@ for (y in 0 until data.height) {
            val base = y * layer
            for (i in 0 until layer) {
                if (data.ids[base + i] != 0) {
                    groundDist = y
                    break@ground
                }
            }
        }
        // The recorded centre sits half the footprint in from the origin and at the found layer.
        // Origin (100,64,200) with width 31, length 21 and groundDist 2 gives (115,66,210), using
        // integer division.
        val center = BlockPos(
            origin.m_123341_() + data.width / 2,
            origin.m_123342_() + groundDist,
            origin.m_123343_() + data.length / 2
        )
        // The structure is recorded before placement, so /dlocate finds it right away, and every
        // /dspawn call adds another entry.
        val index = StructureIndex.get(level)
        index.add(name, center, origin, data.width, data.height, data.length)
        // Only the exact name dispersion_complex counts as the arena. The aliases reach it through
        // the candidate list, not through this check.
        val isArena = name == "dispersion_complex"
        if (isArena) {
            ColosseumArenas.get(level).add(center)
        }
        // Populating and the knight are passed as the callback to schedulePlace instead of running
        // now. populateStructure looks for chest block entities inside the footprint, and
        // ensureKnight uses the centre computed above.
        SchemBridge.schedulePlace(level, origin, data) {
            // Лут в сундуки постройки и голем-страж у сундука.
            populateStructure(level, origin, data.width, data.height, data.length, isArena)
            // Колизей: рыцарь в центре арены.
            if (isArena) {
                ColosseumKeeper.ensureKnight(level, center, true)
            }
        }
        if (isArena) {
            ctx.source.m_288197_({ Component.m_237113_("Колизей ставится в $origin; рыцарь появится в центре $center, сундуки получат лут.") }, false)
        } else {
            ctx.source.m_288197_({ Component.m_237113_("Постройка $name ставится в $origin; у сундука будет голем, в сундуке — лут.") }, false)
        }
        return 1
    }

    // Сундукам постройки без лут-таблицы назначить dispersion:chests/dispersion_build
    // и поставить одного голема-стража у первого сундука (кроме арены).
    private fun populateStructure(level: ServerLevel, origin: BlockPos, w: Int, h: Int, l: Int, isArena: Boolean) {
        // Processes the chests of a just-placed structure. Chests without a loot table get the
        // dispersion_build table, every chest is flagged with the used marker, and, except at the
        // arena, one guard is spawned next to the first chest found.
        val lootTable = ResourceLocation("dispersion", "chests/dispersion_build")
        val guardKey = "mmorpg_guard"
        val used = "mmorpg_guard_used"
        var guardSpawned = false
        // Chunk coordinates come from an arithmetic shift by 4, which rounds toward negative
        // infinity. x from 100 to 130 covers chunks 6 to 8, and x = -1 falls in chunk -1, not 0.
        val cx0 = origin.m_123341_() shr 4
        val cx1 = (origin.m_123341_() + w - 1) shr 4
        val cz0 = origin.m_123343_() shr 4
        val cz1 = (origin.m_123343_() + l - 1) shr 4
        for (cx in cx0..cx1) for (cz in cz0..cz1) {
            val chunk = level.m_6325_(cx, cz)
            // The block-entity values are copied with toList before the loop, so later steps in
            // the loop iterate over that copy and not over the chunk's own map.
            for (be in chunk.m_62954_().values.toList()) {
                val chest = be as? ChestBlockEntity ?: continue
                val pos = chest.m_58899_()
                // The bounds are half-open in all three axes: origin up to origin plus size minus
                // one. Chests in the scanned chunks but outside the structure's box are left
                // alone.
                if (pos.m_123341_() < origin.m_123341_() || pos.m_123341_() >= origin.m_123341_() + w) continue
                if (pos.m_123343_() < origin.m_123343_() || pos.m_123343_() >= origin.m_123343_() + l) continue
                if (pos.m_123342_() < origin.m_123342_() || pos.m_123342_() >= origin.m_123342_() + h) continue

                // Сундук без лут-таблицы получает dispersion:chests/dispersion_build.
                val tag = chest.m_187482_()
                // A table already set in the tag, for example by the schematic itself, is kept.
                // The seed passed along is the chest position's m_121878_ value, so it depends on
                // the position.
                if (tag.m_128461_("LootTable").isEmpty()) {
                    chest.m_59626_(lootTable, pos.m_121878_())
                }
                // Every chest inside the box gets the used flag in its persistent data, whether or
                // not its table was replaced.
                chest.persistentData.m_128379_(used, true)

                // Голем-страж: в двух блоках перед лицевой гранью сундука, на свободной клетке.
                if (!isArena && !guardSpawned) {
                    val state = level.m_8055_(pos)
                    val facing = if (state.m_61138_(ChestBlock.f_51478_))
                        state.m_61143_(ChestBlock.f_51478_)
                    else Direction.NORTH
                    val stand = safeStand(level, pos.m_5484_(facing, 2).m_7494_())
                    // The chosen stand is stored on the chest under mmorpg_guard as its m_121878_
                    // value. The golem is then spawned with both the stand and the chest position.
                    chest.persistentData.m_128356_(guardKey, stand.m_121878_())
                    CaveMobSpawner.spawnGolem(level, stand, pos)
                    guardSpawned = true
                }
                // Called once per processed chest, after the loot table, the flag and the possible
                // guard key are written.
                chest.m_6596_()
            }
        }
    }

    // Первая клетка на 0..4 блока вверх: воздух, а под ней не воздух; иначе исходная точка.
    private fun safeStand(level: ServerLevel, pos: BlockPos): BlockPos {
        // Checks five cells, from y up to y+4. With pos at y 70, if 70 is blocked but 71 passes
        // the m_60795_ test and 70 below it does not, it returns y 71. If none of the five
        // qualify, the unchanged pos is returned.
        for (y in pos.m_123342_()..(pos.m_123342_() + 4)) {
            val p = BlockPos(pos.m_123341_(), y, pos.m_123343_())
            val below = BlockPos(pos.m_123341_(), y - 1, pos.m_123343_())
            if (level.m_8055_(p).m_60795_() && !level.m_8055_(below).m_60795_()) return p
        }
        return pos
    }

    // === /schem — импорт/экспорт .schem ===
    // /schem list                                   — что лежит в папке схем
    // /schem import <file> [x y z]                  — загрузить .schem, вставить origin=x y z (или там, где стоит админ)
    // /schem test <file>                            — самопроверка файла
    private fun registerSchem(d: CommandDispatcher<CommandSourceStack>) {
        // Only the /schem root carries requires. Every handler below rechecks with requireAdmin
        // against the same COMMAND_SCHEM node.
        d.register(
            Commands.m_82127_("schem").requires { visible(it, MorpgPermissions.Node.COMMAND_SCHEM) }
                .then(Commands.m_82127_("list").executes { ctx ->
                    if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_SCHEM)) return@executes 0
                    // listFiles can return null, for example when the folder is missing, and that
                    // case is treated as an empty list. The result is the number of .schem files
                    // found.
                    val files = SchemBridge.dir().listFiles { _, n -> n.endsWith(".schem") }
                        ?.sortedBy { it.name } ?: emptyList()
                    if (files.isEmpty()) ctx.source.m_288197_({ Component.m_237113_("schematics: пусто (${SchemBridge.dir().absolutePath})") }, false)
                    else files.forEach { f ->
                        ctx.source.m_288197_({ Component.m_237113_("${f.name} — ${f.length() / 1024} КБ") }, false)
                    }
                    files.size
                })
                .then(Commands.m_82127_("sites").executes { ctx ->
                    if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_SCHEM)) return@executes 0
                    val level = ctx.source.m_81372_()
                    val pos = ctx.source.m_81371_()
                    val lines = DarkwoodCavernCarver.debugSitesFor(
                        level,
                        pos.f_82479_.toInt(),
                        pos.f_82481_.toInt()
                    )
                    // Shows at most the first 12 lines from debugSitesFor, around the source's x
                    // and z cut down with toInt, but returns the full line count.
                    lines.take(12).forEach { line ->
                        ctx.source.m_288197_({ Component.m_237113_(line) }, false)
                    }
                    lines.size
                })
                .then(Commands.m_82127_("test")
                    .then(Commands.m_82129_("file", StringArgumentType.string()).executes { ctx ->
                        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_SCHEM)) return@executes 0
                        // The argument is a string type, so quoted names with spaces are allowed,
                        // and SchemBridge.resolve maps it to a file. The selfTest result or its
                        // exception message is reported, and the command returns 1 either way.
                        val f = SchemBridge.resolve(StringArgumentType.getString(ctx, "file"))
                        if (!f.exists()) { ctx.source.m_81352_(Component.m_237113_("нет файла ${f.name}")); return@executes 0 }
                        runCatching { SchemBridge.selfTest(f) }
                            .onSuccess { ctx.source.m_288197_({ Component.m_237113_("schem test ${f.name}: $it") }, false) }
                            .onFailure { ctx.source.m_81352_(Component.m_237113_("schem test ${f.name}: ${it.message}")) }
                        1
                    })
                )
                .then(Commands.m_82127_("import")
                    .then(Commands.m_82129_("file", StringArgumentType.string())
                        .executes { ctx -> importSchem(ctx, null) }
                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                            .then(Commands.m_82129_("y", IntegerArgumentType.integer(-64, 320))
                                .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                    .executes { ctx ->
                                        val e = ctx.source.m_81373_()
                                        importSchem(ctx, e?.m_20183_())
                                    }))))
                )
                .then(Commands.m_82127_("pos1")
                    .executes { ctx -> setSchemPosHere(ctx, true) }
                    .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("y", IntegerArgumentType.integer(-64, 320))
                            .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                .executes { ctx -> setSchemPosExplicit(ctx, true) })))
                )
                .then(Commands.m_82127_("pos2")
                    .executes { ctx -> setSchemPosHere(ctx, false) }
                    .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("y", IntegerArgumentType.integer(-64, 320))
                            .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                .executes { ctx -> setSchemPosExplicit(ctx, false) })))
                )
                .then(Commands.m_82127_("save")
                    .then(Commands.m_82129_("file", StringArgumentType.string())
                        .executes { ctx -> saveSchemSelection(ctx) }))
                .then(Commands.m_82127_("export")
                    .then(Commands.m_82129_("x1", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("y1", IntegerArgumentType.integer(-64, 320))
                            .then(Commands.m_82129_("z1", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("x2", IntegerArgumentType.integer())
                                    .then(Commands.m_82129_("y2", IntegerArgumentType.integer(-64, 320))
                                        .then(Commands.m_82129_("z2", IntegerArgumentType.integer())
                                            .then(Commands.m_82129_("file", StringArgumentType.string())
                                                .executes { ctx -> exportSchem(ctx) })))))))
                )
        )
    }

    /**
     * The origin is taken in this order: explicit x y z if all three are present, then the
     * executing entity's m_20183_, then fallback. From the console without coordinates every
     * option is null, and the usage error is shown.
     */
    private fun importSchem(ctx: CommandContext<CommandSourceStack>, fallback: BlockPos?): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_SCHEM)) return 0
        val name = StringArgumentType.getString(ctx, "file")
        val f = SchemBridge.resolve(name)
        if (!f.exists()) { ctx.source.m_81352_(Component.m_237113_("нет файла ${f.name}")); return 0 }
        val origin = runCatching { BlockPos(IntegerArgumentType.getInteger(ctx, "x"),
            IntegerArgumentType.getInteger(ctx, "y"), IntegerArgumentType.getInteger(ctx, "z")) }
            .getOrNull() ?: ctx.source.m_81373_()?.m_20183_() ?: fallback
        if (origin == null) {
            ctx.source.m_81352_(Component.m_237113_("укажи координаты: /schem < file> import <x y z>"))
            return 0
        }
        val r = runCatching { SchemBridge.loadJavaSchem(f) }.getOrElse {
            ctx.source.m_81352_(Component.m_237113_("не прочитан ${f.name}: ${it.message}")); return 0
        }
        // Placement always goes into the server's m_129783_ level, not the caller's level.
        // r.unmapped is echoed after scheduling.
        val level = ctx.source.m_81377_().m_129783_()
        SchemBridge.schedulePlace(level, origin, r.data)
        ctx.source.m_288197_(
            { Component.m_237113_("${f.name}: ${r.data.width}x${r.data.height}x${r.data.length}, ставится в $origin ... (unmapped=${r.unmapped})") },
            false
        )
        return 1
    }

    /**
     * Stores the m_7495_ of the caller's m_20183_ position as corner 1 or 2 in SchemWand for that
     * player.
     */
    private fun setSchemPosHere(ctx: CommandContext<CommandSourceStack>, first: Boolean): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_SCHEM)) return 0
        val p = ctx.source.m_81375_()
        val pos = p.m_20183_().m_7495_()
        SchemWand.setPos(p, first, pos)
        ctx.source.m_288197_({ Component.m_237113_("точка ${if (first) 1 else 2}: ${pos.m_123341_()} ${pos.m_123342_()} ${pos.m_123343_()}") }, false)
        return 1
    }

    /**
     * Stores the typed coordinates as corner 1 or 2 for the executing player. y is limited to -64
     * through 320 by the argument type.
     */
    private fun setSchemPosExplicit(ctx: CommandContext<CommandSourceStack>, first: Boolean): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_SCHEM)) return 0
        val p = ctx.source.m_81375_()
        val pos = BlockPos(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"), IntegerArgumentType.getInteger(ctx, "z"))
        SchemWand.setPos(p, first, pos)
        ctx.source.m_288197_({ Component.m_237113_("точка ${if (first) 1 else 2}: ${pos.m_123341_()} ${pos.m_123342_()} ${pos.m_123343_()}") }, false)
        return 1
    }

    private fun saveSchemSelection(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_SCHEM)) return 0
        val p = ctx.source.m_81375_()
        // SchemWand.box returns null until both corners exist for this player. The error names
        // both ways of setting them, the pos commands and the wand.
        val b = SchemWand.box(p) ?: run {
            ctx.source.m_81352_(Component.m_237113_("Сначала выдели область: /schem pos1 и /schem pos2, либо ЛКМ/ПКМ деревянным топором при /dschemcreate on")); return 0
        }
        val rawName = StringArgumentType.getString(ctx, "file")
        // removeSuffix and File.name keep only the last path component without the .schem suffix.
        // "builds/tower.schem" becomes "tower", so the file is resolved by that bare name.
        val name = File(rawName.removeSuffix(".schem")).name
        val level = p.m_284548_()
        val data = SchemBridge.capture(level, b.first, b.second, name)
        val f = SchemBridge.resolve(name)
        // Saved with false as the version flag. The count of unmapped entries returned by
        // saveBedrockSchem is reported with the size and absolute path.
        val unmapped = SchemBridge.saveBedrockSchem(f, data, false)
        ctx.source.m_288197_(
            { Component.m_237113_("${f.name}: ${data.width}x${data.height}x${data.length}, unmapped=$unmapped -> ${f.absolutePath}") },
            false
        )
        return 1
    }

    /**
     * Captures the box between two typed corners in the server's m_129783_ level and saves it
     * under the given name. The name goes to resolve as typed, and its nameWithoutExtension goes
     * to capture.
     */
    private fun exportSchem(ctx: CommandContext<CommandSourceStack>): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_SCHEM)) return 0
        val level = ctx.source.m_81377_().m_129783_()
        val a = BlockPos(IntegerArgumentType.getInteger(ctx, "x1"), IntegerArgumentType.getInteger(ctx, "y1"), IntegerArgumentType.getInteger(ctx, "z1"))
        val b = BlockPos(IntegerArgumentType.getInteger(ctx, "x2"), IntegerArgumentType.getInteger(ctx, "y2"), IntegerArgumentType.getInteger(ctx, "z2"))
        val name = StringArgumentType.getString(ctx, "file")
        val f = SchemBridge.resolve(name)
        val data = SchemBridge.capture(level, a, b, File(name).nameWithoutExtension)
        // The format flag depends only on the name suffix. "hall_v2" is saved with v2 = true and
        // reported as v2, while "hall_v2.schem" does not end with "_v2" and is reported as v3.
        val v2 = name.endsWith("_v2")
        val unmapped = SchemBridge.saveBedrockSchem(f, data, v2)
        ctx.source.m_288197_(
            { Component.m_237113_("${f.name}: ${data.width}x${data.height}x${data.length} v${if (v2) 2 else 3}, unmapped=$unmapped") },
            false
        )
        return 1
    }

    // === /dschemcreate on/off — выделение области топором ===
    private fun registerDschemcreate(d: CommandDispatcher<CommandSourceStack>) {
        d.register(
            Commands.m_82127_("dschemcreate").requires { visible(it, MorpgPermissions.Node.COMMAND_DSCHEMCREATE) }
                .then(Commands.m_82127_("on").executes { ctx -> setSchemWand(ctx, true) })
                .then(Commands.m_82127_("off").executes { ctx -> setSchemWand(ctx, false) })
        )
    }

    /**
     * Turns wand selection on or off for the executing player in SchemWand, after the admin check
     * on COMMAND_DSCHEMCREATE.
     */
    private fun setSchemWand(ctx: CommandContext<CommandSourceStack>, on: Boolean): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_DSCHEMCREATE)) return 0
        val p = ctx.source.m_81375_()
        SchemWand.setEnabled(p, on)
        val msg = if (on) {
            "Выделение топором ВКЛ: ЛКМ — точка 1, ПКМ — точка 2. Дальше /schem save <имя>"
        } else {
            "Выделение топором ВЫКЛ"
        }
        ctx.source.m_288197_({ Component.m_237113_(msg) }, false)
        return 1
    }

    // === /dtaigafox — постройка taiga_fox: where | here | reset ===
    private fun registerDtaigafox(d: CommandDispatcher<CommandSourceStack>) {
        // Bare /dtaigafox acts like /dtaigafox here. All three actions go through taigaFox, which
        // rechecks the schem node with requireAdmin.
        d.register(
            Commands.m_82127_("dtaigafox").requires { visible(it, MorpgPermissions.Node.COMMAND_SCHEM) }
                .executes { ctx -> taigaFox(ctx, TaigaFoxAction.HERE) }
                .then(Commands.m_82127_("where")
                    .executes { ctx -> taigaFox(ctx, TaigaFoxAction.WHERE) })
                .then(Commands.m_82127_("here")
                    .executes { ctx -> taigaFox(ctx, TaigaFoxAction.HERE) })
                .then(Commands.m_82127_("reset")
                    .executes { ctx -> taigaFox(ctx, TaigaFoxAction.RESET) })
        )
    }

    // === /dpath — маршруты Холо ===
    //   dpath start <name>   начать запись маршрута
    //   dpath stop           закончить запись маршрута
    //   dpath add            добавить точку
    //   dpath undo           убрать последнюю точку
    //   dpath list           список маршрутов в мире
    //   dpath show <name>    показать точки маршрута
    //   dpath play <name> [loops]   пустить Холо по маршруту
    //   dpath stopwalk       остановить прогулку
    //   dpath clear <name>   удалить маршрут
    private fun registerDpath(d: CommandDispatcher<CommandSourceStack>) {
        // One word() argument type is shared by every name argument in this tree. dpathArg reads
        // each of them back under the key "name".
        val argName = StringArgumentType.word()
        // Bare /dpath prints the usage text. play without loops uses 1 loop, and the loops
        // argument is limited to 0 through 100.
        d.register(
            Commands.m_82127_("dpath").requires { visible(it, MorpgPermissions.Node.COMMAND_DPATH) }
                .executes { ctx ->
                    dpathSay(ctx, "dpath: start <имя> | stop | add | undo | list | " +
                            "show <имя> | play <имя> [кругов] | stopwalk | clear <имя>"); 1
                }
                .then(Commands.m_82127_("start")
                    .then(Commands.m_82129_("name", argName).executes { ctx ->
                        dpath(ctx) { _, p -> HoloPath.start(p, dpathArg(ctx)) }
                    }))
                .then(Commands.m_82127_("stop").executes { ctx ->
                    dpath(ctx) { _, p -> HoloPath.stop(p) }
                })
                .then(Commands.m_82127_("add").executes { ctx ->
                    dpath(ctx) { _, p -> HoloPath.addPoint(p) }
                })
                .then(Commands.m_82127_("undo").executes { ctx ->
                    dpath(ctx) { _, p -> HoloPath.undo(p) }
                })
                .then(Commands.m_82127_("list").executes { ctx ->
                    dpath(ctx) { lvl, _ -> HoloPath.list(lvl) }
                })
                .then(Commands.m_82127_("show")
                    .then(Commands.m_82129_("name", argName).executes { ctx ->
                        dpath(ctx) { lvl, _ -> HoloPath.show(lvl, dpathArg(ctx)) }
                    }))
                .then(Commands.m_82127_("play")
                    .then(Commands.m_82129_("name", argName)
                        .executes { ctx ->
                            dpath(ctx) { lvl, p -> HoloPath.play(lvl, p, dpathArg(ctx), 1) }
                        }
                        .then(Commands.m_82129_("loops", IntegerArgumentType.integer(0, 100))
                            .executes { ctx ->
                                dpath(ctx) { lvl, p ->
                                    HoloPath.play(lvl, p, dpathArg(ctx),
                                        IntegerArgumentType.getInteger(ctx, "loops"))
                                }
                            })))
                .then(Commands.m_82127_("stopwalk").executes { ctx ->
                    dpath(ctx) { lvl, _ -> HoloPath.stopWalk(lvl) }
                })
                .then(Commands.m_82127_("clear")
                    .then(Commands.m_82129_("name", argName).executes { ctx ->
                        dpath(ctx) { lvl, _ -> HoloPath.clear(lvl, dpathArg(ctx)) }
                    }))
        )
    }

    /**
     * Every /dpath branch goes through this method. It checks the node, runs the action with the
     * server's m_129783_ level and the player, and prints the string the action returns.
     * Level-wide actions such as list, show, stopwalk and clear therefore always use that level,
     * whatever the player's dimension.
     */
    private fun dpath(ctx: CommandContext<CommandSourceStack>,
                      action: (ServerLevel, ServerPlayer) -> String): Int {
        if (!requireNode(ctx, MorpgPermissions.Node.COMMAND_DPATH)) return 0
        val p = ctx.source.m_81375_()
        dpathSay(ctx, action(p.f_8924_.m_129783_(), p))
        return 1
    }

    private fun dpathArg(ctx: CommandContext<CommandSourceStack>) =
        StringArgumentType.getString(ctx, "name")

    private fun dpathSay(ctx: CommandContext<CommandSourceStack>, msg: String) {
        ctx.source.m_288197_({ Component.m_237113_(msg) }, false)
    }

    private enum class TaigaFoxAction { WHERE, HERE, RESET }

    /**
     * All actions use the server's m_129783_ level. HERE places at the caller's m_20183_, and a
     * false from placeHere gives the failure text. RESET clears the shrine's stored protection
     * zones and returns a fixed message.
     */
    private fun taigaFox(ctx: CommandContext<CommandSourceStack>, action: TaigaFoxAction): Int {
        if (!requireAdmin(ctx, MorpgPermissions.Node.COMMAND_SCHEM)) return 0
        val level = ctx.source.m_81377_().m_129783_()
        val msg = when (action) {
            TaigaFoxAction.WHERE -> TaigaFoxShrine.status(level)
            TaigaFoxAction.RESET -> { TaigaFoxShrine.reset(level); "taiga_fox: зоны защиты забыты" }
            TaigaFoxAction.HERE -> {
                val p = ctx.source.m_81375_()
                if (TaigaFoxShrine.placeHere(level, p.m_20183_()))
                    "taiga_fox: поставлено, лут в сундуках — ванильная таблица dispersion:chests/taiga_fox"
                else
                    "taiga_fox: не вышло — нет шаблона data/dispersion/structures/taiga_fox.nbt?"
            }
        }
        ctx.source.m_288197_({ Component.m_237113_(msg) }, false)
        return 1
    }

    // ===== Видимость и доступ =====

    private fun visible(src: CommandSourceStack, node: MorpgPermissions.Node): Boolean {
        val p = src.m_230896_()
        return if (p != null) {
            if (node.admin && src.m_6761_(2)) true
            else MorpgPermissions.has(p, node.fullPath)
        } else {
            src.m_6761_(2)
        }
    }

    /**
     * Repeats visible in the handler. A player who fails is handed to MorpgPermissions.deny with
     * the node path, while other sources get the permission_denied message with that path.
     */
    private fun requireNode(ctx: CommandContext<CommandSourceStack>, node: MorpgPermissions.Node): Boolean {
        if (visible(ctx.source, node)) return true
        val p = ctx.source.m_230896_()
        if (p != null) {
            MorpgPermissions.deny(p, node.fullPath)
        } else {
            ctx.source.m_81352_(Component.m_237110_("message.dispersion.permission_denied", node.fullPath))
        }
        return false
    }

    /**
     * Grants when the player holds the node, or when m_6761_(2) passes even without the node,
     * whatever node.admin says. It never calls MorpgPermissions.deny, so players also get the
     * plain permission_denied message.
     */
    private fun requireAdmin(ctx: CommandContext<CommandSourceStack>, node: MorpgPermissions.Node): Boolean {
        val p = ctx.source.m_230896_()
        if (p != null && MorpgPermissions.has(p, node.fullPath)) return true
        if (ctx.source.m_6761_(2)) return true
        ctx.source.m_81352_(Component.m_237110_("message.dispersion.permission_denied", node.fullPath))
        return false
    }

    /**
     * Suggests from MorpgPartyManager.allNames() each time suggestions are requested. /party join
     * accepts any word, and runPartyJoin reports unknown names itself.
     */
    private val PARTY_NAME_SUGGEST = SuggestionProvider<CommandSourceStack> { _, b ->
        SharedSuggestionProvider.m_82970_(MorpgPartyManager.allNames(), b)
    }

    /**
     * A fixed list of vanilla mob ids for tab completion only. The resource-location arguments
     * accept any id, and the registry lookup or AdaptiveProgression decides whether it is valid.
     */
    private val ENTITY_TYPE_SUGGEST = SuggestionProvider<CommandSourceStack> { _, b ->
        SharedSuggestionProvider.m_82970_(
            listOf(
                "minecraft:zombie", "minecraft:skeleton", "minecraft:spider", "minecraft:husk",
                "minecraft:drowned", "minecraft:stray", "minecraft:witch", "minecraft:pillager",
                "minecraft:vindicator", "minecraft:enderman"
            ),
            b
        )
    }

    // ---------- /dsm — адаптивная прокачка мобов ----------

    private fun mobArg() = Commands.m_82129_("mob", ResourceLocationArgument.m_106984_())
        .suggests(ENTITY_TYPE_SUGGEST)

    private fun registerDsm(d: CommandDispatcher<CommandSourceStack>) {
        // The whole /dsm tree is gated only by m_6761_(2), and its handlers check nothing more.
        // Points run from 0 to 360, and the explore fraction from 0 to 1.
        d.register(
            Commands.m_82127_("dsm").requires { it.m_6761_(2) }
                .executes { runDsmOpen(it) }
                .then(Commands.m_82127_("stats").then(mobArg().executes { runDsmStats(it) }))
                .then(Commands.m_82127_("list").executes { runDsmList(it) })
                .then(Commands.m_82127_("weights").then(mobArg().executes { runDsmWeights(it) }))
                .then(Commands.m_82127_("reset").then(mobArg().executes { runDsmReset(it) }))
                .then(Commands.m_82127_("add")
                    .then(mobArg()
                        .then(Commands.m_82129_("points", IntegerArgumentType.integer(0, 360))
                            .executes { runDsmAdd(it) })))
                .then(Commands.m_82127_("explore")
                    .executes { runDsmExploreInfo(it) }
                    .then(Commands.m_82129_("fraction", FloatArgumentType.floatArg(0f, 1f))
                        .executes { runDsmExplore(it) }))
        )
        // Длинный синоним /dispersionsettingsmobs перенаправляет в /dsm.
        val dsmNode = d.root.getChild("dsm") ?: return
        // Registered after /dsm so the dsm node can be looked up and redirected to. If getChild
        // returns null, the alias is skipped silently.
        d.register(Commands.m_82127_("dispersionsettingsmobs").redirect(dsmNode))
    }

    /**
     * Returns the mob id as a namespaced string, such as "minecraft:zombie", which is the key
     * passed to every AdaptiveProgression call below.
     */
    private fun dsmMob(ctx: CommandContext<CommandSourceStack>): String =
        ResourceLocationArgument.m_107011_(ctx, "mob").toString()

    private fun dsmPlayer(ctx: CommandContext<CommandSourceStack>): ServerPlayer =
        ctx.source.m_81375_()

    // Открыть экран адаптивной системы на первом мобе из снимка.
    private fun runDsmOpen(ctx: CommandContext<CommandSourceStack>): Int {
        val p = ctx.source.m_81375_()
        // Uses the id of the first entry in AdaptiveProgression.snapshot(), or an empty string
        // when the snapshot is empty. That id is passed both to handleAction, with 0 and 0f, and
        // to sendAdaptive.
        val first = AdaptiveProgression.snapshot().firstOrNull()?.id ?: ""
        MorpgNetworking.sendAdaptive(
            p,
            AdaptiveProgression.handleAction(first, 0, 0f),
            first
        )
        return 1
    }

    /**
     * Prints the profile description for the mob, then the global debug line, as two messages.
     */
    private fun runDsmStats(ctx: CommandContext<CommandSourceStack>): Int {
        val k = dsmMob(ctx)
        ctx.source.m_288197_({ Component.m_237113_(AdaptiveProgression.describe(k)) }, false)
        ctx.source.m_288197_({ Component.m_237113_(AdaptiveProgression.debugLine()) }, false)
        return 1
    }

    private fun runDsmList(ctx: CommandContext<CommandSourceStack>): Int {
        // Prints whatever AdaptiveProgression.listOf() returns as a single literal component.
        ctx.source.m_288197_({ Component.m_237113_(AdaptiveProgression.listOf()) }, false)
        return 1
    }

    private fun runDsmWeights(ctx: CommandContext<CommandSourceStack>): Int {
        val k = dsmMob(ctx)
        // Requests the top 8 weights for the mob and prints them under the mob id, separated by a
        // newline.
        ctx.source.m_288197_({ Component.m_237113_("$k\n${AdaptiveProgression.topWeights(k, 8)}") }, false)
        return 1
    }

    private fun runDsmReset(ctx: CommandContext<CommandSourceStack>): Int {
        val k = dsmMob(ctx)
        // Resets the mob's profile through resetProfile and confirms with the mob id.
        AdaptiveProgression.resetProfile(k)
        ctx.source.m_288197_({ Component.m_237113_("$k: профиль сброшен к приору") }, false)
        return 1
    }

    private fun runDsmAdd(ctx: CommandContext<CommandSourceStack>): Int {
        val k = dsmMob(ctx)
        val pts = IntegerArgumentType.getInteger(ctx, "points")
        // Sends the 0-to-360 points to grantPoints and reports the total it returns, not the
        // amount added.
        val now = AdaptiveProgression.grantPoints(k, pts)
        ctx.source.m_288197_({ Component.m_237113_("$k: очков теперь $now") }, false)
        return 1
    }

    private fun runDsmExploreInfo(ctx: CommandContext<CommandSourceStack>): Int {
        // Reads the current fraction and prints it with two decimals.
        val f = AdaptiveProgression.exploreFraction
        ctx.source.m_288197_(
            { Component.m_237113_("explore=${"%.2f".format(f)} (доля случайных сборок: 0 — только обучение, по умолчанию 0.08)") },
            false
        )
        return 1
    }

    private fun runDsmExplore(ctx: CommandContext<CommandSourceStack>): Int {
        // The old value is read before setExploreFraction, so the reply shows both. For example,
        // from 0.08 to 0.25 it prints "explore: 0.08 -> 0.25".
        val old = AdaptiveProgression.exploreFraction
        val nf = FloatArgumentType.getFloat(ctx, "fraction")
        AdaptiveProgression.setExploreFraction(nf)
        ctx.source.m_288197_(
            { Component.m_237113_("explore: ${"%.2f".format(old)} -> ${"%.2f".format(nf)}") },
            false
        )
        return 1
    }
}
