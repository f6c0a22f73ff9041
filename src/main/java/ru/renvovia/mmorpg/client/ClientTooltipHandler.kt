/*
 * Builds client-side tooltips for the mod's items and hides chat death messages about illusion
 * entities. onItemTooltip edits the event's list in fixed stages: it drops a vanilla line through
 * the rarity system, adds a gold bonus line and inserts lore under the item name. It then appends
 * one description chosen by item kind, followed by use, obtained and recipe hints, vanilla armor
 * bonuses and finally the rarity block. Most optional lines appear only when the active language
 * has their key. The chat side walks component trees recursively to find illusion names.
 */
package ru.renvovia.mmorpg.client

import kotlin.jvm.JvmStatic
import java.util.Locale

import net.minecraft.ChatFormatting
import net.minecraft.locale.Language
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.contents.TranslatableContents
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.ArmorMaterials
import net.minecraft.world.item.Item
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.ClientChatReceivedEvent
import net.minecraftforge.event.entity.player.ItemTooltipEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.registries.ForgeRegistries

import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactItem
import ru.renvovia.mmorpg.core.items.misc.ReadableBookItem
import ru.renvovia.mmorpg.core.items.misc.SelfDescribedItem
import ru.renvovia.mmorpg.core.items.weapons.WarBatItem
import ru.renvovia.mmorpg.core.items.weapons.WarDaggerItem
import ru.renvovia.mmorpg.core.items.weapons.WarHammerItem
import ru.renvovia.mmorpg.core.items.weapons.WarScytheItem
import ru.renvovia.mmorpg.core.rarity.GoldBonus
import ru.renvovia.mmorpg.core.rarity.ItemRaritySystem
import ru.renvovia.mmorpg.core.registry.ModItems

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ClientTooltipHandler {
    @SubscribeEvent
    @JvmStatic
    fun onItemTooltip(event: ItemTooltipEvent) {
        val item = event.itemStack.item
        val tooltip = event.toolTip
        ItemRaritySystem.stripVanillaRarityDamageLine(event.itemStack, tooltip)
        if (GoldBonus.isGold(event.itemStack)) {
            // Armor gets its own wording; every other gold item shares the generic key.
            val key = if (item is ArmorItem) "item.dispersion.tooltip.gold_bonus_armor" else "item.dispersion.tooltip.gold_bonus"
            tooltip.add(Component.translatable(key).withStyle(ChatFormatting.GOLD))
        }
        // Lore lines for mod items are inserted right below the item name.
        val key = ForgeRegistries.ITEMS.getKey(item)
        val isHotbarArtifact = item is HotbarArtifactItem
        val selfDescribed = item is SelfDescribedItem
        if (key != null && key.namespace == "dispersion") {
            // insertLore goes through loreId, so material-prefixed weapons share lore keys, while
            // the fallback description below uses the raw registry path.
            insertLore(tooltip, loreId(key.path), item)
        }
        when {
            // Branch order decides the single description added: readable books come first, then
            // artifacts and self-described items get nothing here, then weapons with computed
            // numbers, then fixed two-line items, and last an optional per-item key.
            item is ReadableBookItem -> {
                item.tooltipKeys.forEach { tooltip.add(Component.translatable(it).withStyle(ChatFormatting.GRAY)) }
            }
            isHotbarArtifact || selfDescribed -> Unit
            item is WarScytheItem -> tooltip.add(
                Component.translatable(
                    "item.dispersion.war_scythe.desc",
                    (((item.armorIgnore() + ItemRaritySystem.specialBonus(event.itemStack)).coerceAtMost(1.0)) * 100).toInt(),
                    (item.headDropPct() * 100).toInt(),
                ).withStyle(ChatFormatting.GRAY),
            )
            item is WarDaggerItem -> tooltip.add(
                Component.translatable(
                    "item.dispersion.war_dagger.desc",
                    String.format(Locale.ROOT, "%.2f", 1.6f + ItemRaritySystem.specialBonus(event.itemStack)).trimEnd('0').trimEnd('.'),
                ).withStyle(ChatFormatting.GRAY),
            )
            item is WarHammerItem -> tooltip.add(
                Component.translatable(
                    "item.dispersion.war_hammer.desc",
                    ((item.splash + ItemRaritySystem.specialBonus(event.itemStack)) * 100.0).toInt(),
                    String.format(Locale.ROOT, "%.1f", ItemRaritySystem.hammerStunMs(event.itemStack) / 1000f).trimEnd('0').trimEnd('.'),
                ).withStyle(ChatFormatting.GRAY),
            )
            // Same layout as the hammer, but the stun comes straight from the item's stunMs with
            // no rarity adjustment.
            item is WarBatItem -> tooltip.add(
                Component.translatable(
                    "item.dispersion.war_bat.desc",
                    ((item.splash + ItemRaritySystem.specialBonus(event.itemStack)) * 100.0).toInt(),
                    String.format(Locale.ROOT, "%.1f", item.stunMs / 1000f).trimEnd('0').trimEnd('.'),
                ).withStyle(ChatFormatting.GRAY),
            )
            // Each listed item gets a gray line followed by a dark gray line; == compares against
            // the registered instance.
            item == ModItems.RETRAIN_TOME.get() -> addPair(tooltip, "item.dispersion.retrain_tome.desc1", "item.dispersion.retrain_tome.desc2")
            item == ModItems.TRAINING_TOME.get() -> addPair(tooltip, "item.dispersion.training_tome.desc1", "item.dispersion.training_tome.desc2")
            item == ModItems.DRUID_BOND_THREAD.get() -> addPair(tooltip, "item.dispersion.druid_bond_thread.desc1", "item.dispersion.druid_bond_thread.desc2")
            item == ModItems.RESET_CORE.get() -> addPair(tooltip, "item.dispersion.reset_core.desc1", "item.dispersion.reset_core.desc2")
            item == ModItems.ENHANCED_EXPERIENCE_BOTTLE.get() -> addPair(tooltip, "item.dispersion.enhanced_experience_bottle.desc1", "item.dispersion.enhanced_experience_bottle.desc2")
            item == ModItems.SOUL_SCEPTRE.get() -> addPair(tooltip, "item.dispersion.soul_sceptre.desc1", "item.dispersion.soul_sceptre.desc2")
            else -> addIfPresent(tooltip, "item.dispersion.${key?.path}.desc", ChatFormatting.GRAY)
        }
        // Use hint, plus obtained/recipe lines for everything except hotbar artifacts.
        if (key != null && key.namespace == "dispersion" && !selfDescribed) {
            // Self-described items skip all hints; hotbar artifacts still get the use hint but no
            // obtained or recipe lines.
            addIfPresent(tooltip, "item.dispersion.${loreId(key.path)}.use", ChatFormatting.GOLD)
            if (item !is HotbarArtifactItem) {
                addIfPresent(tooltip, "item.dispersion.${loreId(key.path)}.obtained", ChatFormatting.DARK_GRAY)
                addIfPresent(tooltip, "item.dispersion.${loreId(key.path)}.recipe", ChatFormatting.DARK_GRAY)
            }
        }
        // Armor bonuses and the rarity block are added last, so they sit below everything added
        // above.
        addVanillaArmorBonuses(item, tooltip)
        ItemRaritySystem.appendTooltip(event.itemStack, tooltip)
    }

    /** Bonus lines for vanilla armor materials. */
    private fun addVanillaArmorBonuses(item: Item, tooltip: MutableList<Component>) {
        if (item !is ArmorItem) return
        val mat = item.material
        // Materials are matched only against these vanilla constants, so armor of any other
        // material adds nothing.
        val keys = when {
            mat == ArmorMaterials.LEATHER -> listOf(
                "tooltip.dispersion.armor.leather.hp",
                "tooltip.dispersion.armor.leather.slow",
                "tooltip.dispersion.armor.leather.kb")
            mat == ArmorMaterials.IRON -> listOf(
                "tooltip.dispersion.armor.iron.effect",
                "tooltip.dispersion.armor.iron.crit")
            mat == ArmorMaterials.GOLD -> listOf("tooltip.dispersion.armor.gold.magic")
            mat == ArmorMaterials.NETHERITE -> listOf("tooltip.dispersion.armor.netherite.magic")
            mat == ArmorMaterials.CHAIN -> listOf("tooltip.dispersion.armor.chain.reflect")
            else -> emptyList()
        }
        if (keys.isEmpty()) return
        // A blank spacer line and a green header come before the entries; the early return above
        // skips both when no material matched.
        tooltip.add(Component.empty())
        tooltip.add(Component.translatable("tooltip.dispersion.armor.bonuses").withStyle(ChatFormatting.GREEN))
        for (k in keys) tooltip.add(Component.translatable(k).withStyle(ChatFormatting.GREEN))
    }

    @SubscribeEvent
    @JvmStatic
    fun onClientChat(event: ClientChatReceivedEvent) {
        // Cancelling the event stops the message from being shown at all.
        if (isIllusionDeathMessage(event.message)) event.isCanceled = true
    }

    private fun isIllusionDeathMessage(component: Component): Boolean {
        // Three checks in turn: the flattened text for fixed Russian and English phrases, then a
        // translated death message whose component arguments name an illusion, then the same test
        // on each sibling, recursively.
        val flat = component.string
        if ("Иллюзия был убит" in flat || "Illusion was slain" in flat || "Illusion was killed" in flat) return true
        val contents = component.contents
        if (contents is TranslatableContents && contents.key.startsWith("death.attack.")) {
            // Only arguments that are Components are examined; plain strings or numbers among the
            // args are ignored.
            for (arg in contents.args) if (arg is Component && namesIllusion(arg)) return true
        }
        return component.siblings.any(::isIllusionDeathMessage)
    }

    private fun namesIllusion(component: Component): Boolean {
        val contents = component.contents
        if (contents is TranslatableContents && contents.key == "entity.dispersion.illusion") return true
        // These are whole-text comparisons that ignore case, so a longer name that merely contains
        // the word does not match here.
        if (component.string.equals("Иллюзия", true)) return true
        if (component.string.equals("Illusion", true)) return true
        return component.siblings.any(::namesIllusion)
    }

    private fun insertLore(tooltip: MutableList<Component>, path: String, item: Item) {
        val lang = Language.getInstance()
        // Insertion starts at index 1, just under the item name, or at 0 when the list is empty.
        // The local add advances the index so lines keep their order: the category goes to 1, the
        // contents header to 2 and the first entry to 3.
        var at = 1.coerceAtMost(tooltip.size)
        fun add(component: Component) { tooltip.add(at, component); at++ }

        if (lang.has("item.dispersion.$path.category")) {
            add(Component.translatable("item.dispersion.$path.category").withStyle(ChatFormatting.WHITE))
        }
        var contentsHeader = false
        var i = 1
        // Entries are read as contents1, contents2 and so on until the first missing number, so a
        // gap hides all later entries; the header is added once, and only if at least one entry
        // exists.
        while (lang.has("item.dispersion.$path.contents$i")) {
            if (!contentsHeader) {
                add(Component.translatable("item.dispersion.tooltip.contents").withStyle(ChatFormatting.DARK_GREEN))
                contentsHeader = true
            }
            add(Component.literal(" • ").withStyle(ChatFormatting.DARK_GRAY).append(
                Component.translatable("item.dispersion.$path.contents$i").withStyle(ChatFormatting.GRAY)))
            i++
        }
        // Cooldown line for hotbar artifacts with an active ability.
        if (item is HotbarArtifactItem && item.type.hasActiveAbility) {
            // The cooldown is shown in whole seconds, truncated, e.g. 12500 ms gives 12; anything
            // under a second yields 0 and no line.
            val cd = (item.type.cooldownMs / 1000).toInt()
            if (cd > 0) add(Component.translatable("item.dispersion.hotbar_artifact.cooldown", cd).withStyle(ChatFormatting.DARK_GRAY))
        }
    }

    /**
     * Maps material-prefixed weapon ids to one shared lore id, e.g. iron_war_scythe becomes
     * war_scythe; other paths pass through unchanged.
     */
    private fun loreId(path: String): String = when {
        path.endsWith("_war_scythe") -> "war_scythe"
        path.endsWith("_war_hammer") -> "war_hammer"
        path.endsWith("_war_dagger") -> "war_dagger"
        else -> path
    }

    private fun addPair(tooltip: MutableList<Component>, first: String, second: String) {
        tooltip.add(Component.translatable(first).withStyle(ChatFormatting.GRAY))
        tooltip.add(Component.translatable(second).withStyle(ChatFormatting.DARK_GRAY))
    }

    private fun addIfPresent(tooltip: MutableList<Component>, key: String, style: ChatFormatting) {
        // Checking the language first keeps an untranslated key from showing up as raw key text.
        if (Language.getInstance().has(key))
            tooltip.add(Component.translatable(key).withStyle(style))
    }
}
