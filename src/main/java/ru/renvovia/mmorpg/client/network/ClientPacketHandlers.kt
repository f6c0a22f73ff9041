/*
 * Applies server-to-client payloads on the client. Handlers copy synced values into the local
 * player's capability data and into the ClientState, ClientAdaptiveState, party and ability HUD
 * caches, then open or refresh screens. Every screen opened here gets the current screen as its
 * parent, so closing it returns there. onPlayerData writes all fields before refreshing an open
 * stats, class or talent screen, so the refreshed screen reads the new values. Only after that
 * does it open a screen chosen by screenType.
 */
package ru.renvovia.mmorpg.client.network

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import ru.renvovia.mmorpg.client.data.ClientAdaptiveState
import ru.renvovia.mmorpg.client.data.ClientState
import ru.renvovia.mmorpg.client.overlay.AbilityHudCache
import ru.renvovia.mmorpg.client.overlay.PartyHudData
import ru.renvovia.mmorpg.client.screens.AdaptiveScreen
import ru.renvovia.mmorpg.client.screens.ChangeBindScreen
import ru.renvovia.mmorpg.client.screens.ClassDescriptionScreen
import ru.renvovia.mmorpg.client.screens.ClassScreen
import ru.renvovia.mmorpg.client.screens.HoloDialogScreen
import ru.renvovia.mmorpg.client.screens.MageSceptreSelectScreen
import ru.renvovia.mmorpg.client.screens.MyClassScreen
import ru.renvovia.mmorpg.client.screens.StatsScreen
import ru.renvovia.mmorpg.client.screens.TalentScreen
import ru.renvovia.mmorpg.client.screens.TutorialBookScreen
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.network.AbilityHudSyncPayload
import ru.renvovia.mmorpg.core.network.AdaptiveDataPayload
import ru.renvovia.mmorpg.core.network.OpenBookPayload
import ru.renvovia.mmorpg.core.network.OpenHoloDialogPayload
import ru.renvovia.mmorpg.core.network.PartyInfoPayload
import ru.renvovia.mmorpg.core.network.PlayerDataSyncPayload
import ru.renvovia.mmorpg.core.network.StaminaSyncPayload

object ClientPacketHandlers {

    fun onOpenHoloDialog(msg: OpenHoloDialogPayload) {
        val mc = Minecraft.getInstance()
        mc.setScreen(HoloDialogScreen(mc.screen, msg.entityId, msg.clips, msg.routes))
    }

    fun openClassScreen() {
        val mc = Minecraft.getInstance()
        mc.setScreen(ClassScreen(mc.screen))
    }

    fun onAdaptiveData(msg: AdaptiveDataPayload) {
        ClientAdaptiveState.entries = msg.entries
        ClientAdaptiveState.text = msg.text
        ClientAdaptiveState.explore = msg.explore
        ClientAdaptiveState.band = msg.band
        // An empty select keeps the previous selection. If the kept id is no longer among the new
        // entries, the selection falls back to the first entry's id, or to empty when there are no
        // entries. For example, selected "a" with entries [b, c] becomes "b".
        if (msg.select.isNotEmpty()) ClientAdaptiveState.selected = msg.select
        if (ClientAdaptiveState.selected.isNotEmpty() &&
            ClientAdaptiveState.entries.none { it.id == ClientAdaptiveState.selected }
        ) {
            ClientAdaptiveState.selected = ClientAdaptiveState.entries.firstOrNull()?.id ?: ""
        }
        // Обновляем открытый экран на месте, сохраняя цепочку возврата.
        val mc = Minecraft.getInstance()
        val current = mc.screen
        // If an AdaptiveScreen is already open, its parent is reused. Repeated updates then
        // replace that screen instead of stacking AdaptiveScreens in the back chain. If none is
        // open, a new one is always opened on top.
        val back = if (current is AdaptiveScreen) current.previous else current
        mc.setScreen(AdaptiveScreen(back))
    }

    fun openChangeBind() {
        val mc = Minecraft.getInstance()
        mc.setScreen(ChangeBindScreen(mc.screen))
    }

    fun openMageSceptre() {
        val mc = Minecraft.getInstance()
        mc.setScreen(MageSceptreSelectScreen(mc.screen))
    }

    fun onOpenBook(msg: OpenBookPayload) {
        val mc = Minecraft.getInstance()
        // The payload's title is a translation key, resolved through Component.translatable.
        mc.setScreen(TutorialBookScreen(mc.screen, Component.translatable(msg.title), msg.pages, msg.recipes))
    }

