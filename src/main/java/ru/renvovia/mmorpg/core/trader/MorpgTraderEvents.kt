/*
 * Keeps wandering traders alive as custom traders. Every wandering trader that joins a server
 * level, or is spawned by spawnAt, gets the persist settings, the mmorpg_trader tag and a fresh
 * offer list, and its UUID goes into the shared tracked set. A server tick handler walks that set
 * once every 20 ticks. It drops UUIDs it can no longer find, reapplies persistence, heals the
 * trader slowly and sums a count from every offer into mmorpg_trades. At five the trader is locked
 * and any open trade menu is closed, and from then on the interact handler cancels clicks on it
 * and sends a message.
 */
package ru.renvovia.mmorpg.core.trader

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.round
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.util.Mth
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.npc.WanderingTrader
import net.minecraft.world.inventory.MerchantMenu
import net.minecraft.world.item.EnchantedBookItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentInstance
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraft.world.item.trading.MerchantOffer
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.EntityJoinLevelEvent
import net.minecraftforge.event.entity.player.PlayerInteractEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.server.ServerLifecycleHooks
import ru.renvovia.mmorpg.core.enchant.ModEnchantments
import ru.renvovia.mmorpg.core.registry.ModItems

/**
 * Turns wandering traders into persistent MMORPG traders with custom offers and locks them after five trades.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgTraderEvents {
	/**
	 * Number of 20-tick scan passes between heals, so a tracked trader gains REGEN_AMOUNT health
	 * at most once every 80 ticks.
	 */
	private const val REGEN_PASSES = 4
	private const val REGEN_AMOUNT = 1f
	private const val TAG_REGEN = "mmorpg_regen_passes"
	/**
	 * A concurrent key set, so the scan can remove entries through its iterator while the join
	 * event and setupOffers add to it.
	 */
	private val tracked: MutableSet<UUID> = ConcurrentHashMap.newKeySet()
	/**
	 * Counts END-phase server ticks, and the scan runs only when this is a multiple of 20; it
	 * lives only in memory.
	 */
	private var scanTick = 0

	@JvmStatic
	fun spawnAt(target: ServerPlayer): Boolean {
		// Returns false without spawning when the player's level is not a ServerLevel or the
		// created entity is not a WanderingTrader; otherwise the result is what the add call
		// returns.
		val level = target.m_9236_() as? ServerLevel ?: return false
		val trader = EntityType.f_20494_.m_20615_(level) as? WanderingTrader ?: return false
		trader.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_())
		persist(trader)
		// Offers and tags are set before the trader is added, so the join event on adding sees
		// mmorpg_trader and only tracks it instead of rebuilding the offers.
		setupOffers(trader, trader.m_217043_())
		return level.m_7967_(trader)
	}

	@JvmStatic
	fun setupOffers(trader: WanderingTrader, rnd: RandomSource = trader.m_217043_()) {
		persist(trader)
		trader.m_6593_(Component.m_237115_("entity.dispersion.trader"))
		trader.m_20340_(true)
		val tag = trader.persistentData
		tag.m_128379_("mmorpg_trader", true)
		tag.m_128405_("mmorpg_trades", 0)
		tag.m_128379_("mmorpg_trader_locked", false)
		tracked.add(trader.m_20148_())

		// The list ends up as the tome offer, then a fixed-price map offer, then the book offers.
		trader.m_6616_().clear()
		trader.m_6616_().add(makeOffer(ItemStack(ModItems.RETRAIN_TOME.get()), rnd))
		trader.m_6616_().add(MerchantOffer(ItemStack(Items.f_42616_, 24), ItemStack(Items.f_42415_, 8),
			ItemStack(ModItems.COLISEUM_MAP.get()), 0, 12, 1, 0.05f))

		val pool = mutableListOf<Enchantment>(
			Enchantments.f_44962_, Enchantments.f_44986_, Enchantments.f_44984_, Enchantments.f_44965_,
			Enchantments.f_44977_, Enchantments.f_44987_, Enchantments.f_44988_,
			Enchantments.f_44989_, Enchantments.f_44957_, Enchantments.f_44958_
		)
		// If a mod enchantment can't be resolved, runCatching leaves the pool with only the
		// vanilla entries.
		runCatching { pool += ModEnchantments.EXPERIENCE_BLESSING.get() }
		runCatching { pool += ModEnchantments.ANTIMAGIC.get() }
		var i = 1
		// Draws without replacement, so the books never repeat an enchantment; i runs 1 to 4,
		// giving four books unless the pool empties first.
		while (i < 5 && pool.isNotEmpty()) {
			val ench = pool.removeAt(rnd.m_188503_(pool.size))
			trader.m_6616_().add(makeOffer(EnchantedBookItem.m_41161_(EnchantmentInstance(ench, ench.m_6586_())), rnd))
			i++
		}
	}

	/**
	 * Reapplied on every join and on every scan pass, not only once.
	 */
	private fun persist(trader: WanderingTrader) {
		trader.m_21530_()
		trader.m_35891_(0)
		trader.m_35883_(null)
	}

	private fun regen(trader: WanderingTrader) {
		val tag = trader.persistentData
		// Stored passes 0, 1 and 2 become 1, 2 and 3 and are saved; the fourth call reaches 4,
		// resets the tag to 0 and heals only when health is below max.
		val passes = tag.m_128451_(TAG_REGEN) + 1
		if (passes < REGEN_PASSES) {
			tag.m_128405_(TAG_REGEN, passes)
			return
		}
		tag.m_128405_(TAG_REGEN, 0)
		if (trader.m_21223_() < trader.m_21233_()) trader.m_5634_(REGEN_AMOUNT)
	}

	private fun makeOffer(result: ItemStack, rnd: RandomSource): MerchantOffer {
		val costA = randomCost(rnd)
		var costB = randomCost(rnd)
		var guard = 0
		// Rerolls costB at most five times while it matches costA's item, and after that a
		// duplicate item is kept.
		while (costB.m_41720_() == costA.m_41720_() && guard++ < 5) costB = randomCost(rnd)
		// Only the tome offer is made dearer.
		if (result.m_41720_() == ModItems.RETRAIN_TOME.get()) {
			increaseCost(costA)
			increaseCost(costB)
		}
		return MerchantOffer(costA, costB, result, 0, 12, 1, 0.05f)
	}

	private fun increaseCost(stack: ItemStack) {
		if (stack.m_41619_()) return
		// Multiplies by 1.5 and rounds ties to even, then adds at least one and caps at the max
		// stack size: 26 becomes 39, and 7 becomes 10 because 10.5 rounds down.
		val grown = round(stack.m_41613_() * 1.5f).toInt().coerceAtLeast(stack.m_41613_() + 1)
		stack.m_41764_(grown.coerceAtMost(stack.m_41741_()))
	}

	/**
	 * Each of the five cost items has an equal chance, and each has its own count range.
	 */
	private fun randomCost(rnd: RandomSource): ItemStack = when (rnd.m_188503_(5)) {
		0 -> ItemStack(Items.f_42534_, Mth.m_216271_(rnd, 26, 40))
		1 -> ItemStack(Items.f_42415_, Mth.m_216271_(rnd, 6, 18))
		2 -> ItemStack(Items.f_42417_, Mth.m_216271_(rnd, 16, 30))
		3 -> ItemStack(Items.f_41913_, Mth.m_216271_(rnd, 7, 12))
		else -> ItemStack(Items.f_42616_, Mth.m_216271_(rnd, 24, 32))
	}

	@SubscribeEvent
	@JvmStatic
	fun onTraderJoin(event: EntityJoinLevelEvent) {
		if (event.level.f_46443_) return
		val trader = event.entity as? WanderingTrader ?: return
		persist(trader)
		// Traders that are already tagged keep their offers and counters and are only tracked
		// again.
		if (trader.persistentData.m_128471_("mmorpg_trader")) {
			tracked.add(trader.m_20148_())
			return
		}
		// If building offers throws, the trader stays untagged and untracked, but it still gets
		// the persist settings.
		runCatching { setupOffers(trader, trader.m_217043_()) }.onFailure { persist(trader) }
	}

	@SubscribeEvent
	@JvmStatic
	fun onServerTick(event: TickEvent.ServerTickEvent) {
		if (event.phase != TickEvent.Phase.END) return
		val tick = scanTick
		scanTick = tick + 1
		if (tick % 20 != 0) return
		val server = ServerLifecycleHooks.getCurrentServer() ?: return
		if (tracked.isEmpty()) return
		// UUIDs whose trader is found in no level are dropped, so such a trader returns to the set
		// only through the join event.
		val iterator = tracked.iterator()
		while (iterator.hasNext()) {
			val id = iterator.next()
			val trader = findTrader(server, id)
			if (trader == null) {
				iterator.remove()
				continue
			}
			persist(trader)
			regen(trader)
			val tag = trader.persistentData
			// Untagged or already locked traders still get persistence and healing, but they are
			// not counted.
			if (!tag.m_128471_("mmorpg_trader") || tag.m_128471_("mmorpg_trader_locked")) continue
			val prev = tag.m_128451_("mmorpg_trades")
			var total = 0
			for (offer in trader.m_6616_()) total += offer.m_45371_()
			tag.m_128405_("mmorpg_trades", total)
			if (total >= 5) {
				tag.m_128379_("mmorpg_trader_locked", true)
				// The lock is set before the menu closes, and later passes skip this trader at the
				// earlier check.
				if (prev < 5) closeMerchant(trader)
			}
		}
	}

	@SubscribeEvent
	@JvmStatic
	fun onInteract(event: PlayerInteractEvent.EntityInteract) {
		if (event.level.f_46443_) return
		val trader = event.target as? WanderingTrader ?: return
		val tag = trader.persistentData
		// Only traders that are both tagged and locked are blocked, and cancelling the event stops
		// the interaction.
		if (tag.m_128471_("mmorpg_trader") && tag.m_128471_("mmorpg_trader_locked")) {
			event.isCanceled = true
			event.entity.m_5661_(Component.m_237115_("message.dispersion.trader.locked"), false)
		}
	}

	private fun findTrader(server: MinecraftServer, id: UUID): WanderingTrader? {
		// The tracked set doesn't record which level a trader is in, so every level is searched
		// and the first WanderingTrader match is returned.
		for (level in server.m_129785_()) {
			val entity = level.m_8791_(id)
			if (entity is WanderingTrader) return entity
		}
		return null
	}

	private fun closeMerchant(trader: WanderingTrader) {
		val player = trader.m_7962_() as? ServerPlayer ?: return
		val menu = player.f_36096_ as? MerchantMenu ?: return
		// Slots 0 and 1 are emptied and each non-empty stack is handed to the player's inventory
		// before the menu is closed.
		for (i in 0 until 2) {
			val stack = menu.m_38853_(i).m_7993_()
			if (!stack.m_41619_()) {
				menu.m_38853_(i).m_5852_(ItemStack.f_41583_)
				player.m_150109_().m_150079_(stack)
			}
		}
		player.m_150109_().m_6596_()
		player.m_6915_()
	}
}
