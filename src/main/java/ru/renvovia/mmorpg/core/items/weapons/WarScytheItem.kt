/*
 * Pairs a single-stack sword with a death-event handler. On a hit where f_46443_ is false, the
 * item plays a sound and particle at the target, plus extra effects on a Player target, and then
 * runs normal hit handling. Once registered on an event bus, DeathHook may drop a head item when a
 * Player holding this scythe kills a mapped entity type. Durability is doubled and f_44983_ is
 * blocked.
 */
package ru.renvovia.mmorpg.core.items.weapons

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.SwordItem
import net.minecraft.world.item.Tier
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent

class WarScytheItem(
    tier: Tier,
    private val dmg: Int,               // dmg
    private val spd: Float,             // spd
    private val armorIgnore: Double,    // armorIgnore
    private val headDropPct: Double,
    fireResistant: Boolean = false
) : SwordItem(
    tier,
    dmg,
    spd,
    if (fireResistant) Item.Properties().m_41486_().m_41487_(1) else Item.Properties().m_41487_(1)
) {
    object DeathHook {
        /**
         * HIGHEST priority runs this before lower-priority listeners. The handler only adds an
         * item entity and never cancels the event.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        fun onLivingDeath(event: LivingDeathEvent) {
            // Non-player kills end here and never drop heads.
            val killer = event.source.m_7639_() as? Player ?: return
            val weapon = killer.m_21205_(); val item = weapon.m_41720_() as? WarScytheItem ?: return
            // A roll at or above headDropPct ends the handler, so only lower rolls drop. With 0.1,
            // a roll of 0.25 returns and a roll of 0.05 drops.
            if (killer.m_9236_().f_46441_.m_188501_() >= item.headDropPct()) return
            val dead = event.entity
            val skullItem = skullFor(dead.m_6095_()) ?: return
            val drop = ItemStack(skullItem)
            // The drop spawns at the dead entity's x and z, raised by m_20192_() from its y.
            dead.m_9236_().m_7967_(ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_() + dead.m_20192_(), dead.m_20189_(), drop))
        }
        /**
         * Types mapped to null and every unlisted type yield no drop; f_20511_ and f_20512_ share
         * one item.
         */
        private fun skullFor(type: EntityType<*>): Item? = when (type) {
            EntityType.f_20524_   -> Items.f_42678_
            EntityType.f_20501_  -> Items.f_42681_
            EntityType.f_20558_      -> Items.f_42682_
            EntityType.f_20511_     -> Items.f_260451_
            EntityType.f_20512_     -> Items.f_260451_
            EntityType.f_20566_      -> null
            EntityType.f_20497_       -> null
            else -> null
        }
    }

    override fun getMaxDamage(stack: ItemStack): Int {
        val base = super.getMaxDamage(stack)
        return base * 2
    }

    override fun m_7579_(stack: ItemStack, target: LivingEntity, attacker: LivingEntity): Boolean {
        // These effects run only where f_46443_ is false, while the superclass call below runs
        // either way.
        if (!target.m_9236_().f_46443_) {
            target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7f, 1.0f)
            (target.m_9236_() as? ServerLevel)?.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20192_(), target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0)
            (target as? Player)?.let { if (it.m_21254_()) { it.m_5810_(); it.m_36335_().m_41524_(Items.f_42740_, 60); it.m_9236_().m_7605_(it, 30) } }
        }
        return super.m_7579_(stack, target, attacker)
    }

    fun armorIgnore() = armorIgnore
    fun headDropPct() = headDropPct

    override fun canApplyAtEnchantingTable(stack: ItemStack, enchantment: Enchantment): Boolean =
        enchantment != Enchantments.f_44983_ && super.canApplyAtEnchantingTable(stack, enchantment)

    override fun isBookEnchantable(stack: ItemStack, book: ItemStack): Boolean {
        if (EnchantmentHelper.m_44831_(book).containsKey(Enchantments.f_44983_)) return false
        return super.isBookEnchantable(stack, book)
    }
}