    fun onPlayerData(msg: PlayerDataSyncPayload) {
        val mc = Minecraft.getInstance()
        val player = mc.player
        val data = player?.let { MorpgCapabilities.get(it) }
        // If the player or its capability is missing, nothing is synced, but screenType below
        // still applies.
        if (player != null && data != null) {
            // Titan state is read before classId is overwritten, so a switch into or out of the
            // titan class can be detected.
            val wasTitan = ClientState.isTitan(player.id)
            data.classId = msg.classId
            data.level = msg.level
            data.experience = msg.experience
            data.requiredExp = msg.requiredExp
            data.baseStr = msg.str
            data.baseAgi = msg.agi
            data.baseInt = msg.intStat
            data.baseEnd = msg.end
            data.itemStrBonus = msg.strBonus
            data.itemAgiBonus = msg.agiBonus
            data.itemIntBonus = msg.intBonus
            data.itemEndBonus = msg.endBonus
            data.unspentPoints = msg.unspent
            data.stamina = msg.stamina
            data.maxStamina = msg.maxStamina
            data.soulSceptreId = msg.soulSceptreId
            // Talents are replaced wholesale, so talents the server no longer lists disappear.
            data.talents().clear()
            data.talents().addAll(msg.talents)
            data.respecAvailable = msg.canRespec
            data.classSwitchLockedUntilDay = msg.classSwitchLockedUntilDay
            ClientState.worldDay = msg.worldDay
            ClientState.legacy = msg.legacy
            ClientState.classLevels = msg.classLevels
            // The local respec window end is cleared only when the server reports no respec and
            // the stored end time has already passed.
            if (!msg.canRespec && System.currentTimeMillis() >= data.respecWindowEnd) data.respecWindowEnd = 0L
            ClientState.abilityCooldownMs = ClientState.sanitizeTimerMs(msg.abilityCooldownMs)
            ClientState.abilityActiveMs = ClientState.sanitizeTimerMs(msg.abilityActiveMs)
            val nowTitan = msg.classId.equals("titan", true)
            ClientState.setTitan(player.id, nowTitan)
            // Dimensions are refreshed only when titan status actually flips, not on every sync.
            if (wasTitan != nowTitan) player.refreshDimensions()
            // Синхронизируем КД способностей
            val activePrefix = "\u0001active:"
            for ((key, value) in msg.activeCooldowns) {
                // Values are accepted as any Number and widened to Long.
                val ends = (value as Number).toLong()
                if (key.startsWith(activePrefix)) data.setActiveEnd(key.substring(activePrefix.length), ends)
                else data.setCooldownEnd(key, ends)
            }
            val screen = mc.screen
            if (screen is StatsScreen) {
                screen.refresh()
            } else if (screen is MyClassScreen) {
                screen.refresh()
            } else if (screen is TalentScreen) {
                screen.refresh()
            } else if (screen is ClassScreen) {
                screen.refresh()
            } else if (screen is ClassDescriptionScreen) {
                screen.refresh()
            }
        }
        // Type 1 always opens a new ClassScreen. Types 2 to 4 open their screen only if it is not
        // already shown, so repeated syncs do not stack copies. Any other value opens nothing.
        when (msg.screenType.toInt()) {
            1 -> mc.setScreen(ClassScreen(mc.screen))
            2 -> if (mc.screen !is StatsScreen) mc.setScreen(StatsScreen(mc.screen))
            3 -> if (mc.screen !is TalentScreen) mc.setScreen(TalentScreen(mc.screen))
            4 -> if (mc.screen !is MyClassScreen) mc.setScreen(MyClassScreen(mc.screen))
            else -> {}
        }
    }

    fun onPartyInfo(msg: PartyInfoPayload) {
        PartyHudData.update(msg.members)
    }

    fun onStamina(msg: StaminaSyncPayload) {
        val player = Minecraft.getInstance().player ?: return
        // Without a player or capability, the whole message is dropped, including the ClientState
        // copy.
        val data = MorpgCapabilities.get(player) ?: return
        data.stamina = msg.stamina
        data.maxStamina = msg.maxStamina
        // Stamina is mirrored into ClientState as well as the capability data.
        ClientState.stamina = msg.stamina
        ClientState.maxStamina = msg.maxStamina
    }

    fun onAbilityHud(msg: AbilityHudSyncPayload) {
        AbilityHudCache.update(
            msg.classId, msg.entries, msg.classLabel, msg.druidPetsAggroed, msg.druidFollowExpanded
        )
    }
}
