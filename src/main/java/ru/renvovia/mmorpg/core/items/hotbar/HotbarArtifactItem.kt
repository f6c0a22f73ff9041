/*
 * Item class shared by every hotbar artifact and parameterized by its HotbarArtifactType. A
 * right-click in the main hand on a type with an active ability goes to
 * HotbarAbilities.tryActivate, but only when level.f_46443_ is false. The tooltip lists the
 * non-zero stat bonuses from HotbarItemSpec, then the extra lines from the type's ability. The
 * enchantable flag controls all three enchanting hooks together.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level
import ru.renvovia.mmorpg.api.HotbarItemSpec

/**
 * Универсальный предмет-артефакт хотбара. Сам решает, активируемый он или пассивный,
 * по [HotbarArtifactType.hasActiveAbility] — никаких if на конкретные типы.
 *
 * ПКМ по активному артефакту в основной руке → попытка активировать способность.
 * Пассивные предметы ПКМ не перехватывают.
 */
class HotbarArtifactItem(
    val type: HotbarArtifactType,
    properties: Item.Properties,
    /** false → зачаровывать нельзя. По умолчанию — можно. */
    private val enchantable: Boolean = true,
) : Item(properties) {

    /**
     * A right-click ends one of three ways: m_19098_ for an off-hand use or a passive type,
     * m_19090_ after a successful activation, or m_19092_ in every other case.
     */
    override fun m_7203_(level: Level, player: Player, usedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(usedHand)
        // Активируем только предмет из основной руки. Во второй руке или у пассивного
        // предмета — обычный щелчок (pass).
        if (usedHand != InteractionHand.MAIN_HAND || !type.hasActiveAbility) {
            return InteractionResultHolder.m_19098_(stack)
        }
        // Because f_46443_ is checked first, tryActivate is never called when that flag is true.
        if (!level.f_46443_ && HotbarAbilities.tryActivate(player, stack, type)) {
            return InteractionResultHolder.m_19090_(stack)
        }
        // Не сработало (КД) или это клиент — клик всё равно считается обработанным.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_)
    }

    /** Блеск, пока на предмете стоит тег Armed. */
    override fun m_5812_(stack: ItemStack): Boolean =
        stack.m_41783_()?.m_128471_("Armed") ?: false

    // Зачаровывается только если это разрешено для предмета.
    override fun m_8120_(stack: ItemStack): Boolean = enchantable && super.m_8120_(stack)
    /**
     * Book enchanting depends only on the flag and never asks the base class.
     */
    override fun isBookEnchantable(stack: ItemStack, book: ItemStack): Boolean = enchantable
    /**
     * Returns 0 in place of the base value when enchanting is turned off, which matches the other
     * two hooks.
     */
    override fun m_6473_(): Int = if (enchantable) super.m_6473_() else 0

    override fun m_7373_(
        stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag,
    ) {
        // Бонусы к статам, затем доп. строки способности.
        val b = HotbarItemSpec.of(type)
        // Each stat line appears only when its bonus is non-zero, always in the order str, agi,
        // int, end, with the number passed as the translation argument.
        if (b.str != 0) tooltip.add(Component.m_237110_("item.dispersion.tooltip.plus_str", b.str).m_130940_(ChatFormatting.GREEN))
        if (b.agi != 0) tooltip.add(Component.m_237110_("item.dispersion.tooltip.plus_agi", b.agi).m_130940_(ChatFormatting.GREEN))
        if (b.intStat != 0) tooltip.add(Component.m_237110_("item.dispersion.tooltip.plus_int", b.intStat).m_130940_(ChatFormatting.GREEN))
        if (b.end != 0) tooltip.add(Component.m_237110_("item.dispersion.tooltip.plus_end", b.end).m_130940_(ChatFormatting.GREEN))
        // null is passed in place of the level received here, so tooltipExtra cannot rely on a
        // level from this call.
        HotbarAbilities.get(type).tooltipExtra(null, stack, tooltip)
    }
}
