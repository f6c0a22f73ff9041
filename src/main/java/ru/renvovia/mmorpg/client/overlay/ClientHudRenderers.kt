/*
 * Draws the mod's custom HUD on the client: a health bar with armor row and a stamina bar
 * (replacing the vanilla ones), a party list, an ability cooldown panel and a mage cast bar. Forge
 * calls the event handlers. The Pre handler cancels the vanilla health and armor overlays, and the
 * Post handler runs the render methods once per frame right after the hotbar. Layout offsets and
 * toggles come from ClientHudSettings. Live values come from ClientState, the player capability,
 * PartyHudData and AbilityHudCache, which the logout handler clears so that nothing carries over
 * into the next session.
 */
package ru.renvovia.mmorpg.client.overlay

import kotlin.jvm.JvmStatic
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.resources.language.I18n
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.ClientPlayerNetworkEvent
import net.minecraftforge.client.event.RenderGuiOverlayEvent
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.client.data.ClientHudSettings
import ru.renvovia.mmorpg.client.data.ClientState
import ru.renvovia.mmorpg.client.input.MorpgAbilityBinding
import ru.renvovia.mmorpg.client.render.ClientDamageNumbers
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.network.AbilityHudSyncPayload

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ClientHudRenderers {

    // Hides the vanilla health and armor overlays while the custom HUD is shown.
    @SubscribeEvent
    @JvmStatic
    fun onRenderHudPre(event: RenderGuiOverlayEvent.Pre) {
        // The checks below mirror those in onRenderHud, so vanilla bars are hidden exactly when
        // renderHealth will draw its replacement and never in creative or spectator mode.
        val mc = Minecraft.getInstance()
        if (mc.player == null || mc.options.hideGui) return
        if (mc.player!!.isCreative || mc.player!!.isSpectator) return
        when (event.overlay) {
            VanillaGuiOverlay.PLAYER_HEALTH.type(),
            VanillaGuiOverlay.ARMOR_LEVEL.type() -> event.isCanceled = true
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onRenderHud(event: RenderGuiOverlayEvent.Post) {
        // Keying on the hotbar overlay's Post event makes every panel draw once per frame, on top
        // of the hotbar.
        if (event.overlay != VanillaGuiOverlay.HOTBAR.type()) return
        val mc = Minecraft.getInstance()
        if (mc.player == null || mc.options.hideGui) return
        val player = mc.player!!
        val hud = ClientHudSettings
        // Health and stamina are skipped in creative and spectator mode, but the party, cast and
        // ability panels still render there.
        if (!player.isCreative && !player.isSpectator) {
            renderHealth(event.guiGraphics, mc)
            val data = MorpgCapabilities.get(player)
            // A capability with zero max stamina means there is no stamina bar to draw.
            if (data != null && data.maxStamina > 0.0) {
                renderStamina(event.guiGraphics, mc, data)
            }
        }
        val data = MorpgCapabilities.get(player)
        if (hud.partyHudEnabled) {
            renderParty(event.guiGraphics, mc)
        }
        renderMageCast(event.guiGraphics, mc)
        // The ability panel needs the capability data for AbilityHudCache.get, so it is skipped
        // while the capability is missing.
        if (hud.abilityHudEnabled && data != null) {
            renderAbilityCooldowns(event.guiGraphics, mc, data)
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onClientLogout(event: ClientPlayerNetworkEvent.LoggingOut) {
        // Resets all client-side HUD caches and closes the radial menu, so a later session starts
        // without the previous server's party, cooldowns, stamina or damage numbers.
        PartyHudData.clear()
        AbilityHudCache.clear()
        ClientStaminaSmooth.reset()
        ClientDamageNumbers.clear()
        RadialAbilityOverlay.close()
    }

    fun renderStamina(gg: GuiGraphics, mc: Minecraft, data: MorpgPlayerData) {
        // The synced values in ClientState win whenever it reports a positive max; otherwise the
        // capability's own values are used.
        val rawStamina = if (ClientState.maxStamina > 0.0) ClientState.stamina else data.stamina
        val rawMax = if (ClientState.maxStamina > 0.0) ClientState.maxStamina else data.maxStamina
        // Feeds the target values and advances the smoother once per rendered frame. The drawn
        // values are the smoothed ones, not the raw ones.
        ClientStaminaSmooth.update(rawStamina, rawMax)
        ClientStaminaSmooth.tick()
        val stamina = ClientStaminaSmooth.stamina
        val maxStamina = ClientStaminaSmooth.maxStamina
        if (maxStamina <= 0f) return

        val hud = ClientHudSettings
        val width = 8
        val height = 36
        // The 132 offset sets this vertical bar to the left of the health bar, which starts 91
        // left of centre; both share hpOffsetX and hpOffsetY.
        val x = mc.window.guiScaledWidth / 2 - 132 + hud.hpOffsetX
        val y = mc.window.guiScaledHeight - 24 - height - 2 + hud.hpOffsetY
        val pct = (stamina / maxStamina).coerceIn(0f, 1f)
        // The fill is measured in the inner 34 pixels. For example, 50 of 100 stamina gives
        // rint(34 * 0.5) = 17 pixels.
        val fillInner = Math.rint(((height - 2) * pct).toDouble()).toInt()

        var accent = ClientTheme.accent
        var fill = 0xFF54D98C.toInt()
        // Below a quarter, both the frame and the fill switch to the low-stamina colours.
        if (pct < 0.25f) {
            accent = 0xFF7A1C1C.toInt()
            fill = 0xFFD34B4B.toInt()
        }

        // Layers are drawn from the outside in: a shadow, the theme panel, an accent frame and a
        // dark inner well, and each later fill overdraws the earlier one.
        gg.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0x55000000)
        gg.fill(x - 1, y - 1, x + width + 1, y + height + 1, ClientTheme.panel)
        gg.fill(x, y, x + width, y + height, accent)
        gg.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0x66000000)
        if (fillInner > 0) {
            // The fill is anchored to the bottom of the well and grows upward. With fillInner 17
            // it spans y+18 to y+35.
            gg.fill(x + 1, y + 1 + (height - 2 - fillInner), x + width - 1, y + 1 + (height - 2), fill)
        }
        gg.fill(x - 1, y + height + 2, x + width + 1, y + height + 3, 0x55000000)
    }

    fun renderParty(gg: GuiGraphics, mc: Minecraft) {
        val members = PartyHudData.members
        // With no party members, nothing is drawn, not even the header.
        if (members.isEmpty()) return
        val font = mc.font
        val width = mc.window.guiScaledWidth
        val hud = ClientHudSettings
        val panelWidth = 112
        // The panel is right-aligned 6 pixels from the screen edge and is always 112 wide; rows
        // stack 24 pixels apart below a 16-pixel header.
        val right = width - 6 + hud.partyOffsetX
        val left = right - panelWidth
        var y = 10 + hud.partyOffsetY
        val header = Component.translatable("screen.dispersion.party_hud.title")
        gg.fill(left, y, right, y + 14, 0xAA101018.toInt())
        gg.drawString(font, header, left + 4, y + 3, 0xFFF6F1C0.toInt(), true)
        y += 16
        for (m in members) {
            gg.fill(left, y, right, y + 22, 0x88101420.toInt())
            // Class text is cut to 8 characters so that the level and class label stay short on
            // the right side of the row.
            val cls = resolvePacked(m.classId).let { if (it.length > 8) it.substring(0, 8) else it }
            val classAndLevel = if (cls.isEmpty()) {
                m.level.toString()
            } else {
                "${m.level} $cls"
            }
            val classLabelWidth = font.width(classAndLevel)
            // The name gets whatever width the class label leaves, but never less than 12 pixels,
            // so it can overlap a very long label.
            val nameMax = maxOf(12, right - left - 12 - classLabelWidth)
            gg.drawString(font, font.plainSubstrByWidth(m.name, nameMax), left + 4, y + 2, 0xFFFFFFFF.toInt(), true)
            // The label is drawn only if it carries information. A member with no class and level
            // 0 would otherwise show a bare "0".
            if (cls.isNotEmpty() || m.level > 0) {
                gg.drawString(
                    font,
                    classAndLevel,
                    right - 4 - classLabelWidth,
                    y + 2,
                    0xFFC7D8FF.toInt(),
                    true
                )
            }
            val hpText = "${Math.rint(m.hp.toDouble()).toInt()}/${Math.rint(m.maxHp.toDouble()).toInt()}"
            val barLeft = left + 4
            // The HP bar ends where the right-aligned "hp/max" text begins, and it is at least 8
            // pixels wide.
            val barRight = right - 8 - font.width(hpText)
            val barTop = y + 13
            val barWidth = maxOf(8, barRight - barLeft)
            // A zero or negative max HP gives an empty bar instead of a division. For example,
            // 15/20 HP on a 60-pixel bar gives rint(45) = 45 pixels.
            val fill = if (m.maxHp <= 0f) 0 else Math.rint((barWidth * (m.hp / m.maxHp).coerceIn(0f, 1f)).toDouble()).toInt()
            gg.fill(barLeft, barTop, barLeft + barWidth, barTop + 3, 0xFF34121A.toInt())
            gg.fill(barLeft, barTop, barLeft + fill, barTop + 3, 0xFFE0525E.toInt())
            gg.drawString(
                font,
                hpText,
                right - 4 - font.width(hpText),
                y + 11,
                0xFFF1F6FF.toInt(),
                true
            )
            y += 24
        }
    }

    fun renderAbilityCooldowns(gg: GuiGraphics, mc: Minecraft, data: MorpgPlayerData) {
        val entries = AbilityHudCache.get(data)
        if (entries.isEmpty()) return
        val font = mc.font
        val clsLabel = resolvePacked(AbilityHudCache.classLabel())
        val title = if (clsLabel.isEmpty()) {
            I18n.get("screen.dispersion.ability_hud.title")
        } else {
            I18n.get("screen.dispersion.ability_hud.title_class", clsLabel)
        }

        // The panel is at least 138 wide or as wide as the title plus padding, then widens to the
        // widest row and is capped at 240.
        var panelWidth = maxOf(138, font.width(title) + 14)
        for (entry in entries) {
            val remainingMs = AbilityHudCache.remainingMs(entry)
            val name = entryName(entry)
            val state = stateTextString(entry, remainingMs)
            // The row width adds the badge column (18), the name, a 10-pixel gap, the state text
            // and 8 pixels of right padding.
            val rowWidth = 18 + font.width(name) + 10 + font.width(state) + 8
            if (rowWidth > panelWidth) panelWidth = rowWidth
        }
        panelWidth = minOf(240, panelWidth)

        val headerHeight = 13
        val rowHeight = 12
        // The panel is a 13-pixel header, a 4-pixel gap, 12 pixels per row and a 6-pixel footer.
        // Three abilities give 13+4+36+6 = 59.
        val panelHeight = headerHeight + 4 + entries.size * rowHeight + 6
        val hud = ClientHudSettings
        val x = 8 + hud.abilityOffsetX
        val y = 8 + hud.abilityOffsetY

        // The background fill comes first, then a top accent line, the side borders and a bottom
        // border drawn over its edges.
        gg.fill(x, y, x + panelWidth, y + panelHeight, 0x9510151B.toInt())
        gg.fill(x, y, x + panelWidth, y + 1, 0xCC395A78.toInt())
        gg.fill(x, y + 1, x + 1, y + panelHeight, 0x80252F3A.toInt())
        gg.fill(x + panelWidth - 1, y + 1, x + panelWidth, y + panelHeight, 0x80252F3A.toInt())
        gg.fill(x + 1, y + panelHeight - 1, x + panelWidth - 1, y + panelHeight, 0xAA1B222B.toInt())

        gg.drawString(font, title, x + 6, y + 4, 0xFFEAF4FF.toInt(), true)

        val startY = y + headerHeight + 3
        for (i in entries.indices) {
            val entry = entries[i]
            // The remaining time is read again per row, so the state text and colour match the
            // same instant, though they may differ slightly from the one used for sizing.
            val remainingMs = AbilityHudCache.remainingMs(entry)
            val state = stateTextString(entry, remainingMs)
            val rowY = startY + i * rowHeight
            val rowBottom = rowY + rowHeight - 1
            // Alternating row shades make rows easier to tell apart; even rows are slightly
            // darker.
            val rowBg = if (i % 2 == 0) 0x3A000000 else 0x28000000
            gg.fill(x + 3, rowY, x + panelWidth - 3, rowBottom, rowBg.toInt())

            // State 3 is the passive state, as stateTextString's mapping shows. Every other state
            // gets the active badge and letter.
            val isPassive = entry.state.toInt() == 3
            val badge = if (isPassive) 0xFF7FC97F.toInt() else 0xFF6BB6FF.toInt()
            gg.fill(x + 5, rowY + 2, x + 12, rowBottom - 2, badge)
            gg.drawString(
                font,
                I18n.get(
                    if (isPassive) {
                        "screen.dispersion.ability_hud.passive_letter"
                    } else {
                        "screen.dispersion.ability_hud.active_letter"
                    }
                ),
                x + 7,
                rowY + 2,
                0xFF09131A.toInt(),
                false
            )

            val staticLabel = entryName(entry)
            // The name may use the panel width minus the badge column and the state text, but
            // never less than 16 pixels. trimToWidth adds "..." when the name is cut.
            val labelMax = (panelWidth - 24 - font.width(state)).coerceAtLeast(16)
            gg.drawString(
                font,
                trimToWidth(font, staticLabel, labelMax),
                x + 16,
                rowY + 2,
                0xFFF6F7FB.toInt(),
                true
            )
            // The state text is right-aligned 6 pixels from the panel edge.
            gg.drawString(font, state, x + panelWidth - 6 - font.width(state), rowY + 2, stateColor(entry, remainingMs), true)
        }
    }

    private fun entryName(entry: AbilityHudSyncPayload.AbilityHudEntry): String {
        return resolvePacked(entry.name)
    }

    private fun stateTextString(e: AbilityHudSyncPayload.AbilityHudEntry, remainingMs: Long): String {
        val sec = formatMs(remainingMs)
        // The states map to translation keys: 1 cooldown, 2 active, 3 passive, 4 cast and 5 wait.
        // Any timed state with no time left shows its untimed wording, and unknown states read as
        // ready.
        return when (e.state.toInt()) {
            1 -> if (remainingMs > 0) I18n.get("screen.dispersion.common.cooldown_short_time", sec) else I18n.get("screen.dispersion.common.ready")
            2 -> if (remainingMs > 0) I18n.get("screen.dispersion.common.active_seconds_time", sec) else I18n.get("screen.dispersion.common.active")
            3 -> I18n.get("screen.dispersion.common.passive")
            4 -> if (remainingMs > 0) I18n.get("screen.dispersion.common.cast_time", sec) else I18n.get("screen.dispersion.common.cast")
            5 -> if (remainingMs > 0) I18n.get("screen.dispersion.common.wait", sec) else I18n.get("screen.dispersion.common.waiting")
            else -> I18n.get("screen.dispersion.common.ready")
        }
    }

    private fun stateColor(entry: AbilityHudSyncPayload.AbilityHudEntry, remainingMs: Long): Int {
        return when (entry.state.toInt()) {
            // A cooldown with more than five seconds left uses one colour and a shorter one uses
            // another, so abilities that are nearly ready stand out.
            1 -> if (remainingMs > 5000) 0xFFFFC766.toInt() else 0xFFFF8D8D.toInt()
            2 -> 0xFF73F0B2.toInt()
            3 -> 0xFFA6D9A6.toInt()
            4 -> 0xFF8FD8FF.toInt()
            5 -> 0xFFBBA8FF.toInt()
            else -> 0xFF8BEE8B.toInt()
        }
    }

    private fun trimToWidth(font: net.minecraft.client.gui.Font, text: String, maxWidth: Int): String {
        if (text.isEmpty() || font.width(text) <= maxWidth) return text
        val ellipsis = "..."
        // Room for the ellipsis is reserved first. If maxWidth is narrower than "..." itself, the
        // result is just the ellipsis.
        val allowed = maxOf(0, maxWidth - font.width(ellipsis))
        return font.plainSubstrByWidth(text, allowed) + ellipsis
    }

    private fun formatMs(ms: Long): String {
        if (ms <= 0) return "0s"
        // Rounds up, so any positive time shows at least one second. For example, 61500 ms becomes
        // 62 s, which shows as "1m 2s".
        val totalSeconds = kotlin.math.ceil(ms / 1000.0).toLong().coerceAtLeast(1L)
        val hours = totalSeconds / 3600L
        val minutes = (totalSeconds % 3600L) / 60L
        val seconds = totalSeconds % 60L
        // Zero components are dropped only from the end. 3600 s gives "1h", 3660 gives "1h 1m",
        // and 3601 gives "1h 0m 1s".
        return when {
            hours > 0L && minutes == 0L && seconds == 0L -> "${hours}h"
            hours > 0L && seconds == 0L -> "${hours}h ${minutes}m"
            hours > 0L -> "${hours}h ${minutes}m ${seconds}s"
            minutes > 0L && seconds == 0L -> "${minutes}m"
            minutes > 0L -> "${minutes}m ${seconds}s"
            else -> "${totalSeconds}s"
        }
    }

    fun renderHealth(gg: GuiGraphics, mc: Minecraft) {
        val p = mc.player ?: return
        val maxHp = p.maxHealth
        if (maxHp <= 0f) return

        val hud = ClientHudSettings
        // These are the vanilla health row's position and width (81 pixels for ten hearts),
        // shifted by the user's HP offsets.
        val x0 = mc.window.guiScaledWidth / 2 - 91 + hud.hpOffsetX
        val y0 = mc.window.guiScaledHeight - 39 + hud.hpOffsetY
        val w = 81
        val h = 9

        val hp = p.health
        val abs = p.absorptionAmount.coerceAtLeast(0f)
        // The bar's scale is max health plus absorption, and the 0.01 floor keeps the division
        // defined.
        val total = (maxHp + abs).coerceAtLeast(0.01f)
        val hpPct = (hp / total).coerceIn(0f, 1f)
        // Worked example: 10 HP, 4 absorption and 20 max give a total of 24, so hpPct is about
        // 0.42 (33 pixels) and hpTop is about 0.58 (47 pixels).
        val hpTop = (hp + abs).let { it / total }.coerceIn(0f, 1f)

        var hpColor = 0xFFD34B4B.toInt()
        var hpBack = 0xFF7A1C1C.toInt()
        if (hpPct < 0.25f) {
            hpColor = 0xFFFF6A6A.toInt()
            hpBack = 0xFFAA2E2E.toInt()
        }

        // The armor row sits 10 pixels above the health bar, the same spacing as the vanilla
        // layout.
        renderArmor(gg, mc, x0, y0 - 10)
        gg.fill(x0 - 1, y0 - 1, x0 + w + 1, y0 + h + 1, 0xAA000000.toInt())
        gg.fill(x0, y0, x0 + w, y0 + h, hpBack)
        if (abs > 0f) {
            // The absorption band is drawn first up to hpTop, then health overdraws its left part,
            // so only the absorption span beyond health stays visible.
            gg.fill(x0, y0, x0 + (w * hpTop).toInt(), y0 + h, 0xFFE8C04A.toInt())
        }
        gg.fill(x0, y0, x0 + (w * hpPct).toInt(), y0 + h, hpColor)
        val hpText = if (abs > 0f) {
            "${Math.rint(hp.toDouble()).toInt()}+${Math.rint(abs.toDouble()).toInt()}/${Math.rint(maxHp.toDouble()).toInt()}"
        } else {
            "${Math.rint(hp.toDouble()).toInt()}/${Math.rint(maxHp.toDouble()).toInt()}"
        }
        gg.drawCenteredString(
            mc.font,
            hpText,
            x0 + w / 2,
            y0 + 1,
            0xFFFFFF
        )
    }

    private fun renderArmor(gg: GuiGraphics, mc: Minecraft, x: Int, y: Int) {
        // No player or zero armor leaves the row empty.
        val armor = mc.player?.armorValue ?: 0
        if (armor <= 0) return

        val icons = ResourceLocation("textures/gui/icons.png")
        // Ten icons each stand for two armor points. Slot i covers values 2i+1 and 2i+2: a full
        // icon when armor is above 2i+1, and a half icon when armor equals it exactly.
        for (i in 0..9) {
            val ix = x + i * 8
            // Every slot first gets the empty background sprite, and then the full or half sprite
            // is drawn over it.
            gg.blit(icons, ix, y, 16f, 9f, 9, 9, 256, 256)
            val value = i * 2 + 1
            if (value < armor) {
                gg.blit(icons, ix, y, 34f, 9f, 9, 9, 256, 256)
            } else if (value == armor) {
                gg.blit(icons, ix, y, 25f, 9f, 9, 9, 256, 256)
            }
        }
    }

    fun renderMageCast(gg: GuiGraphics, mc: Minecraft) {
        if (!ClientState.mageCastActive) return
        if (mc.player == null || mc.options.hideGui) return

        val spell = ClientState.mageCastSpell
        val now = ClientState.clockNow()
        val totalMs = ClientState.mageCastDuration
        // The start time is derived from the end time and duration, so progress and remaining time
        // both come from the same two synced values.
        val startedAt = ClientState.mageCastEnd - totalMs
        val elapsed = (now - startedAt).coerceAtLeast(0L)
        val remaining = (ClientState.mageCastEnd - now).coerceAtLeast(0L)

        val width = mc.window.guiScaledWidth
        val height = mc.window.guiScaledHeight
        val barWidth = 110
        val barHeight = 10
        val x = width / 2 - barWidth / 2
        val y = height - 78

        // The duration is clamped to at least 1 ms so that a zero duration gives full progress
        // instead of a division by zero.
        val progress = (elapsed.toFloat() / totalMs.coerceAtLeast(1L).toFloat()).coerceIn(0f, 1f)
        val fill = Math.rint((barWidth * progress).toDouble()).toInt()
        gg.fill(x - 2, y - 2, x + barWidth + 2, y + barHeight + 2, 0xAA05070C.toInt())
        gg.fill(x, y, x + barWidth, y + barHeight, 0xFF213249.toInt())
        // "blizzard" is the only spell with its own colour and text; every other spell is shown as
        // the fireball charge.
        gg.fill(x, y, x + fill, y + barHeight, if (spell == "blizzard") 0xFF8FD8FF.toInt() else 0xFFFFA64B.toInt())

        val title: Component
        val subtitle: Component
        if (spell == "blizzard") {
            title = Component.translatable("screen.dispersion.mage_cast.blizzard")
            // Remaining seconds are truncated, so 2900 ms shows as 2.
            subtitle = Component.translatable("screen.dispersion.mage_cast.channel", remaining / 1000L)
        } else {
            title = Component.translatable("screen.dispersion.mage_cast.fireball")
            // Charge stages run from 1 to 5: progress 0 gives 1, 0.5 gives 1+floor(2.4995) = 3,
            // and 0.99 gives 5. Full progress takes the full-charge branch instead.
            val stage = minOf(5, 1 + kotlin.math.floor((progress * 4.999f).toDouble()).toInt())
            // The release hint names whatever key is currently bound to the ability, as reported
            // by MorpgAbilityBinding.
            val release = Component.translatable("screen.dispersion.mage_cast.release", MorpgAbilityBinding.describeCurrent())
            subtitle = if (progress >= 1f) {
                Component.translatable("screen.dispersion.mage_cast.full_charge", release)
            } else {
                Component.translatable("screen.dispersion.mage_cast.charge_level", stage, release)
            }
        }
        gg.drawCenteredString(mc.font, title, width / 2, y - 20, 0xFFF6F1C0.toInt())
        gg.drawCenteredString(mc.font, subtitle, width / 2, y - 10, 0xFFFFFFFF.toInt())
    }

    // Translates "key" or "key|arg" strings that use one of the mod's key prefixes; anything else is returned unchanged.
    private fun resolvePacked(name: String): String {
        if (name.isEmpty()) return ""
        // Only the first '|' splits the string, so any later '|' characters stay in the single
        // argument.
        val i = name.indexOf('|')
        val key = if (i < 0) name else name.substring(0, i)
        val arg = if (i < 0) null else name.substring(i + 1)
        val ok = key.startsWith("class.dispersion.") ||
            key.startsWith("talent.dispersion.") ||
            key.startsWith("ability.dispersion.") ||
            key.startsWith("screen.dispersion.")
        // Strings without a recognised prefix, such as plain player-facing names, are returned as
        // they are, including any '|'.
        if (!ok) return name
        return if (arg == null) {
            I18n.get(key)
        } else {
            // The single argument fills the translation's first placeholder. For example,
            // "ability.dispersion.x|Fire" becomes the translated text for that key with "Fire"
            // substituted.
            I18n.get(key, arg)
        }
    }
}
