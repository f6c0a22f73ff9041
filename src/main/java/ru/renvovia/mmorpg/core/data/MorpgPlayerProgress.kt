/*
 * Keeps per-player items in step with MorpgPlayerData and adds a chance-based tome pool to some
 * chest loot tables. The tutorial book is guarded by a one-time flag, while the druid bond thread
 * is re-checked on every call: kept present for druids and removed from everyone else. Both druid
 * methods return early on the client side, and all inventory scans use the private contains and
 * removeAll helpers, which compare by item identity.
 */
package ru.renvovia.mmorpg.core.data

import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.storage.loot.LootPool
import net.minecraft.world.level.storage.loot.entries.LootItem
import net.minecraft.world.level.storage.loot.functions.SetNbtFunction
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue
import net.minecraftforge.event.LootTableLoadEvent
import ru.renvovia.mmorpg.core.registry.ModItems

object MorpgPlayerProgress {
    fun giveTutorialBookOnce(player: Player, data: MorpgPlayerData) {
        if (data.tutorialBookGiven) return
        val book = ItemStack(ModItems.TUTORIAL_BOOK.get())
        if (!player.m_36356_(book)) {
            player.m_36176_(book, false)
        }
        // The flag is set even when the inventory was full and the book was dropped at the
        // player's feet, so a dropped book is never given again.
        data.tutorialBookGiven = true
    }

    fun maintainDruidBondThread(player: Player, data: MorpgPlayerData) {
        if (player.m_9236_().f_46443_) return
        val thread = ModItems.DRUID_BOND_THREAD.get()
        val has = contains(player, thread)
        // The class check ignores case, so "Druid" also counts; any other class, including an
        // empty one, has every thread stack cleared from the inventory.
        if (data.classId.equals("druid", ignoreCase = true)) {
            if (!has) {
                val threadStack = ItemStack(thread)
                if (!player.m_36356_(threadStack)) {
                    player.m_36176_(threadStack, false)
                }
            }
        } else {
            removeAll(player, thread)
        }
    }

    fun restoreDruidThread(player: Player, menu: AbstractContainerMenu) {
        if (player.m_9236_().f_46443_) return
        val thread = ModItems.DRUID_BOND_THREAD.get()
        for (slot in menu.f_38839_) {
            val stack = slot.m_7993_()
            // After one stack has been moved back, contains turns true, so any further thread
            // stacks in the menu stay where they are.
            if (!stack.m_41619_() && stack.m_41720_() === thread && !contains(player, thread)) {
                player.m_150109_().m_150079_(stack.m_41777_())
                slot.m_5852_(ItemStack.f_41583_)
            }
        }
    }

    fun isDruidBondThread(stack: ItemStack): Boolean {
        return !stack.m_41619_() && stack.m_41720_() === ModItems.DRUID_BOND_THREAD.get()
    }

    fun injectRetrainLoot(event: LootTableLoadEvent) {
        val id = event.getName().toString()
        // Both checks are substring matches, e.g. "minecraft:chests/simple_dungeon" passes while
        // "minecraft:chests/village/village_weaponsmith" is skipped.
        if (!id.contains("chests/")) return
        if (!(id.contains("dungeon")
                        || id.contains("stronghold")
                        || id.contains("mineshaft")
                        || id.contains("bastion")
                        || id.contains("nether_bridge"))
        )
            return

        // A single roll of a one-entry pool, gated by a 9.6% chance, adds at most one tome to the
        // chest, tagged as naturally generated.
        val pool = LootPool.m_79043_()
            .name("mmorpg_retrain_tome")
            .m_165133_(ConstantValue.m_165692_(1.0f))
            .m_79076_(
                LootItem.m_79579_(ModItems.RETRAIN_TOME.get())
                    .m_79707_(1)
                    .m_79078_(
                        SetNbtFunction.m_81187_(
                            CompoundTag().apply {
                                m_128359_("mmorpg_origin", "NATURAL_GENERATED")
                            }
                        )
                    )
            )
            .m_79080_(
                LootItemRandomChanceCondition.m_81927_(0.096f)
            )
            .m_79082_()
        event.table.addPool(pool)
    }

    private fun contains(player: Player, item: Item): Boolean {
        // Walks every slot index the inventory reports, so no slot is skipped; empty slots never
        // match the requested item.
        for (i in 0..<player.m_150109_().m_6643_()) {
            if (player.m_150109_().m_8020_(i).m_41720_() === item) return true
        }
        return false
    }

    private fun removeAll(player: Player, item: Item) {
        for (i in 0..<player.m_150109_().m_6643_()) {
            val stack = player.m_150109_().m_8020_(i)
            if (stack.m_41720_() === item) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_)
            }
        }
    }
}
