/*
 * Gives armor, weapons and gathering tools a random rarity stored in their NBT, and turns that
 * rarity into gameplay bonuses. Stacks get their tags when crafted or smelted and again every
 * server player tick, which also re-checks stored tags against the item they sit on. Each tick
 * also sums the stats of equipped armor and held weapons into a smoothed per-player state written
 * to a capability, warns about newly equipped cursed items, softens armor wear and strips flagged
 * silk touch. Forge events add mining speed, extra ore drops and attack damage. Public helpers
 * expose rarity bonuses, tooltip lines and anvil merging.
 */
package ru.renvovia.mmorpg.core.rarity

import java.util.EnumMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.round
import net.minecraft.ChatFormatting
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.contents.TranslatableContents
import net.minecraft.server.level.ServerLevel
import net.minecraft.tags.BlockTags
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.ArmorMaterial
import net.minecraft.world.item.ArmorMaterials
import net.minecraft.world.item.AxeItem
import net.minecraft.world.item.BowItem
import net.minecraft.world.item.CrossbowItem
import net.minecraft.world.item.HoeItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.PickaxeItem
import net.minecraft.world.item.ShovelItem
import net.minecraft.world.item.SwordItem
import net.minecraft.world.item.TieredItem
import net.minecraft.world.item.Tiers
import net.minecraft.world.item.TridentItem
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraftforge.common.Tags
import net.minecraftforge.event.ItemAttributeModifierEvent
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.event.level.BlockEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.arterium.ArteriumArmor
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.weapons.WarBatItem
import ru.renvovia.mmorpg.core.items.weapons.WarDaggerItem
import ru.renvovia.mmorpg.core.items.weapons.WarHammerItem
import ru.renvovia.mmorpg.core.items.weapons.WarScytheItem

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ItemRaritySystem {
    /**
     * NBT keys on the stack's own tag; clearTags removes all of them at once, so any new key
     * should be added there as well.
     */
    private const val TAG_RARITY = "MmorpgRarity"
    private const val TAG_CURSED = "MmorpgCursed"
    private const val TAG_STATS = "MmorpgRarityStats"
    private const val TAG_ITEM_ID = "MmorpgRarityItem"
    private const val TAG_MATERIAL = "MmorpgRarityMaterial"
    private const val TAG_UUID = "MmorpgRarityUuid"
    private const val TAG_SILK_CHANCE = "MmorpgSilkChance"
    private const val TAG_TEMP_SILK = "MmorpgTempSilk"
    /**
     * Fixed id for the attack damage modifier added when a weapon has no ADDITION modifier to fold
     * the bonus into; a fixed id keeps the same modifier from being counted twice.
     */
    private val ATTACK_DAMAGE_UUID = UUID.fromString("ec7f2b14-8be4-4a76-98f3-552d85f1897a")
    /**
     * Per player, the item UUIDs of the cursed stacks worn or held on the previous tick, so the
     * warning fires only when a new one appears.
     */
    private val equippedCursed = ConcurrentHashMap<UUID, MutableSet<String>>()
    /**
     * Per player, the last seen damage value of each rarity armor piece, keyed by its item UUID,
     * used to find how much wear a tick added.
     */
    private val armorDamage = ConcurrentHashMap<UUID, MutableMap<String, Int>>()
    /**
     * Per player, the smoothed stat totals that syncEquippedBonuses moves toward the real totals a
     * little each tick.
     */
    private val smooth = ConcurrentHashMap<UUID, SmoothBonusState>()
    /**
     * Бонус урона по виду оружия. Индексы = ordinal редкости.
     */
    private val SWORD_DAMAGE = doubleArrayOf(0.0, 1.0, 1.75, 2.5, 3.0)   // меч
    /**
     * Every per-kind array has five entries, one per CustomRarity, read by ordinal, so adding a
     * rarity means extending all of them.
     */
    private val DAGGER_DAMAGE = doubleArrayOf(0.0, 0.0, 0.5, 1.0, 1.5)  // кинжал слабее
    private val SCYTHE_DAMAGE = doubleArrayOf(0.0, 1.0, 2.0, 3.0, 4.0)  // коса
    private val HAMMER_DAMAGE = doubleArrayOf(0.0, 1.5, 3.0, 4.5, 6.0)  // молот
    private val BAT_DAMAGE = doubleArrayOf(0.0, 1.0, 2.0, 3.0, 4.0)     // бита

    // бонус "особого удара" по редкости: common..mythic
    private val SCYTHE_SPECIAL = floatArrayOf(0.00f, 0.05f, 0.10f, 0.15f, 0.20f)
    /**
     * Read only through specialBonus. A rarity with no tag gives 0 there, so the common slot
     * matters only for stacks tagged common.
     */
    private val HAMMER_SPECIAL = floatArrayOf(0.00f, 0.10f, 0.20f, 0.30f, 0.40f)
    private val DAGGER_SPECIAL = floatArrayOf(0.00f, 0.10f, 0.20f, 0.30f, 0.40f)
    private val BAT_SPECIAL = floatArrayOf(0.00f, 0.05f, 0.10f, 0.15f, 0.20f)

    @SubscribeEvent
    @JvmStatic
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        // Only the END phase on the logical server does work, so each step runs once per tick, and
        // tag changes happen where the stacks are saved.
        if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide) {
            return
        }
        val player = event.player
        // Rolling comes first so that newly picked-up stacks already have a rarity, stats and UUID
        // when the bonus, curse and armor steps read them in the same tick.
        rollInventory(player)
        syncEquippedBonuses(player)
        warnCursed(player)
        applyArmorDurability(player)
        stripTempSilk(player)
    }

    @SubscribeEvent
    @JvmStatic
    fun onCraft(event: PlayerEvent.ItemCraftedEvent) {
        // Rolling happens on the server only, so random tags are never written on the client.
        if (event.entity.level().isClientSide) {
            return
        }
        // The crafted result goes through the normal roll path; a result that already carries a
        // valid identity is only refreshed, not rerolled.
        rollItem(event.crafting, event.entity.getRandom())
    }

    @SubscribeEvent
    @JvmStatic
    fun onSmelt(event: PlayerEvent.ItemSmeltedEvent) {
        if (event.entity.level().isClientSide) {
            return
        }
        rollItem(event.smelting, event.entity.getRandom())
    }

    /** Инструменты с редкостью быстрее добывают подходящие им блоки. */
    @SubscribeEvent
    @JvmStatic
    fun onBreakSpeed(event: PlayerEvent.BreakSpeed) {
        // Requires a gathering tool with a rarity in the main hand and a block in that tool's
        // mineable tag. Otherwise the speed is left as other listeners set it.
        val player = event.entity ?: return
        val gather = gatherKind(player.mainHandItem) ?: return
        val rarity = rarityOf(player.mainHandItem) ?: return
        val state = event.state ?: return
        if (!gather.matches(state)) {
            return
        }
        val bonus = toolSpeedBonus(rarity)
        if (bonus <= 0.0f) {
            return
        }
        // Multiplies rather than adds, so a mythic tool (0.28) makes a speed of 10.0 into 12.8, on
        // top of any earlier changes.
        event.newSpeed = event.newSpeed * (1.0f + bonus)
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    @JvmStatic
    fun onBlockBreak(event: BlockEvent.BreakEvent) {
        val player = event.player ?: return
        // Creative mode breaks produce no drops, so no extra copy is made there either.
        if (player.level().isClientSide || player.isCreative) {
            return
        }
        val tool = player.mainHandItem
        if (tool.item !is PickaxeItem) {
            return
        }
        // The chance is a whole percent: 10 for legendary, 16 for mythic, 0 otherwise. A pickaxe
        // below legendary returns here.
        val doubleChance = oreDoubleChanceOf(tool)
        if (doubleChance <= 0 || !isOreBlock(event.state) || !player.hasCorrectToolForDrops(event.state)) {
            return
        }
        // nextInt(100) yields 0..99, so a chance of 10 passes on ten of the hundred values, which
        // is 10%.
        if (player.random.nextInt(100) >= doubleChance) {
            return
        }
        val level = (player.level() as? ServerLevel) ?: return
        // Drops are rolled again with the same tool and player, so fortune and silk touch apply.
        // Each non-empty copy is popped at the block position, in addition to the normal drop of
        // the break.
        for (drop in Block.getDrops(event.state, level, event.pos, level.getBlockEntity(event.pos), player, tool)) {
            if (!drop.isEmpty) {
                Block.popResource(level, event.pos, drop.copy())
            }
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onItemAttrs(event: ItemAttributeModifierEvent) {
        val stack = event.itemStack
        // Only rarity stacks of the sword, axe or trident families get melee damage here. Bows and
        // crossbows get their bonus through projectileDamageBonus instead.
        val rarity = rarityOf(stack) ?: return
        if (!isWeaponLike(stack) || stack.item is BowItem || stack.item is CrossbowItem) {
            return
        }
        // The event fires once per slot. The bonus belongs only to the main hand, so an offhand
        // weapon gains no attack damage.
        if (event.slotType != EquipmentSlot.MAINHAND) {
            return
        }
        val bonus = weaponDamageBonusOf(rarity, kindOf(stack))
        if (bonus <= 0.0) {
            return
        }
        // Takes the largest flat attack damage modifier already on the item. The bonus is folded
        // into it so the item keeps one damage modifier instead of two.
        val current = event.modifiers[Attributes.ATTACK_DAMAGE]
            .filter { it.operation == AttributeModifier.Operation.ADDITION }
            .maxByOrNull { it.amount }
        // The merged modifier keeps the original id and name and adds the bonus. For example, an
        // amount of 6.0 on an epic sword (1.75) becomes 7.75.
        if (current != null && event.removeModifier(Attributes.ATTACK_DAMAGE, current)) {
            event.addModifier(
                Attributes.ATTACK_DAMAGE,
                AttributeModifier(current.id, current.name, current.amount + bonus, AttributeModifier.Operation.ADDITION)
            )
        } else {
            // Reached when no flat modifier exists or its removal failed. The bonus then becomes
            // its own modifier under the fixed UUID.
            event.addModifier(
                Attributes.ATTACK_DAMAGE,
                AttributeModifier(ATTACK_DAMAGE_UUID, "mmorpg_rarity_weapon_damage", bonus, AttributeModifier.Operation.ADDITION)
            )
        }
    }

    /**
     * HEAVY has no array of its own; it shares the scythe curve. OTHER falls back to the rarity's
     * own weaponDamageBonus.
     */
    private enum class WeaponKind { SWORD, DAGGER, SCYTHE, HAMMER, BAT, HEAVY, OTHER }

    /**
     * The first matching branch wins, so the mod weapon classes are tested before the vanilla axe,
     * trident and sword types.
     */
    private fun kindOf(stack: ItemStack): WeaponKind = when {
        stack.item is WarDaggerItem -> WeaponKind.DAGGER
        stack.item is WarScytheItem -> WeaponKind.SCYTHE
        stack.item is WarHammerItem -> WeaponKind.HAMMER
        stack.item is WarBatItem -> WeaponKind.BAT
        // топоры/тридент — без своей кривой урона, идут по "тяжёлому" (как коса)
        stack.item is net.minecraft.world.item.AxeItem || stack.item is net.minecraft.world.item.TridentItem -> WeaponKind.HEAVY
        stack.item is net.minecraft.world.item.SwordItem -> WeaponKind.SWORD
        else -> WeaponKind.OTHER
    }

    /**
     * For example, a legendary hammer reads HAMMER_DAMAGE[3] = 4.5, and a legendary axe reads
     * SCYTHE_DAMAGE[3] = 3.0.
     */
    private fun weaponDamageBonusOf(rarity: CustomRarity, kind: WeaponKind): Double = when (kind) {
        WeaponKind.SWORD -> SWORD_DAMAGE[rarity.ordinal]
        WeaponKind.DAGGER -> DAGGER_DAMAGE[rarity.ordinal]
        WeaponKind.SCYTHE -> SCYTHE_DAMAGE[rarity.ordinal]
        WeaponKind.HAMMER -> HAMMER_DAMAGE[rarity.ordinal]
        WeaponKind.BAT -> BAT_DAMAGE[rarity.ordinal]
        WeaponKind.HEAVY -> SCYTHE_DAMAGE[rarity.ordinal] // топоры/тридент — как коса
        WeaponKind.OTHER -> rarity.weaponDamageBonus
    }

    /** Бонус урона оружия от его редкости. */
    @JvmStatic
    fun weaponDamageBonus(stack: ItemStack): Double {
        // A stack without a rarity tag gives 0, whatever its kind.
        val rarity = rarityOf(stack) ?: return 0.0
        return weaponDamageBonusOf(rarity, kindOf(stack))
    }

    /** Наибольший максимум среди роллов редкости. */
    private fun primaryCap(rarity: CustomRarity): Int = rarity.rolls.maxOfOrNull { it.max } ?: 0

    /**
     * Склейка на наковальне двух одинаковых предметов. Редкость итога — лучшая из двух.
     * При разной редкости статы и проклятие берутся с более редкого предмета; при
     * одинаковой — статы объединяются, но не выше капа редкости.
     */
    @JvmStatic
    fun mergeForAnvil(left: ItemStack, right: ItemStack): ItemStack? {
        // Only two non-empty stacks of the same item that can carry a rarity can merge. Either
        // side without a rarity also gives null, so untagged stacks are never merged here.
        if (left.isEmpty || right.isEmpty || left.item !== right.item || !isEligible(left)) {
            return null
        }
        val lr = rarityOf(left) ?: return null
        val rr = rarityOf(right) ?: return null
        // Comparison is by ordinal, so enum order defines which rarity counts as better.
        val best = if (lr.ordinal >= rr.ordinal) lr else rr
        val out = left.copy()
        // The result is a single item built on the left stack's copy, so it keeps the left stack's
        // name and any tags not rewritten below.
        out.count = 1

        // прочность: остатки обоих предметов плюс 12% от максимума
        if (out.isDamageableItem && out.item === right.item) {
            // Remaining durability of both stacks plus 12% of the maximum. With a maximum of 250,
            // 50 left on one and 100 on the other: 50 + 100 + 30 = 180, so the damage becomes 70.
            // The result only ever lowers damage.
            val dmgA = out.maxDamage - out.damageValue
            val dmgB = right.maxDamage - right.damageValue
            val dmg = dmgA + dmgB + out.maxDamage * 12 / 100
            val newDamage = (out.maxDamage - dmg).coerceAtLeast(0)
            if (newDamage < out.damageValue) {
                out.damageValue = newDamage
            }
        }

        // чары: объединение; равные уровни повышаются на 1, иначе берётся больший, не выше максимума
        val merged = HashMap(EnchantmentHelper.getEnchantments(left))
        for ((ench, lvl) in EnchantmentHelper.getEnchantments(right)) {
            val old = merged[ench] ?: 0
            // Equal levels go up by one and unequal levels take the larger. Sharpness 3 + 3 gives
            // 4, 2 + 4 gives 4, and an enchantment only on the right keeps its level. Every result
            // is capped at the enchantment's maximum.
            val combinedLvl = if (old != lvl) maxOf(old, lvl) else old + 1
            merged[ench] = minOf(combinedLvl, ench.maxLevel)
        }
        EnchantmentHelper.setEnchantments(merged, out)

        val tag = out.orCreateTag
        if (lr != rr) {
            // With different rarities, stats and curse come whole from the rarer stack. The copy
            // keeps the result from sharing a compound with that source stack.
            val source = if (lr.ordinal > rr.ordinal) left else right
            tag.put(TAG_STATS, statsOf(source).copy())
            tag.putBoolean(TAG_CURSED, isCursed(source))
        } else {
            val a = statsOf(left)
            val b = statsOf(right)
            val merged2 = CompoundTag()
            // The cap is the highest roll maximum of the better rarity: 3 rare, 6 epic, 8
            // legendary, 12 mythic, 0 common. It limits only from above; penalties may go lower.
            val cap = primaryCap(best)
            var cursed = false
            // положительные удачи — по большей из двух, штрафы суммируются,
            // итог каждого стата не выше капа лучшей редкости
            for (stat in Stat.values()) {
                val sa = a.getInt(stat.key)
                val sb = b.getInt(stat.key)
                // Bonuses take the larger of the two and penalties add up. Strength 4 and 2 gives
                // 4; agility -6 and 0 gives -6, which marks the result cursed.
                val pos = maxOf(0, maxOf(sa, sb))
                val neg = minOf(0, sa) + minOf(0, sb)
                val value = (pos + neg).coerceAtMost(cap)
                if (value != 0) merged2.putInt(stat.key, value)
                if (value < 0) cursed = true
            }
            tag.put(TAG_STATS, merged2)
            tag.putBoolean(TAG_CURSED, cursed)
        }
        tag.putString(TAG_RARITY, best.id)
        return out
    }

    @JvmStatic
    fun rarityIdOf(stack: ItemStack): String? = rarityOf(stack)?.id

    /** Длительность оглушения молотом (в мс): чем выше редкость, тем дольше. */
    @JvmStatic
    fun hammerStunMs(stack: ItemStack): Long {
        // No rarity gives the base 1200 ms. Each ordinal step adds 200 ms, so common 1200 and
        // mythic 2000.
        val rarity = rarityOf(stack) ?: return 1200L
        return 1200L + rarity.ordinal * 200L // 1.2с .. 2.0с
    }

    /** Бонус "особого удара" по виду оружия и редкости. */
    @JvmStatic
    fun specialBonus(stack: ItemStack): Float {
        val rarity = rarityOf(stack) ?: return 0.0f
        // Only the four mod weapon kinds have special-hit curves; swords, axes, tridents and
        // others get 0.
        return when (kindOf(stack)) {
            WeaponKind.DAGGER -> DAGGER_SPECIAL[rarity.ordinal]
            WeaponKind.SCYTHE -> SCYTHE_SPECIAL[rarity.ordinal]
            WeaponKind.HAMMER -> HAMMER_SPECIAL[rarity.ordinal]
            WeaponKind.BAT -> BAT_SPECIAL[rarity.ordinal]
            else -> 0.0f
        }
    }

    /** Бонус урона обычных луков/арбалетов (common 0 … mythic 2.0). */
    @JvmStatic
    fun projectileDamageBonus(stack: ItemStack): Double {
        // Only bows and crossbows qualify. Their bonus is the rarity field, from 0 for common up
        // to 2.0 for mythic.
        if (stack.item !is BowItem && stack.item !is CrossbowItem) {
            return 0.0
        }
        return rarityOf(stack)?.weaponDamageBonus ?: 0.0
    }

    /**
     * Убирает из тултипа ванильную строку «+N Attack Damage», число в которой
     * совпадает с бонусом урона от редкости.
     */
    @JvmStatic
    fun stripVanillaRarityDamageLine(stack: ItemStack, tooltip: MutableList<Component>) {
        // A ranged bonus takes precedence. Otherwise a melee weapon's rarity damage is used, and
        // any other item leaves the tooltip untouched.
        val projectile = projectileDamageBonus(stack)
        val dmg = when {
            projectile > 0.0 -> projectile
            isWeaponLike(stack) -> weaponDamageBonus(stack)
            else -> return
        }
        if (dmg <= 0.0) {
            return
        }
        // The bonus is formatted the same way vanilla formats modifier amounts, so the text can be
        // compared with the line's first argument as a string.
        val formatted = ItemStack.ATTRIBUTE_MODIFIER_FORMAT.format(dmg)
        tooltip.removeAll { isVanillaAttackPlusLine(it, formatted) }
    }

    private fun isVanillaAttackPlusLine(component: Component, formattedBonus: String): Boolean {
        val contents = component.contents
        // Matches vanilla's translatable "+amount attribute" line whose amount equals the bonus
        // and whose second argument is the attack damage attribute name.
        if (contents is TranslatableContents && contents.key.startsWith("attribute.modifier.plus.")) {
            val args = contents.args
            if (args.size >= 2 && args[0].toString() == formattedBonus) {
                val attrContents = (args[1] as? Component)?.contents
                if (attrContents is TranslatableContents && attrContents.key == Attributes.ATTACK_DAMAGE.descriptionId) {
                    return true
                }
            }
        }
        // Siblings are searched recursively, so a top-level line is removed when any nested part
        // matches.
        return component.siblings.any { isVanillaAttackPlusLine(it, formattedBonus) }
    }

    @JvmStatic
    fun appendTooltip(stack: ItemStack, tooltip: MutableList<Component>) {
        val rarity = rarityOf(stack) ?: return
        // The rarity name comes first in the rarity's colour; the other lines follow in a fixed
        // order.
        tooltip.add(Component.translatable(rarity.displayName).withStyle(rarity.color))
        // Only armor shows stats. Positive values are green with a plus sign, negative values red,
        // and zero stats are skipped.
        if (grantsAttributeStats(stack)) {
            val stats = statsOf(stack)
            for (stat in Stat.values()) {
                val value = stats.getInt(stat.key)
                if (value != 0) {
                    val color = if (value > 0) ChatFormatting.GREEN else ChatFormatting.RED
                    tooltip.add(Component.literal("${formatSigned(value)} ").append(Component.translatable(stat.displayName)).withStyle(color))
                }
            }
        }
        // Gathering tools show their speed as a whole percent, worded by tool kind. Pickaxes also
        // show the ore doubling chance when it is above zero.
        if (isGatherTool(stack)) {
            val r = rarityOf(stack)
            if (r != null) {
                val bonus = toolSpeedBonus(r)
                if (bonus > 0.0f) {
                    val kind = gatherKind(stack)
                    val key = when (kind) {
                        GatherKind.SHOVEL -> "item.dispersion.tooltip.digging_speed"
                        GatherKind.HOE -> "item.dispersion.tooltip.harvest_speed"
                        else -> "item.dispersion.tooltip.mining_speed"
                    }
                    // Converts the fraction to a percent for the translation argument: 0.14
                    // becomes 14.
                    tooltip.add(Component.translatable(key, round(bonus * 100.0f).toInt()).withStyle(ChatFormatting.GREEN))
                }
            }
            val oreDouble = oreDoubleChanceOf(stack)
            if (oreDouble > 0) {
                tooltip.add(Component.translatable("item.dispersion.tooltip.ore_double", oreDouble).withStyle(ChatFormatting.GRAY))
            }
        }
        if (isWeaponLike(stack)) {
            val dmg = weaponDamageBonus(stack)
            if (dmg > 0.0) {
                tooltip.add(Component.translatable("item.dispersion.tooltip.attack_damage", dmg).withStyle(ChatFormatting.GREEN))
            }
        }
        // Armor durability is shown as a percent, for example 0.08 becomes 8, and only for ratings
        // above common and rare, which have 0.
        if (rarity.armorDurabilityBonus > 0.0f && stack.item is ArmorItem) {
            tooltip.add(Component.translatable("item.dispersion.tooltip.armor_durability", round(rarity.armorDurabilityBonus * 100.0f).toInt()).withStyle(ChatFormatting.GREEN))
        }
        // The curse line shows only on armor, since other items have their curse flag cleared on
        // every roll pass.
        if (isCursed(stack) && grantsAttributeStats(stack)) {
            tooltip.add(Component.translatable("item.dispersion.tooltip.cursed").withStyle(ChatFormatting.DARK_RED))
        }
    }

    @JvmStatic
    fun rollItem(stack: ItemStack, random: RandomSource) {
        // Called for every inventory slot on every tick, so every path must be cheap and must not
        // reroll an already valid stack.
        if (stack.isEmpty) {
            return
        }
        val existing = stack.tag
        if (!isEligible(stack)) {
            // A stack that can no longer carry a rarity loses every rarity key, including the
            // alternate rarity key.
            if (existing != null && (existing.contains(TAG_RARITY) || existing.contains("MorpgRarity"))) {
                clearTags(existing)
            }
            return
        }
        val tag = stack.orCreateTag
        // A stack with no rarity, or whose stored item id or armor material differs from the
        // current one, is wiped and rolled fresh.
        if (!hasValidIdentity(stack, tag)) {
            clearTags(tag)
            applyRoll(stack, random)
        } else {
            // Valid stacks are only maintained: non-armor stacks have stats emptied and the curse
            // cleared every pass, and armor has an incomplete curse rebuilt.
            if (!grantsAttributeStats(stack)) {
                // статы-удачи бывают только у брони: у остального их чистим
                stripAttributeStats(tag)
            } else {
                repairBrokenCurse(stack, random)
            }
            // обновляем шанс удвоения руды у уже размеченных инструментов
            if (isGatherTool(stack) && (rarityOf(stack)) != null) {
                tag.putInt(TAG_SILK_CHANCE, oreDoubleChance(rarityOf(stack)!!))
            }
        }
    }

    private fun rollInventory(player: Player) {
        val random = player.getRandom()
        // Walks every slot of the player inventory, which includes armor and offhand, so worn gear
        // gets tagged too.
        for (i in 0 until player.inventory.containerSize) {
            rollItem(player.inventory.getItem(i), random)
        }
    }

    private fun syncEquippedBonuses(player: Player) {
        // Indexed by Stat.ordinal. Every equipped or held rarity stack adds its stored values;
        // stacks without a rarity are skipped.
        val totals = IntArray(Stat.values().size)
        for (stack in activeBonusStacks(player)) {
            if (rarityOf(stack) == null) {
                continue
            }
            val stats = statsOf(stack)
            for (stat in Stat.values()) {
                totals[stat.ordinal] += stats.getInt(stat.key)
            }
        }
        // пассивные бонусы хотбара
        val hotbar = HotbarAbilities.passiveBonuses(player)
        // The hotbar array is read by position: 0 strength, 1 agility, 2 intelligence, 3
        // endurance.
        totals[Stat.STRENGTH.ordinal] += hotbar[0]
        totals[Stat.AGILITY.ordinal] += hotbar[1]
        totals[Stat.INTELLIGENCE.ordinal] += hotbar[2]
        totals[Stat.ENDURANCE.ordinal] += hotbar[3]
        // бонус арториумной брони добавляется ко всем статам
        val arterium = ArteriumArmor.attributeBonus(player)
        // One flat value that is added to all four stats.
        if (arterium != 0) {
            for (stat in Stat.values()) {
                totals[stat.ordinal] += arterium
            }
        }

        // Without the capability nothing is smoothed or written, and the smoothed state is not
        // created.
        val data = MorpgCapabilities.get(player) ?: return
        // The first state starts at the current totals, so a newly joined player gets full bonuses
        // at once instead of ramping from zero.
        val state = smooth.computeIfAbsent(player.uuid) {
            SmoothBonusState(
                totals[Stat.STRENGTH.ordinal].toDouble(),
                totals[Stat.AGILITY.ordinal].toDouble(),
                totals[Stat.INTELLIGENCE.ordinal].toDouble(),
                totals[Stat.ENDURANCE.ordinal].toDouble()
            )
        }
        // Moves the smoothed values toward the totals. The capability gets the rounded smoothed
        // values, not the raw totals.
        state.tick(totals)

        data.itemStrBonus = round(state.values[Stat.STRENGTH.ordinal]).toInt()
        data.itemAgiBonus = round(state.values[Stat.AGILITY.ordinal]).toInt()
        data.itemIntBonus = round(state.values[Stat.INTELLIGENCE.ordinal]).toInt()
        data.itemEndBonus = round(state.values[Stat.ENDURANCE.ordinal]).toInt()
    }

    private fun warnCursed(player: Player) {
        // Collects item UUIDs; itemUuid writes a new UUID into a stack that lacks one.
        val current = HashSet<String>()
        for (stack in activeBonusStacks(player)) {
            if (isCursed(stack)) {
                current.add(itemUuid(stack))
            }
        }
        val previous = equippedCursed.computeIfAbsent(player.uuid) { HashSet() }
        // At most one warning is sent per tick, when any cursed item is new since the last tick.
        for (id in current) {
            if (id !in previous) {
                player.displayClientMessage(Component.translatable("item.dispersion.tooltip.cursed_warning").withStyle(ChatFormatting.DARK_RED), false)
                break
            }
        }
        // The set is replaced, not added to, so taking a cursed item off and putting it on again
        // warns again.
        previous.clear()
        previous.addAll(current)
    }

    private fun applyArmorDurability(player: Player) {
        // Each tick compares every rarity armor piece's damage with the value recorded on the
        // previous tick.
        val tracked = armorDamage.computeIfAbsent(player.uuid) { HashMap() }
        val current = HashSet<String>()
        for (stack in player.armorSlots) {
            if (stack.isEmpty || stack.item !is ArmorItem) {
                continue
            }
            val rarity = rarityOf(stack) ?: continue
            val id = itemUuid(stack)
            current.add(id)

            var damage = stack.damageValue
            val previous = tracked[id]
            // The first tick after equipping only records a baseline. Damage that fell, for
            // example from repair, is recorded as is.
            if (previous != null && damage > previous && rarity.armorDurabilityBonus > 0.0f) {
                val delta = damage - previous
                // Only the new wear is scaled, and its fraction is one more point by chance. For a
                // mythic piece (0.08), a jump of 10 damage becomes 9.2: 9, or 10 one time in five;
                // a jump of 1 becomes 0.92, so 8 hits in 100 wear nothing.
                val scaled = delta * (1.0f - rarity.armorDurabilityBonus)
                val reduced = (scaled.toInt() + if (player.random.nextFloat() < scaled - scaled.toInt()) 1 else 0).coerceAtLeast(0)
                damage = previous + reduced
                stack.damageValue = damage
            }
            // Records the value after any reduction, so the next tick's delta starts from the
            // reduced damage.
            tracked[id] = stack.damageValue
        }

        // Entries for armor no longer worn are dropped, so a piece put back on starts with a fresh
        // baseline.
        tracked.keys.removeAll { it !in current }
    }

    private fun activeBonusStacks(player: Player): List<ItemStack> {
        // Both the stat sum and the curse warning use this list of held weapons and worn armor.
        val stacks = ArrayList<ItemStack>()
        addHeld(stacks, player.mainHandItem)
        addHeld(stacks, player.offhandItem)
        for (stack in player.armorSlots) {
            if (!stack.isEmpty && stack.item is ArmorItem) {
                stacks.add(stack)
            }
        }
        return stacks
    }

    private fun addHeld(stacks: MutableList<ItemStack>, stack: ItemStack) {
        // из рук учитывается только оружие
        if (!stack.isEmpty && stack.item !is ArmorItem && isWeaponLike(stack)) {
            // Tools and other non-weapons in the hands add nothing, even when they carry a rarity.
            stacks.add(stack)
        }
    }

    private fun applyRoll(stack: ItemStack, random: RandomSource) {
        // The roll sets the rarity, the item id and armor material that identity checks compare
        // later, and a fresh UUID for per-item tracking.
        val rarity = rollRarity(stack, random)
        val tag = stack.orCreateTag
        tag.putString(TAG_RARITY, rarity.id)
        tag.putString(TAG_ITEM_ID, itemId(stack))
        tag.putString(TAG_MATERIAL, materialId(stack))
        tag.putString(TAG_UUID, UUID.randomUUID().toString())

        // All four stats start at 0, so randomUnused can tell which stats are still free.
        val stats = EnumMap<Stat, Int>(Stat::class.java)
        for (stat in Stat.values()) {
            stats[stat] = 0
        }

        if (grantsAttributeStats(stack)) {
            // Каждый ролл — удача на ещё не занятый стат.
            // Число удач = количеству роллов редкости.
            for (roll in rarity.rolls) {
                // Every roll minimum is at least 1, so each roll picks a stat not yet used until
                // all four are taken. Mythic's four rolls fill every stat.
                val stat = randomUnused(random, stats)
                val add = randomBetween(random, roll.min, roll.max)
                stats[stat] = (stats[stat] ?: 0) + add
            }

            // Only rare, epic and legendary armor can be cursed, with 20%, 30% and 35% chance;
            // common and mythic never are.
            val cursed = when (rarity) {
                CustomRarity.RARE -> random.nextFloat() < 0.2f
                CustomRarity.EPIC -> random.nextFloat() < 0.3f
                CustomRarity.LEGENDARY -> random.nextFloat() < 0.35f
                else -> false
            }
            if (cursed) {
                applyCursedPenalty(stats, random)
                tag.putBoolean(TAG_CURSED, true)
            } else {
                tag.putBoolean(TAG_CURSED, false)
            }
        } else {
            tag.putBoolean(TAG_CURSED, false)
        }

        // The ore chance is stored only on gathering tools; the stats compound is written for
        // every eligible item, all zeros for non-armor.
        if (isGatherTool(stack)) {
            tag.putInt(TAG_SILK_CHANCE, oreDoubleChance(rarity))
        }

        val statTag = CompoundTag()
        for ((stat, value) in stats) {
            statTag.putInt(stat.key, value)
        }
        tag.put(TAG_STATS, statTag)
    }

    /**
     * Positive stats are raised by half and rounded, then one non-positive stat loses their sum.
     * Strength 4 and agility 2 become 6 and 3, and intelligence or endurance gets -9. From
     * applyRoll at most three stats are positive, so one is always left for the penalty.
     */
    private fun applyCursedPenalty(stats: EnumMap<Stat, Int>, random: RandomSource) {
        // +50% (округление) ко всем положительным, потом штраф -(сумма положительных)
        // к одному из оставшихся (нет положительных — сперва добавляем случайную).
        for (stat in Stat.values()) {
            val v = stats[stat] ?: 0
            if (v > 0) {
                stats[stat] = round(v * 1.5f).toInt()
            }
        }
        var positives = Stat.values().filter { (stats[it] ?: 0) > 0 }
        if (positives.isEmpty()) {
            // положительных удач нет — добавляем случайную, штраф уйдёт на другую
            val forced = Stat.values()[random.nextInt(Stat.values().size)]
            // A stat drawn at random gets 2..4. The max with 2 keeps it at least 2.
            stats[forced] = Math.max(2, randomBetween(random, 2, 4))
            positives = listOf(forced)
        }
        val positiveSum = positives.sumOf { max(0, stats[it] ?: 0) }
        // The penalty goes to a stat that is not positive, so a bonus is never cancelled by the
        // penalty on the same stat.
        val penaltyPool = Stat.values().filter { it !in positives }
        val penaltyStat = penaltyPool[random.nextInt(penaltyPool.size)]
        stats[penaltyStat] = (stats[penaltyStat] ?: 0) - positiveSum
    }

    /**
     * Проклятие не может быть «сломанным»: если на предмете проклятие без штрафа
     * (или без удач) — добиваем до полной формулы; если есть и удачи, и штраф —
     * ничего не трогаем.
     */
    private fun repairBrokenCurse(stack: ItemStack, random: RandomSource) {
        // Uncursed stacks are left as they are.
        if (!isCursed(stack)) {
            return
        }
        val stored = statsOf(stack)
        val stats = EnumMap<Stat, Int>(Stat::class.java)
        for (stat in Stat.values()) {
            stats[stat] = stored.getInt(stat.key)
        }
        val hasBonus = stats.values.any { it > 0 }
        val hasPenalty = stats.values.any { it < 0 }
        // A cursed item counts as complete once it has both a positive and a negative stat.
        if (hasBonus && hasPenalty) {
            return // проклятие уже «целое»
        }
        // Bonuses without a penalty get the penalty step only, without the +50% raise of
        // applyCursedPenalty, so the bonuses keep their values.
        if (hasBonus) {
            val positives = Stat.values().filter { (stats[it] ?: 0) > 0 }
            val positiveSum = positives.sumOf { max(0, stats[it] ?: 0) }
            val penaltyPool = Stat.values().filter { it !in positives }
            val penalty = penaltyPool[random.nextInt(penaltyPool.size)]
            stats[penalty] = (stats[penalty] ?: 0) - positiveSum
        } else {
            // Neither bonuses nor a penalty: the full penalty runs and forces in a random 2..4
            // bonus first. A cursed item with only a penalty goes this way too.
            applyCursedPenalty(stats, random) // без удач — полный штраф с добавлением удачи
        }
        val tag = stack.orCreateTag
        val statTag = CompoundTag()
        for ((stat, value) in stats) {
            statTag.putInt(stat.key, value)
        }
        tag.put(TAG_STATS, statTag)
        tag.putBoolean(TAG_CURSED, true)
    }

    /**
     * Weights for common, rare, epic, legendary and mythic start at 40/30/15/10/5 out of 100.
     * Netherite or gold armor and netherite, diamond or gold tools shift them toward the top
     * rarities.
     */
    private fun rollRarity(stack: ItemStack, random: RandomSource): CustomRarity {
        var common = 40.0
        var rare = 30.0
        var epic = 15.0
        var legendary = 10.0
        var mythic = 5.0

        // Netherite armor gives 20/15/7.5/20/10 (total 72.5) and gold armor 20/15/45/30/15 (total
        // 125). Since the weights need not sum to 100, the draw below scales by their total.
        if (stack.item is ArmorItem) {
            val material = armorMaterial(stack)
            when {
                isArmor(material, ArmorMaterials.NETHERITE) -> {
                    common *= 0.5
                    rare *= 0.5
                    epic *= 0.5
                    legendary = 20.0
                    mythic = 10.0
                }

                isArmor(material, ArmorMaterials.GOLD) -> {
                    common *= 0.5
                    rare *= 0.5
                    epic = 45.0
                    legendary = 30.0
                    mythic = 15.0
                }
            }
        } else if (isGatherTool(stack)) {
            val tier = (stack.item as? TieredItem)?.tier
            when (tier) {
                Tiers.NETHERITE -> {
                    common *= 0.5
                    rare *= 0.5
                    epic *= 0.7
                    legendary = 20.0
                    mythic = 10.0
                }

                Tiers.DIAMOND -> {
                    common *= 0.7
                    rare *= 0.85
                    legendary = 14.0
                    mythic = 7.0
                }

                Tiers.GOLD -> {
                    common *= 0.5
                    rare *= 0.5
                    epic = 45.0
                    legendary = 30.0
                    mythic = 15.0
                }

                else -> Unit
            }
        }

        // Subtracts weights in order until the value goes negative. Netherite armor with a draw of
        // 30 loses 20 (10 left) and then 15 (−5), so the result is rare.
        var roll = random.nextDouble() * (common + rare + epic + legendary + mythic)
        roll -= common
        if (roll < 0.0) return CustomRarity.COMMON
        roll -= rare
        if (roll < 0.0) return CustomRarity.RARE
        roll -= epic
        if (roll < 0.0) return CustomRarity.EPIC
        roll -= legendary
        return if (roll < 0.0) CustomRarity.LEGENDARY else CustomRarity.MYTHIC
    }

    /**
     * Picks a stat still at zero; when all are used it picks any stat, and the caller adds to its
     * value.
     */
    private fun randomUnused(random: RandomSource, stats: EnumMap<Stat, Int>): Stat {
        val unused = Stat.values().filter { (stats[it] ?: 0) == 0 }
        val pool = if (unused.isEmpty()) Stat.values().toList() else unused
        return pool[random.nextInt(pool.size)]
    }

    private fun hasValidIdentity(stack: ItemStack, tag: CompoundTag): Boolean {
        // A value under the alternate key is copied to the main key, so later reads and
        // comparisons use one key.
        if (!tag.contains(TAG_RARITY) && tag.contains("MorpgRarity")) {
            tag.putString(TAG_RARITY, tag.getString("MorpgRarity"))
        }
        if (!tag.contains(TAG_RARITY)) {
            return false
        }
        // Identity holds only while both the registry id and the armor material still match what
        // applyRoll stored.
        return itemId(stack) == tag.getString(TAG_ITEM_ID) && materialId(stack) == tag.getString(TAG_MATERIAL)
    }

    /**
     * Removes every key this system writes, leaving other tags, such as enchantments, alone.
     */
    private fun clearTags(tag: CompoundTag) {
        tag.remove(TAG_RARITY)
        tag.remove(TAG_CURSED)
        tag.remove(TAG_STATS)
        tag.remove(TAG_ITEM_ID)
        tag.remove(TAG_MATERIAL)
        tag.remove(TAG_UUID)
        tag.remove(TAG_SILK_CHANCE)
        tag.remove(TAG_TEMP_SILK)
        tag.remove("MorpgRarity")
    }

    /**
     * Reads without creating a tag, so the tooltip and event code never add NBT to plain stacks.
     */
    private fun rarityOf(stack: ItemStack): CustomRarity? {
        if (stack.isEmpty || !stack.hasTag()) {
            return null
        }
        val tag = stack.tag ?: return null
        // The alternate key is read when the main one gives no value; an id that matches no rarity
        // gives null.
        val id = tag.getString(TAG_RARITY).ifEmpty { tag.getString("MorpgRarity") }
        return CustomRarity.values().firstOrNull { it.id == id }
    }

    /**
     * Returns the stored compound or a new empty one, so a missing stat key reads as 0 through
     * getInt.
     */
    private fun statsOf(stack: ItemStack): CompoundTag {
        if (stack.isEmpty || !stack.hasTag()) {
            return CompoundTag()
        }
        val tag = stack.tag ?: return CompoundTag()
        return if (tag.contains(TAG_STATS)) tag.getCompound(TAG_STATS) else CompoundTag()
    }

    private fun isCursed(stack: ItemStack): Boolean {
        if (stack.isEmpty || !stack.hasTag()) {
            return false
        }
        val tag = stack.tag
        return tag != null && tag.getBoolean(TAG_CURSED)
    }

    /**
     * Gives each stack a stable string id for the per-player maps, creating and storing one on
     * first use.
     */
    private fun itemUuid(stack: ItemStack): String {
        val tag = stack.orCreateTag
        if (!tag.contains(TAG_UUID)) {
            tag.putString(TAG_UUID, UUID.randomUUID().toString())
        }
        return tag.getString(TAG_UUID)
    }

    /**
     * Armor, melee and ranged weapons and gathering tools can carry a rarity; everything else is
     * cleared by rollItem.
     */
    private fun isEligible(stack: ItemStack): Boolean {
        return !stack.isEmpty && (stack.item is ArmorItem || isWeaponLike(stack) || isGatherTool(stack))
    }

    /** Статы-удачи (сила/ловкость/…) даёт только броня. */
    private fun grantsAttributeStats(stack: ItemStack): Boolean = stack.item is ArmorItem

    /**
     * Keeps the stats key, set to an empty compound, together with a false curse flag.
     */
    private fun stripAttributeStats(tag: CompoundTag) {
        tag.put(TAG_STATS, CompoundTag())
        tag.putBoolean(TAG_CURSED, false)
    }

    /**
     * Covers the vanilla sword, axe, bow, crossbow and trident types and anything extending them.
     */
    private fun isWeaponLike(stack: ItemStack): Boolean {
        val item = stack.item
        return item is SwordItem || item is AxeItem || item is BowItem || item is CrossbowItem || item is TridentItem
    }

    private fun isGatherTool(stack: ItemStack): Boolean = gatherKind(stack) != null

    /**
     * Each tool kind matches the block tag of the blocks it is meant for; onBreakSpeed uses it to
     * limit the speed bonus.
     */
    private enum class GatherKind {
        PICKAXE, SHOVEL, HOE;

        fun matches(state: BlockState): Boolean = when (this) {
            PICKAXE -> state.`is`(BlockTags.MINEABLE_WITH_PICKAXE)
            SHOVEL -> state.`is`(BlockTags.MINEABLE_WITH_SHOVEL)
            HOE -> state.`is`(BlockTags.MINEABLE_WITH_HOE)
        }
    }

    /**
     * Any other item is not a gathering tool and gets null, which isGatherTool relies on.
     */
    private fun gatherKind(stack: ItemStack): GatherKind? {
        val item = stack.item
        return when {
            item is PickaxeItem -> GatherKind.PICKAXE
            item is ShovelItem -> GatherKind.SHOVEL
            item is HoeItem -> GatherKind.HOE
            else -> null
        }
    }

    /**
     * Every rarity speeds mining, common by 4% and mythic by 28%, given as fractions that multiply
     * the speed.
     */
    private fun toolSpeedBonus(rarity: CustomRarity): Float = when (rarity) {
        CustomRarity.COMMON -> 0.04f
        CustomRarity.RARE -> 0.08f
        CustomRarity.EPIC -> 0.14f
        CustomRarity.LEGENDARY -> 0.20f
        CustomRarity.MYTHIC -> 0.28f
    }

    /** Шанс удвоить дроп руды, % — от редкости кирки (0 ниже легендарной). */
    private fun oreDoubleChance(rarity: CustomRarity): Int = when (rarity) {
        CustomRarity.LEGENDARY -> 10
        CustomRarity.MYTHIC -> 16
        else -> 0
    }

    /**
     * Only pickaxes count, and only legendary or mythic pickaxes give a non-zero chance.
     */
    private fun oreDoubleChanceOf(stack: ItemStack): Int {
        if (stack.isEmpty || stack.item !is PickaxeItem) {
            return 0
        }
        val rarity = rarityOf(stack) ?: return 0
        return oreDoubleChance(rarity)
    }

    /**
     * Ores are anything in the Forge ores tag, plus ancient debris.
     */
    private fun isOreBlock(state: BlockState): Boolean =
        state.`is`(Tags.Blocks.ORES) || state.`is`(Blocks.ANCIENT_DEBRIS)

    /** Снимает временный шёлковый оттенок с предметов, помеченных тегом. */
    private fun stripTempSilk(player: Player) {
        // Walks every inventory slot once per tick, so a flagged stack loses silk touch within one
        // tick.
        for (i in 0 until player.inventory.containerSize) {
            val stack = player.inventory.getItem(i)
            val tag = stack.tag ?: continue
            if (tag.getBoolean(TAG_TEMP_SILK)) {
                // Silk touch is removed from the stack's enchantments and the flag dropped; other
                // enchantments are written back unchanged.
                val map = EnchantmentHelper.getEnchantments(stack).toMutableMap()
                map.remove(Enchantments.SILK_TOUCH)
                EnchantmentHelper.setEnchantments(map, stack)
                tag.remove(TAG_TEMP_SILK)
            }
        }
    }

    /**
     * The item's registry name, which applyRoll stores and hasValidIdentity compares.
     */
    private fun itemId(stack: ItemStack): String = BuiltInRegistries.ITEM.getKey(stack.item).toString()

    /**
     * The lowercased material name of armor, used with the item id to detect tags carried over to
     * different gear.
     */
    private fun materialId(stack: ItemStack): String {
        val material = armorMaterial(stack) ?: return ""
        return material.name.lowercase()
    }

    private fun armorMaterial(stack: ItemStack): ArmorMaterial? {
        val armor = stack.item as? ArmorItem ?: return null
        // Any exception from reading the material gives null, so the material checks treat the
        // item as having none.
        return runCatching { armor.material }.getOrNull()
    }

    /**
     * A match is either the same vanilla material or any material whose name equals its name
     * ignoring case.
     */
    private fun isArmor(material: ArmorMaterial?, vanilla: ArmorMaterials): Boolean {
        if (material == null) {
            return false
        }
        if (material === vanilla) {
            return true
        }
        // Compares the enum constant name, for example NETHERITE, with the material's name.
        return vanilla.name.equals(material.name, ignoreCase = true)
    }

    /**
     * Both bounds are inclusive: (1, 3) gives 1, 2 or 3. The precondition is min <= max.
     */
    private fun randomBetween(random: RandomSource, min: Int, max: Int): Int = min + random.nextInt(max - min + 1)

    /**
     * Positive values get a plus sign; negative values already have their minus.
     */
    private fun formatSigned(value: Int): String = if (value > 0) "+$value" else value.toString()

    /**
     * The constructor needs at least one default per Stat, in ordinal order, since it reads by
     * index.
     */
    private class SmoothBonusState(vararg defaults: Double) {
        val values: DoubleArray = DoubleArray(Stat.values().size)

        init {
            for (i in values.indices) {
                values[i] = defaults[i]
            }
        }

        // Each stat moves toward its target by a step computed fresh each tick from the remaining
        // gap, so large changes start fast and slow down as they close.
        fun tick(target: IntArray) {
            for (i in values.indices) {
                val current = values[i]
                val goal = target[i].toDouble()
                val delta = goal - current
                val absDelta = Math.abs(delta)
                // A gap of 0.01 or less snaps to the target.
                if (absDelta <= 0.01) {
                    values[i] = goal
                    continue
                }

                // A gap of up to 4 moves 0.05 per tick (one point per second at 20 ticks). A gap
                // of 12 moves 12 × 0.25 / 20 = 0.15 per tick. The last step lands exactly on the
                // target.
                val redirectSpeed = if (absDelta <= 4.0) 1.0 else absDelta * 0.25
                val stepPerTick = max(0.05, redirectSpeed / 20.0)
                values[i] = if (absDelta <= stepPerTick) goal else current + Math.signum(delta) * stepPerTick
            }
        }
    }

    /**
     * The order of constants is the order of rarities used by ordinal indexing and comparison.
     * Each roll gives one stat bonus between its min and max, and the number of rolls is the
     * number of stats a piece gains.
     */
    private enum class CustomRarity(
        val id: String,
        val displayName: String,
        val color: ChatFormatting,
        val miningSpeedBonus: Float,
        val weaponDamageBonus: Double,
        val armorDurabilityBonus: Float,
        vararg val rolls: AttributeRoll
    ) {
        /**
         * Common has no rolls, so common armor gains no stats and its cap in primaryCap is 0.
         */
        COMMON("common", "rarity.dispersion.common", ChatFormatting.WHITE, 0.0f, 0.0, 0.0f),
        RARE("rare", "rarity.dispersion.rare", ChatFormatting.BLUE, 0.0f, 0.5, 0.0f, AttributeRoll(1, 3)),
        EPIC("epic", "rarity.dispersion.epic", ChatFormatting.DARK_PURPLE, 0.06f, 1.0, 0.03f, AttributeRoll(2, 6), AttributeRoll(2, 6)),
        LEGENDARY("legendary", "rarity.dispersion.legendary", ChatFormatting.GOLD, 0.10f, 1.5, 0.05f, AttributeRoll(2, 4), AttributeRoll(2, 4), AttributeRoll(4, 8)),
        MYTHIC("mythic", "rarity.dispersion.mythic", ChatFormatting.DARK_AQUA, 0.16f, 2.0, 0.08f, AttributeRoll(2, 6), AttributeRoll(2, 6), AttributeRoll(2, 6), AttributeRoll(6, 12))
    }

    /**
     * Inclusive bounds of one stat bonus; randomBetween draws the value.
     */
    private class AttributeRoll(val min: Int, val max: Int)

    /**
     * The key names each stat inside the stats compound and the display name is the tooltip
     * translation key; the ordinal indexes the totals and the smoothed values.
     */
    private enum class Stat(val key: String, val displayName: String) {
        STRENGTH("str", "stat.dispersion.str"),
        AGILITY("agi", "stat.dispersion.agi"),
        INTELLIGENCE("int", "stat.dispersion.int"),
        ENDURANCE("end", "stat.dispersion.end")
    }
}
