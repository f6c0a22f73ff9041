/*
 * Connects the RPG mod's gameplay to MinecraftForge.EVENT_BUS. registerCommon adds every listener,
 * and the handlers pass ticks, damage, healing, deaths, logins, block, item and loot events on to
 * the class, combat, experience, achievement and party subsystems. A single hit goes through
 * several stages in a fixed order: onLivingAttack can cancel it outright; onPlayerHurt and
 * onNoKnockbackMark at HIGH, then onLivingHurtLowest at LOWEST, reshape the amount; onLivingDamage
 * and onLivingDamageLowest act on the final amount; and onLivingKnockback reads the mark left
 * during hurt. Two collections carry state between events: noKnockbackVictims links a hurt to its
 * knockback, and recentPvp holds player-on-player hits until the victim's death pays the killer
 * and the assists. Most handlers return early when f_46443_ of the entity's m_9236_() is true.
 */
package ru.renvovia.mmorpg.core.events

import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.monster.Monster
import net.minecraft.world.entity.monster.WitherSkeleton
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.vehicle.Boat
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraft.world.level.block.BedBlock
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.CropBlock
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.level.storage.loot.parameters.LootContextParams
import net.minecraft.world.phys.Vec3
import net.minecraftforge.common.MinecraftForge
import net.minecraftforge.event.LootTableLoadEvent
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.EntityMountEvent
import net.minecraftforge.event.entity.item.ItemTossEvent
import net.minecraftforge.event.entity.living.LivingAttackEvent
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent
import net.minecraftforge.event.entity.living.LivingDamageEvent
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.living.LivingDropsEvent
import net.minecraftforge.event.entity.living.LivingEvent
import net.minecraftforge.event.entity.living.LivingHealEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.living.LivingKnockBackEvent
import net.minecraftforge.event.entity.living.MobEffectEvent
import net.minecraftforge.event.entity.player.AttackEntityEvent
import net.minecraftforge.event.entity.player.PlayerContainerEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.event.entity.player.PlayerInteractEvent
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent
import net.minecraftforge.event.entity.player.PlayerXpEvent
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent
import net.minecraftforge.event.level.BlockEvent
import net.minecraftforge.eventbus.api.Event
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent

import ru.renvovia.mmorpg.core.ability.DuelistAbility
import ru.renvovia.mmorpg.core.ability.MorpgAbilityLookup
import ru.renvovia.mmorpg.core.ability.impl.AssasinAbility
import ru.renvovia.mmorpg.core.ability.impl.MorpgAbilitiesBootstrap
import ru.renvovia.mmorpg.core.ability.impl.PaladinAbility
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeSystem
import ru.renvovia.mmorpg.core.block.ChaosEggBlockEntity
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgDoom
import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.classsystem.MorpgIllusionist
import ru.renvovia.mmorpg.core.classsystem.MorpgPossessed
import ru.renvovia.mmorpg.core.classsystem.MorpgSlasher
import ru.renvovia.mmorpg.core.classsystem.MorpgSoulSceptre
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.classsystem.MorpgTitan
import ru.renvovia.mmorpg.core.combat.MorpgArmor
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.combat.MorpgCombatRules
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.combat.MorpgWeaponCombat
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgExp
import ru.renvovia.mmorpg.core.data.MorpgNameplates
import ru.renvovia.mmorpg.core.data.MorpgPlacedOreTracker
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.data.MorpgPlayerProgress
import ru.renvovia.mmorpg.core.entity.CrystalGolemEntity
import ru.renvovia.mmorpg.core.entity.DirewolfEntity
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity
import ru.renvovia.mmorpg.core.entity.IllusionEntity
import ru.renvovia.mmorpg.core.entity.InfectedBearEntity
import ru.renvovia.mmorpg.core.inspect.MorpgClientInspect
import ru.renvovia.mmorpg.core.items.MorpgHealing
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarDebuffs
import ru.renvovia.mmorpg.core.items.misc.DruidBondThreadItem
import ru.renvovia.mmorpg.core.items.weapons.WarScytheItem
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.neuro.MorpgNeuroLog
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.registry.ModItems

/**
 * Singleton whose listener methods are attached to the bus by ForgeEvents.onRegister; apart from
 * the two shared collections near the bottom, handlers keep no state of their own.
 */
object MorpgEventBus {

    /**
     * Setup entry point: it first references MorpgAbilitiesBootstrap and then adds every listener,
     * so abilities are initialised before any event can reach them.
     */
    fun registerCommon() {
        // Touching the object forces the abilities bootstrap to initialise.
        MorpgAbilitiesBootstrap
        ForgeEvents.onRegister()
    }

    fun registerForgeEvents() {}

    /**
     * Private holder for the bus wiring, so listeners are added only through registerCommon.
     */
    private object ForgeEvents {
        /**
         * Adds listeners either by function reference or by a lambda that spells out its event
         * parameter type. Priority decides order within one event: the HIGH hurt and damage
         * listeners run before the LOWEST ones. onLivingHurtLowest therefore scales the amount
         * onPlayerHurt already changed, and onLivingDamageLowest sees the amount onLivingDamage
         * set.
         */
        fun onRegister() {
            val bus = MinecraftForge.EVENT_BUS
            bus.addListener(::onServerTick)
            bus.addListener(::onPlayerTick)
            // HIGH priority lets combat rules, dodge and the damage modifiers act before
            // default-priority and LOWEST hurt listeners.
            bus.addListener(EventPriority.HIGH, ::onPlayerHurt)
            // LOWEST priority means the soul multiplier and iron crit resist scale whatever amount
            // the other hurt listeners left.
            bus.addListener(EventPriority.LOWEST, ::onLivingHurtLowest)
            bus.addListener(EventPriority.HIGH, ::onLivingDamage)
            bus.addListener(EventPriority.LOWEST, ::onLivingDamageLowest)
            bus.addListener(EventPriority.HIGH, ::onLivingAttack)
            bus.addListener(EventPriority.HIGH, ::onNoKnockbackMark)
            bus.addListener { e: net.minecraftforge.event.entity.living.LivingDeathEvent -> onLivingDeath(e) }
            bus.addListener(::onLivingHeal)
            bus.addListener(::onLivingKnockback)
            bus.addListener(::onLivingDrops)
            bus.addListener { e: net.minecraftforge.event.entity.living.LivingChangeTargetEvent -> onLivingChangeTarget(e) }
            bus.addListener { e: net.minecraftforge.event.entity.living.MobEffectEvent.Applicable -> onPotionApplicable(e) }
            bus.addListener(::onItemToss)
            bus.addListener(::onXpChange)
            bus.addListener(::onPlayerLogin)
            bus.addListener { e: net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent -> onPlayerLogout(e) }
            bus.addListener { e: net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent -> onPlayerRespawn(e) }
            bus.addListener { e: PlayerEvent.StartTracking -> onStartTracking(e) }
            bus.addListener { e: net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent -> onChangedDimension(e) }
            bus.addListener { e: net.minecraftforge.event.entity.player.PlayerEvent.NameFormat -> onNameFormat(e) }
            bus.addListener { e: net.minecraftforge.event.entity.player.PlayerEvent.TabListNameFormat -> onTabListName(e) }
            bus.addListener { e: net.minecraftforge.event.entity.player.PlayerContainerEvent.Close -> onContainerClose(e) }
            bus.addListener { e: net.minecraftforge.event.LootTableLoadEvent -> onLootTableLoad(e) }
            bus.addListener(::onBlockBreak)
            bus.addListener(::onBlockPlace)
            bus.addListener(::onItemCrafted)
            bus.addListener { e: net.minecraftforge.event.entity.player.PlayerEvent.ItemPickupEvent -> onItemPickup(e) }
            bus.addListener { e: net.minecraftforge.event.entity.player.TradeWithVillagerEvent -> onTradeWithVillager(e) }
            // receiveCancelled lets onSetSpawn see, and undo, a cancel set by an earlier listener.
            bus.addListener(EventPriority.NORMAL, true) { e: net.minecraftforge.event.entity.player.PlayerSetSpawnEvent -> onSetSpawn(e) }
            bus.addListener { e: net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock -> onBedUse(e) }
            bus.addListener { e: net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent -> onLivingTick(e) }
            bus.addListener(::onEntityMount)
            bus.addListener(::onAttackAlly)
            bus.addListener { e: AttackEntityEvent -> MorpgClassCombat.takeSwingCharge(e.getEntity()) }
            // Unlike the rest, this is registered as an object, so the bus scans
            // WarScytheItem.DeathHook for its own annotated handlers.
            bus.register(WarScytheItem.DeathHook)
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        // Only the END phase is forwarded, so MorpgTickRunner.runServerTick runs once per server
        // tick rather than once per phase.
        if (event.phase != TickEvent.Phase.END) return
        MorpgTickRunner.runServerTick(event)
    }

    /**
     * Cancels a player's attack on another player in the same party; attacks on non-player targets
     * are left alone.
     */
    @SubscribeEvent
    @JvmStatic
    fun onAttackAlly(event: AttackEntityEvent) {
        val target = event.target as? Player ?: return
        if (MorpgPartyManager.sameParty(event.getEntity(), target)) event.isCanceled = true
    }

    @SubscribeEvent
    @JvmStatic
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        // As with the server tick, only the END phase reaches MorpgTickRunner.runPlayerTick, once
        // per player tick.
        if (event.phase != TickEvent.Phase.END) return
        MorpgTickRunner.runPlayerTick(event)
    }

    /**
     * Despite its name, this is the main incoming-damage pipeline for every living victim. In
     * order, it applies combat rules, the PvP class-switch lock, offensive procs that may set
     * ignoreDodge, the Breth incoming bonus, leap invulnerability, hotbar modifiers and dodge
     * (player victims only), then outgoing attacker modifiers or a generic bonus, then incoming
     * class, ability and armour modifiers, and finally PvP hit recording. Any step may cancel the
     * hit. A cancelled or zeroed hit also resets LAST_CRIT at the end.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPlayerHurt(event: LivingHurtEvent) {
        val victim = event.getEntity()
        // Events that another listener already cancelled are skipped, so they trigger none of the
        // side effects below, such as the class-switch lock.
        if (victim.m_9236_().f_46443_ || event.isCanceled) return
        MorpgCombatRules.applyOnHurt(event)
        val source = event.getSource()
        val special = MorpgDamage.isSpecial(source)
        // ignoreDodge starts true only for the "hotbar_eye_magic" damage id. The melee and
        // illusion branches below replace it with their own result.
        var ignoreDodge = MorpgDamage.id(source) == "hotbar_eye_magic"
        val attacker = source.m_7639_() as? LivingEntity
        val playerAttacker = attacker as? Player
        // Any hit from a different, non-party player blocks the victim's class switching for
        // 300_000 ms (300 s) from now. This runs before every cancellation below, so a dodged or
        // absorbed hit still sets the lock.
        if (playerAttacker != null && victim is Player && playerAttacker !== victim &&
            !MorpgPartyManager.sameParty(playerAttacker, victim)) {
            val vData = MorpgCapabilities.get(victim)
            if (vData != null) vData.classSwitchBlockedUntilMs = System.currentTimeMillis() + 300_000L
        }
        // For player melee on a non-ally, the offensive proc result replaces ignoreDodge and the
        // illusionist owner-hit hook runs. Hits from an IllusionEntity instead ask HotbarAbilities
        // about the player returned by m_269323_(). Without such a player, ignoreDodge keeps its
        // earlier value.
        if (playerAttacker != null && victim != null && MorpgDamage.isPlayerMelee(source) &&
            playerAttacker !== victim &&
            (victim !is Player || !MorpgPartyManager.sameParty(playerAttacker, victim))
        ) {
            ignoreDodge = MorpgClassCombat.resolveOffensiveProc(playerAttacker, victim)
            MorpgCapabilities.get(playerAttacker)?.let { MorpgIllusionist.onOwnerHit(playerAttacker, it, victim) }
        } else if (attacker is IllusionEntity) {
            val owner = attacker.m_269323_() as? Player
            if (owner != null) ignoreDodge = HotbarAbilities.tryIgnoreDodge(owner, victim)
        }
        // The Breth bonus is added before the leap check and before every later modifier, so those
        // modifiers act on the raised amount.
        if (victim != null) event.amount += MorpgClassCombat.brethIncomingBonus(victim)
        // During an illusionist leap the hit is cancelled and zeroed at once; hotbar modifiers and
        // dodge are never consulted.
        if (MorpgIllusionist.isLeapInvulnerable(victim)) {
            event.isCanceled = true
            event.amount = 0f
            return
        }
        if (victim is Player) {
            val data = MorpgCapabilities.get(victim)
            var amt = event.amount.toDouble()
            // Each hotbar ability of the victim transforms amt in turn, so their effects compound.
            // Pure damage passes through unchanged. A source matching either listed DamageTypes
            // key goes to the magic hook, a physical source goes to the physical hook, and
            // anything else is left as is. Example: if two abilities each returned 80%, a hit of
            // 10 would become 8 and then 6.4.
            for (a in HotbarAbilities.allFor(victim)) {
                amt = when {
                    MorpgDamage.isPure(source) -> amt
                    source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_) ->
                        a.modifyIncomingMagicDamage(victim, amt)
                    MorpgDamage.isPhysical(source, special) ->
                        a.modifyIncomingPhysicalDamage(victim, amt)
                    else -> amt
                }
            }
            event.amount = amt.toFloat()
            // A hit that abilities bring to zero or below is cancelled before dodge is rolled, so
            // it never counts as an evasion.
            if (event.amount <= 0f) {
                event.isCanceled = true
                return
            }
            // Dodge is rolled only when nothing above set ignoreDodge and the victim has
            // capability data; an evasion cancels and zeroes the hit.
            val evaded = !ignoreDodge && data != null && MorpgClassCombat.tryDodge(victim, data, source, special)
            if (evaded) {
                event.isCanceled = true
                event.amount = 0f
                return
            }
        }
        // Sources accepted by isAttackModifierSource run the full outgoing pipeline through an
        // AttackContext. Other player-caused hits on non-allies fall into the else branch, which
        // only adds genericOutgoingBonus.
        if (playerAttacker != null && playerAttacker !== victim && MorpgDamage.isAttackModifierSource(source, special)) {
            if (victim != null && (victim !is Player || !MorpgPartyManager.sameParty(playerAttacker, victim))) {
                val ctx = MorpgCombat.AttackContext(event.amount)
                event.amount = MorpgCombat.applyOutgoing(playerAttacker, victim, ctx, source)
                // When the context asks for magic conversion, this event is cancelled and the same
                // amount is dealt again through m_6469_ with a "breth_burn" magic source. The id
                // check stops that second hit from converting again when it re-enters this
                // listener. f_19802_ is zeroed only for the call and is restored in finally, even
                // if the nested damage throws.
                if (ctx.convertToMagic && event.amount > 0f && !event.isCanceled && MorpgDamage.id(source) != "breth_burn") {
                    // Re-deal the converted hit as magic, bypassing the invulnerability window.
                    val magicAmt = event.amount
                    val prevInvul = victim.f_19802_
                    victim.f_19802_ = 0
                    try {
                        victim.m_6469_(MorpgDamage.magic(victim.m_9236_(), "breth_burn", playerAttacker), magicAmt)
                    } finally {
                        victim.f_19802_ = prevInvul
                    }
                    // This event returns cancelled here, so hammer splash is triggered directly
                    // with the converted amount, and LAST_CRIT is cleared so the nested hit leaves
                    // no crit flag behind.
                    MorpgCombat.LAST_CRIT.set(false)
                    MorpgWeaponCombat.tryHammerSplash(playerAttacker, victim, magicAmt)
                    event.amount = 0f
                    event.isCanceled = true
                    return
                }
            }
        } else if (playerAttacker != null && playerAttacker !== victim &&
            (victim !is Player || !MorpgPartyManager.sameParty(playerAttacker, victim))) {
            val sid = MorpgDamage.id(source)
            // Splash and poison-cloud ids are excluded, so those follow-up hits get no generic
            // bonus; a bonus is added only when it is above zero.
            if (sid != "war_hammer_splash" && sid != "alchemist_poison_cloud") {
                MorpgCapabilities.get(playerAttacker)?.let {
                    val bonus = MorpgClassCombat.genericOutgoingBonus(playerAttacker, it)
                    if (bonus > 0f) event.amount += bonus
                }
            }
        }
        // Player victims with data pass through class incoming modifiers, then the ability lookup,
        // then armour item modifiers, each taking the previous result. A player hit that ends at
        // zero or below is cancelled. Non-player victims get only armour item modifiers, called
        // with null data.
        if (victim is Player) {
            MorpgCapabilities.get(victim)?.let { data ->
                event.amount = MorpgClassCombat.applyIncoming(victim, source, event.amount, ignoreDodge, false)
                event.amount = MorpgAbilityLookup.modifyIncoming(victim, source, event.amount.toDouble()).toFloat()
                event.amount = MorpgClassCombat.applyArmorItemModifiers(victim, data, source, attacker, special, event.amount)
            }
            if (event.amount <= 0f) event.isCanceled = true
        } else if (victim != null) {
            event.amount = MorpgClassCombat.applyArmorItemModifiers(victim, null, source, attacker, special, event.amount)
        }
        // Only hits that survive every stage above are recorded for assists. The attacker is
        // looked up again through MorpgDamage.playerAttacker rather than reusing playerAttacker.
        if (!event.isCanceled && event.amount > 0f && victim is Player) {
            val pvpAttacker = MorpgDamage.playerAttacker(source)
            if (pvpAttacker != null && pvpAttacker !== victim &&
                !MorpgPartyManager.sameParty(pvpAttacker, victim)
            ) {
                recordPvpHit(victim, pvpAttacker)
            }
        }
        // Clears MorpgCombat.LAST_CRIT for any hit that ended cancelled or at zero, so no crit is
        // reported for a hit that did nothing.
        if (event.isCanceled || event.amount <= 0f) MorpgCombat.LAST_CRIT.set(false)
    }

    /**
     * Final hurt stage at LOWEST priority. It applies the illusionist soul multiplier and iron
     * crit resist to what is left, then removes the victim player's running recovery.
     */
    @SubscribeEvent
    @JvmStatic
    fun onLivingHurtLowest(event: LivingHurtEvent) {
        if (event.getEntity().m_9236_().f_46443_ || event.isCanceled || event.amount <= 0f) return
        val direct = event.getSource().m_7639_()
        // The multiplier is keyed by the owner's UUID. An IllusionEntity hit uses its ownerUuid
        // and a player hit uses the player's m_20148_(), so an owner and their illusions share one
        // multiplier. Other sources skip it. Only values above 1 apply, so 1.5 turns 8 into 12.
        val ownerUuid = when (direct) {
            is IllusionEntity -> direct.ownerUuid
            is Player -> direct.m_20148_()
            else -> null
        }
        if (ownerUuid != null) {
            val mult = MorpgIllusionist.soulMultiplier(ownerUuid, event.getEntity())
            if (mult > 1f) event.amount *= mult
        }
        // Iron crit resist runs for every victim, not only players, and only after the soul
        // multiplier.
        MorpgArmor.applyIronCritResist(event)
        val player = event.getEntity() as? Player ?: return
        // Taking damage interrupts any running recovery.
        MorpgCapabilities.get(player)?.let { it.recoveries()?.remove(player.m_20148_()) }
    }

    /**
     * Earliest damage hook; cancelling here stops the hurt and damage listeners for this hit.
     * Stunned attackers deal nothing, Breth-class players ignore the four fire-type sources, magic
     * hits on players take a snapshot that onLivingDamage restores, and a Paladin absorb cancels
     * the hit. Only when no absorb happens does the shield-block hook run.
     */
    @SubscribeEvent
    @JvmStatic
    fun onLivingAttack(event: LivingAttackEvent) {
        val victim = event.getEntity()
        if (victim.m_9236_().f_46443_) return
        val attacker = MorpgDamage.livingAttacker(event.getSource())
        if (attacker != null && MorpgStun.isStunned(attacker)) {
            event.isCanceled = true
            return
        }
        if (victim is Player) {
            MorpgCapabilities.get(victim)?.let { d ->
                if ("breth".equals(d.classId, ignoreCase = true) && isFireOrLava(event.getSource())) {
                    event.isCanceled = true
                    return
                }
            }
        }
        if (victim is Player && MorpgArmor.isMagic(event.getSource())) {
            MorpgArmor.captureMagicSnapshot(victim)
        }
        if (victim !is Player) return
        if (PaladinAbility.tryAbsorb(victim, event.getSource(), event.getAmount())) {
            event.isCanceled = true
            return
        }
        PaladinAbility.onShieldBlock(victim, event.getSource(), event.getAmount())
    }

    /**
     * True if the source matches any of the four listed DamageTypes keys; only the Breth immunity
     * check uses it.
     */
    private fun isFireOrLava(source: DamageSource): Boolean =
        source.m_276093_(DamageTypes.f_268631_) ||
            source.m_276093_(DamageTypes.f_268468_) ||
            source.m_276093_(DamageTypes.f_268546_) ||
            source.m_276093_(DamageTypes.f_268434_)

    /**
     * HIGH damage stage. It restores the magic snapshot and tries Fury's true-damage proc for
     * every target. Paladin talents then apply only when the source's m_7639_() is a different,
     * non-party player of class paladin whose passives are not suppressed.
     */
    @SubscribeEvent
    @JvmStatic
    fun onLivingDamage(event: LivingDamageEvent) {
        val target = event.getEntity()
        if (target.m_9236_().f_46443_) return
        if (target is Player && MorpgArmor.isMagic(event.getSource())) MorpgArmor.restoreMagicSnapshot(target)
        if (event.amount > 0f && !event.isCanceled) MorpgClassCombat.tryFuryTrueProc(event.getSource(), target, event.amount)
        val attacker = event.getSource().m_7639_() as? Player ?: return
        if (attacker === target || attacker.m_9236_().f_46443_) return
        if (target is Player && MorpgPartyManager.sameParty(attacker, target)) return
        val data = MorpgCapabilities.get(attacker) ?: return
        if (!"paladin".equals(data.classId, ignoreCase = true)) return
        if (MorpgSoulSceptre.isPassiveSuppressed(attacker)) return

        // Judgement adds 15 damage and heals the paladin by 15 when the target is under 40% of
        // m_21233_(). Example: with a max of 50 the threshold is 20, so a target at 18 triggers
        // it.
        var amount = event.amount.coerceAtLeast(0f)
        if (MorpgClassFx.talent(data, "paladin_judgement") && target.m_21223_() < target.m_21233_() * 0.4f) {
            amount += 15f
            MorpgHealing.classHeal(attacker, attacker, 15f)
        }

        // postHp is estimated from the amount, which may already include the Judgement bonus. Aura
        // of life fires only when the target would survive with under 15% of m_21233_(). Example:
        // max 100, current 20 and amount 8 give postHp 12, which is under 15. The amount then
        // rises to 21, and the paladin and every party player from the radius-6.0 m_45976_ query
        // each get 30 through classHeal.
        val postHp = (target.m_21223_() - amount).coerceAtLeast(0f)
        if (MorpgClassFx.talent(data, "paladin_aura_life") &&
            postHp > 0f &&
            postHp < target.m_21233_() * 0.15f
        ) {
            // Finish off the target and heal the paladin and nearby party members.
            amount = Math.max(amount, target.m_21223_() + 1f)
            val heal = target.m_21233_() * 0.30f
            MorpgHealing.classHeal(attacker, attacker, heal)
            attacker.m_9236_().m_45976_(
                Player::class.java,
                attacker.m_20191_().m_82400_(6.0)
            ).filter { it !== attacker && MorpgPartyManager.sameParty(attacker, it) }
                .forEach { MorpgHealing.classHeal(attacker, it, heal) }
        }

        event.amount = amount
    }

    /**
     * Last look at the final damage, for achievement tracking only; cancelled or non-positive
     * events are ignored.
     */
    @SubscribeEvent
    @JvmStatic
    fun onLivingDamageLowest(event: LivingDamageEvent) {
        val target = event.getEntity()
        if (target.m_9236_().f_46443_ || event.isCanceled || event.amount <= 0f) return
        MorpgAchievements.onLivingDamage(event.getSource(), target, event.amount)
        if (target is Player) MorpgAchievements.onPlayerDamagedLowHealth(target)
    }

    /**
     * Splits total into orbs, each sized by ExperienceOrb.m_20782_ of what remains, and places
     * them around the boss with outward velocity, then adds a particle burst and a sound. total is
     * capped at Int.MAX_VALUE before conversion, so a huge Long cannot wrap into a negative Int.
     */
    private fun scatterBossExp(level: ServerLevel, boss: LivingEntity, total: Long) {
        var remaining = total.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val rnd = boss.m_217043_()
        var guard = 0
        // Guard caps the number of orbs spawned for very large rewards.
        while (remaining > 0 && guard++ < 512) {
            // The loop ends when remaining reaches zero or after 512 orbs, whichever comes first;
            // any value still left after the 512th orb is not spawned.
            val part = ExperienceOrb.m_20782_(remaining)
            remaining -= part
            // An offset is (r − 0.5) × 2.6, so r of 0.9 places the orb 1.04 blocks out. Horizontal
            // speed is 0.35 times that offset, so each orb moves away from the boss in the
            // direction it was placed, with an upward speed of 0.35 plus up to 0.3 more.
            val ox = (rnd.m_188500_() - 0.5) * 2.6
            val oz = (rnd.m_188500_() - 0.5) * 2.6
            val oy = 0.4 + rnd.m_188500_() * 1.2
            val orb = ExperienceOrb(
                level,
                boss.m_20185_() + ox,
                boss.m_20186_() + oy,
                boss.m_20189_() + oz,
                part,
            )
            val vx = ox * 0.35
            val vz = oz * 0.35
            val vy = 0.35 + rnd.m_188500_() * 0.3
            orb.m_20256_(Vec3(vx, vy, vz))
            orb.f_19812_ = true
            level.m_7967_(orb)
        }
        level.m_8767_(
            ParticleTypes.f_123809_,
            boss.m_20185_(),
            boss.m_20186_() + 1.2,
            boss.m_20189_(),
            80,
            1.6,
            0.9,
            1.6,
            0.35,
        )
        level.m_5594_(null, boss.m_20183_(), SoundEvents.f_11891_, SoundSource.HOSTILE, 0.35f, 1.7f)
    }

    /**
     * Runs for every living death. It handles possessed-monster kill names, killer rewards and
     * class kill procs, then the victim player's exp penalty, PvP payouts and cleanup, and finally
     * illusion bookkeeping.
     */
    fun onLivingDeath(event: LivingDeathEvent) {
        val victim = event.getEntity()
        if (victim is Player && !victim.m_9236_().f_46443_) {
            val src = event.getSource().m_7639_()
            if (src is Monster && MorpgPossessed.isPossessed(src)) {
                MorpgPossessed.applyKillChatName(src)
            }
        }

        // When the source carries no player attacker, the victim's m_21188_() is used instead, so
        // a kill can still credit a player.
        var attacker = MorpgDamage.playerAttacker(event.getSource())
        if (attacker == null) {
            attacker = victim.m_21188_() as? Player
        }
        if (attacker != null && !attacker.m_9236_().f_46443_) {
            MorpgCapabilities.get(attacker)?.let { data ->
                MorpgNeuroLog.kill(attacker, data, victim)
                MorpgAchievements.onKill(attacker, data, victim, event.getSource())
                // Kill exp is half of m_21233_(), rounded with Math.rint (ties go to even) and at
                // least 1. Max 25 gives rint(12.5) = 12, and max 1 gives 1. Players and possessed
                // mobs give none. A FadedKnightEntity drops the value as orbs through
                // scatterBossExp instead of crediting the killer directly.
                if (victim !is Player && victim is Mob && !MorpgPossessed.isPossessed(victim)) {
                    val base = Math.rint(victim.m_21233_() * 0.5).toLong().coerceAtLeast(1L)
                    val level = victim.m_9236_() as? ServerLevel
                    if (victim is FadedKnightEntity && level != null) {
                        scatterBossExp(level, victim, base)
                    } else {
                        MorpgExp.add(attacker, base)
                    }
                }
                val cls = data.classId
                if ("butcher".equals(cls, ignoreCase = true)) {
                    // Butcher grip heals a share of the attacker's missing health: 20% on player
                    // kills, 10% otherwise. Missing 10 on a mob kill heals 1.
                    if (!MorpgSoulSceptre.isPassiveSuppressed(attacker) && MorpgClassFx.talent(data, "butcher_grip")) {
                        val lost = attacker.m_21233_() - attacker.m_21223_()
                        val fraction = if (victim is Player) 0.2f else 0.1f
                        if (lost > 0f) attacker.m_5634_(lost * fraction)
                    }
                }
                if ("duelist".equals(cls, ignoreCase = true) && !MorpgSoulSceptre.isPassiveSuppressed(attacker)) {
                    tryDuelistSoloStack(attacker, data, victim)
                }
                MorpgSoulSceptre.handleKill(attacker, data, victim)
                // While artas_form is active and the talent is owned, heals (0.04 + effStr / 5000)
                // of m_21233_() and extends the form's end by 2000 ms. With effStr 100 that is 6%,
                // so 6 on a max of 100.
                if ("artas".equals(cls, ignoreCase = true) &&
                    System.currentTimeMillis() < data.getActiveEnd("artas_form") &&
                    MorpgClassFx.talent(data, "artas_king")
                ) {
                    val heal = attacker.m_21233_() * (0.04f + data.effStr().toFloat() / 5000f)
                    attacker.m_5634_(heal)
                    data.setActiveEnd("artas_form", data.getActiveEnd("artas_form") + 2000L)
                }
                if ("fury".equals(cls, ignoreCase = true) &&
                    MorpgClassFx.talent(data, "fury_taste") &&
                    MorpgClassCombat.isSingleTarget(attacker, victim, MorpgClassCombat.furyGazeRadius(data))
                ) {
                    // The rage cooldown shrinks by (10 + effInt × 0.1) seconds, converted to ms,
                    // so effInt 50 gives 15000 ms. An end of Long.MIN_VALUE is left untouched, and
                    // the result is floored at 0.
                    val reduce = Math.rint((10.0 + data.effInt() * 0.1) * 1000.0).toLong()
                    val cd = data.getCooldownEnd("fury_rage")
                    if (cd != Long.MIN_VALUE) data.setCooldownEnd("fury_rage", (cd - reduce).coerceAtLeast(0L))
                }
                if ("slasher".equals(cls, ignoreCase = true)) {
                    MorpgSlasher.onKill(attacker, data)
                }
            }
        }

        if (victim is Player && !victim.m_9236_().f_46443_) {
            HotbarAbilities.onOwnerDeath(victim)
            val victimData = MorpgCapabilities.get(victim)
            if (victimData != null) {
                MorpgAchievements.onPlayerDeath(victim, victimData, event.getSource())
            }
            if (victimData != null) {
                // The victim loses 20% through applyCurrentExpPenalty. The returned loss drives
                // both the chat message and the PvP payout; a loss of zero pays nobody and just
                // drops the victim's assist record.
                val lost = victimData.applyCurrentExpPenalty(0.20f)
                if (lost > 0L) {
                    victim.m_5661_(
                        Component.m_237110_(
                            "message.dispersion.pvp.exp_lost",
                            lost,
                        ),
                        false,
                    )
                }
                awardPvpDeathRewards(victim, attacker, lost)
                victimData.clearTransientRuntime()
                MorpgClassRuntime.releaseClassCombat(victim)
            }
            // Druid state is reset with an empty class id on every player death, even for players
            // without capability data.
            MorpgDruid.onClassChanged(victim, "")
            MorpgIllusionist.removeOwned(victim)
        }
        // A dead illusion is dropped from the illusionist registry whoever killed it.
        if (victim is IllusionEntity) MorpgIllusionist.forget(victim)
    }

    /**
     * Heal pipeline. Potion-heal rules come first, then HotbarDebuffs heal theft, which cancels
     * the heal for any entity. For players, the healer blessing boost follows, then the Doom
     * scorched-earth block, and finally MorpgCombat.healing scaling.
     */
    @SubscribeEvent
    @JvmStatic
    fun onLivingHeal(event: LivingHealEvent) {
        val entity = event.getEntity()
        if (entity.m_9236_().f_46443_) return
        MorpgCombatRules.applyPotionHeal(event)
        // stealHealing receives the amount and the current time; when it returns true the whole
        // heal is cancelled, for players and mobs alike.
        if (event.amount > 0f && HotbarDebuffs.stealHealing(entity, event.amount, System.currentTimeMillis())) {
            event.amount = 0f
            event.isCanceled = true
            return
        }
        if (entity !is Player) return
        // The blessing multiplies by 1.2 before MorpgCombat.healing sees the value, so a heal of
        // 10 enters that scaling as 12.
        if (event.amount > 0f && hasNearbyHealerBlessing(entity)) event.amount *= 1.20f
        // When enemyZone returns data that has doom_scorched_earth, all healing of this player is
        // cancelled, whatever the blessing added.
        val doom = MorpgDoom.enemyZone(entity, false)
        if (doom != null && MorpgClassFx.talent(doom, "doom_scorched_earth")) {
            event.isCanceled = true
            event.amount = 0f
            return
        }
        event.amount = MorpgCombat.healing(entity, event.amount.toDouble()).toFloat()
    }

    // Victims of the listed damage ids skip the knockback of that hit.
    private val noKnockbackVictims = Collections.newSetFromMap(WeakHashMap<LivingEntity, Boolean>())

    /**
     * Damage ids, matched exactly against MorpgDamage.id of the hurt source.
     */
    private val NO_KNOCKBACK = setOf(
        "fury_reflect", "undying_heal", "titan_stomp", "titan_wave", "butcher_zone",
    )

    /**
     * Marks the victim during hurt so that its next knockback event can zero the push; only hits
     * with a positive amount mark. Because the set holds its entries weakly, an entity that is no
     * longer referenced elsewhere drops out without an explicit removal.
     */
    @SubscribeEvent
    @JvmStatic
    fun onNoKnockbackMark(event: LivingHurtEvent) {
        if (event.amount <= 0f) return
        if (MorpgDamage.id(event.getSource()) in NO_KNOCKBACK) {
            noKnockbackVictims.add(event.getEntity())
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onLivingKnockback(event: LivingKnockBackEvent) {
        val entity = event.getEntity()
        // remove both tests and consumes the mark, so one marked hit zeroes exactly one knockback.
        // Unmarked players get scaled knockback, and unmarked non-players keep the event's
        // strength.
        if (noKnockbackVictims.remove(entity)) {
            event.strength = 0f
            return
        }
        if (entity !is Player) return
        event.strength = MorpgCombat.scaleKnockbackForce(entity, event.strength.toDouble()).toFloat()
    }

    /**
     * Stops the four listed custom mobs from mounting a Boat; every other rider and every other
     * mount is allowed.
     */
    @SubscribeEvent
    @JvmStatic
    fun onEntityMount(event: EntityMountEvent) {
        if (event.getEntityBeingMounted() !is Boat) return
        val mounting = event.getEntityMounting()
        if (mounting is FadedKnightEntity ||
            mounting is InfectedBearEntity ||
            mounting is CrystalGolemEntity ||
            mounting is DirewolfEntity
        ) {
            event.isCanceled = true
        }
    }

    /**
     * A druid bond thread cannot be tossed, whether it is recognised by item class or by
     * isDruidBondThread on the stack.
     */
    @SubscribeEvent
    @JvmStatic
    fun onItemToss(event: ItemTossEvent) {
        val stack = event.getEntity().m_32055_()
        val item = stack.m_41720_()
        if (item is DruidBondThreadItem || MorpgPlayerProgress.isDruidBondThread(stack)) {
            event.isCanceled = true
        }
    }

    /**
     * Boosts positive experience gains. It adds MorpgExp.externalBonus, then 5% for the
     * beta_tester title, then the potion multiplier, rounding each step with rint and flooring it
     * at 1. Example with external 2, the title and potion 0.5: 10 becomes 12, then rint(12.6) =
     * 13, then rint(19.5) = 20. The result both replaces the event amount and goes to
     * MorpgExp.addRaw, and the player is then synced.
     */
    @SubscribeEvent
    @JvmStatic
    fun onXpChange(event: PlayerXpEvent.XpChange) {
        val player = event.getEntity()
        if (player.m_9236_().f_46443_ || event.amount <= 0) return
        MorpgCapabilities.get(player)?.let { data ->
            var bonus = event.amount + MorpgExp.externalBonus(player).toInt()
            if (data.hasTitle("beta_tester")) {
                bonus = Math.rint((bonus * 1.05f).toDouble()).toFloat().toInt().coerceAtLeast(1)
            }
            val potion = data.bonusExpMultiplier()
            if (potion > 0f) {
                bonus = Math.rint((bonus * (1f + potion)).toDouble()).toFloat().toInt().coerceAtLeast(1)
            }
            event.amount = bonus
            if (bonus > 0) MorpgExp.addRaw(player, bonus.toLong())
            if (player is ServerPlayer) MorpgNetworking.syncPlayer(player)
        }
    }

    /**
     * Advancements are synced for any entity. The rest needs a ServerPlayer with capability data:
     * it refreshes the nameplate, gives the tutorial book through giveTutorialBookOnce, resyncs
     * the Titan and Druid hitboxes, and sends a player sync last.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPlayerLogin(event: net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent) {
        MorpgAchievements.syncAdvancements(event.getEntity())
        val player = event.getEntity() as? ServerPlayer ?: return
        MorpgCapabilities.get(player)?.let { data ->
            MorpgNameplates.update(player, data, true)
            MorpgPlayerProgress.giveTutorialBookOnce(player, data)
            MorpgTitan.resyncHitbox(player)
            MorpgDruid.resyncHitbox(player)
            MorpgNetworking.syncPlayer(player)
        }
    }

    /**
     * Removes every per-player runtime trace. Druid state is reset through an empty class id,
     * class combat is released before the runtime record for the UUID is forgotten, mob debuffs
     * are stripped and inspect data is cleared. There is no data check, so players without
     * capability data are cleaned up too.
     */
    fun onPlayerLogout(event: net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent) {
        MorpgAchievements.onLogout(event.getEntity())
        MorpgNameplates.clear(event.getEntity())
        MorpgIllusionist.onLogout(event.getEntity())
        MorpgTitan.onLogout(event.getEntity())
        MorpgDruid.onClassChanged(event.getEntity(), "")
        DuelistAbility.clearDash(event.getEntity())
        MorpgClassRuntime.releaseClassCombat(event.getEntity())
        MorpgClassRuntime.forget(event.getEntity().m_20148_())
        MorpgAttributeSystem.stripMobDebuffs(event.getEntity())
        MorpgClientInspect.clear(event.getEntity().m_20148_())
    }

    /**
     * The illusionist logic may veto an effect by its m_19486_() value; a true return denies the
     * effect, otherwise the result is left unchanged.
     */
    fun onPotionApplicable(event: net.minecraftforge.event.entity.living.MobEffectEvent.Applicable) {
        val effect = event.effectInstance ?: return
        if (MorpgIllusionist.onPotionApplicable(event.getEntity(), effect.m_19544_().m_19486_())) {
            event.result = Event.Result.DENY
        }
    }

    /**
     * The same refresh as on login, minus the tutorial book and the network sync, and only for
     * players with data.
     */
    fun onPlayerRespawn(event: net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent) {
        val player = event.getEntity()
        val data = MorpgCapabilities.get(player) ?: return
        MorpgAchievements.onPlayerRespawn(player, data)
        MorpgNameplates.update(player, data, true)
        MorpgTitan.resyncHitbox(player)
        MorpgDruid.resyncHitbox(player)
    }

    fun onItemPickup(event: net.minecraftforge.event.entity.player.PlayerEvent.ItemPickupEvent) {
        val player = event.getEntity()
        if (player.m_9236_().f_46443_) return
        MorpgAchievements.onItemPickedUp(player, event.stack)
    }

    /**
     * Only traders whose persistent data has the mmorpg_trader flag set count toward trade
     * achievements.
     */
    fun onTradeWithVillager(event: net.minecraftforge.event.entity.player.TradeWithVillagerEvent) {
        val player = event.getEntity()
        if (player.m_9236_().f_46443_) return
        val trader = event.abstractVillager
        if (!trader.persistentData.m_128471_("mmorpg_trader")) return
        MorpgAchievements.onTradeCompleted(player)
    }

    // Spawn points may always be set, even if another handler cancelled it.
    fun onSetSpawn(event: net.minecraftforge.event.entity.player.PlayerSetSpawnEvent) {
        // Clears a cancel set by any listener that ran earlier; a listener that runs later can
        // still cancel.
        if (event.isCanceled) event.isCanceled = false
    }

    /**
     * Right-clicking any BedBlock calls m_9158_ with the dimension from m_46472_(), the clicked
     * position and m_146908_(), then sends the "message.dispersion.spawn.set" text. The event is
     * not cancelled, so the rest of the click handling still runs.
     */
    fun onBedUse(event: net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock) {
        val player = event.getEntity() as? ServerPlayer ?: return
        if (player.m_9236_().f_46443_) return
        val pos = event.pos
        val state = player.m_9236_().m_8055_(pos)
        if (state.m_60734_() !is BedBlock) return
        player.m_9158_(player.m_9236_().m_46472_(), pos, player.m_146908_(), true, true)
        player.m_5661_(Component.m_237115_("message.dispersion.spawn.set"), true)
    }

    /**
     * Fear is ticked for every living entity, players and mobs alike, whose level has f_46443_
     * false.
     */
    fun onLivingTick(event: net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent) {
        if (event.getEntity().m_9236_().f_46443_) return
        HotbarAbilities.tickFear(event.getEntity())
    }

    /**
     * When a watcher starts tracking a player with data, the tracked player's nameplate is
     * refreshed. Titan and Druid state go only to that watcher, and only if the watcher is a
     * ServerPlayer.
     */
    fun onStartTracking(event: PlayerEvent.StartTracking) {
        val tracked = event.target as? Player ?: return
        if (tracked.m_9236_().f_46443_) return
        val data = MorpgCapabilities.get(tracked) ?: return
        MorpgNameplates.update(tracked, data, true)
        val watcher = event.getEntity() as? ServerPlayer ?: return
        MorpgTitan.syncTo(watcher, tracked)
        MorpgDruid.syncTo(watcher, tracked)
    }

    /**
     * Mob debuffs are stripped on every dimension change; the nameplate and hitbox resync need
     * capability data.
     */
    fun onChangedDimension(event: net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent) {
        val player = event.getEntity()
        MorpgAttributeSystem.stripMobDebuffs(player)
        MorpgCapabilities.get(player)?.let { data ->
            MorpgNameplates.update(player, data, true)
            MorpgTitan.resyncHitbox(player)
            MorpgDruid.resyncHitbox(player)
        }
    }

    fun onNameFormat(event: net.minecraftforge.event.entity.player.PlayerEvent.NameFormat) {
        MorpgNameplates.onNameFormat(event)
    }

    fun onTabListName(event: net.minecraftforge.event.entity.player.PlayerEvent.TabListNameFormat) {
        MorpgNameplates.onTabList(event)
    }

    fun onContainerClose(event: PlayerContainerEvent.Close) {
        MorpgPlayerProgress.restoreDruidThread(event.getEntity(), event.getContainer())
    }

    /**
     * Every loot table load is passed to MorpgPlayerProgress.injectRetrainLoot.
     */
    fun onLootTableLoad(event: LootTableLoadEvent) {
        MorpgPlayerProgress.injectRetrainLoot(event)
    }

    /**
     * Mining rewards. Farming exp is granted first, whatever else happens. Ore exp follows unless
     * the block was player-placed, the m_21205_() item carries Enchantments.f_44985_ at any level,
     * or oreExp returns nothing. Ore exp is then scaled by the ChaosEggBlockEntity multiplier for
     * that position.
     */
    @SubscribeEvent
    @JvmStatic
    fun onBlockBreak(event: BlockEvent.BreakEvent) {
        val player = event.getPlayer()
        if (player.m_9236_().f_46443_) return
        (player.m_9236_() as? ServerLevel)?.let { level ->
            giveFarmingExp(event, player as? ServerPlayer, level)
        }
        val blockId = BuiltInRegistries.f_256975_.m_7981_(event.state.m_60734_()).toString()
        val level = player.m_9236_() as? ServerLevel
        // Ores placed by players give no experience.
        if (level != null &&
            MorpgPlacedOreTracker.isTracked(blockId) &&
            MorpgPlacedOreTracker.get(level).consumeMarker(MorpgPlacedOreTracker.dimensionKey(level), event.pos)
        ) return
        if (EnchantmentHelper.m_44843_(Enchantments.f_44985_, player.m_21205_()) > 0) return
        var exp = MorpgPlacedOreTracker.oreExp(blockId)
        if (exp <= 0) return
        val mul = ChaosEggBlockEntity.oreExperienceMultiplier(player, event.pos)
        // The rounding uses rint and a floor of 1: base 5 with multiplier 1.5 gives rint(7.5) = 8,
        // and a tiny multiplier still gives 1.
        exp = Math.rint((exp * mul).toDouble()).toFloat().toInt().coerceAtLeast(1)
        if (MorpgCapabilities.get(player) != null) MorpgExp.add(player, exp.toLong())
        MorpgCapabilities.get(player)?.let { data ->
            if (data.hasTitle("patron") && player.m_217043_().m_188501_() < 0.03f && level != null) {
                val tile = level.m_7702_(event.pos)
                val drops = Block.m_49874_(
                    event.state, level, event.pos, tile, player, player.m_21205_(),
                )
                if (player.m_36298_(event.state)) drops.forEach { if (!it.m_41619_()) Block.m_49840_(level, event.pos, it.m_41777_()) }
                data.addExp(exp.toLong())
            }
        }
    }

    /**
     * Each placement first clears any old marker at the position, then marks it again only for
     * tracked block ids, so replacing a placed ore with another block leaves no stale marker.
     */
    @SubscribeEvent
    @JvmStatic
    fun onBlockPlace(event: BlockEvent.EntityPlaceEvent) {
        val level = event.level as? ServerLevel ?: return
        val blockId = BuiltInRegistries.f_256975_.m_7981_(event.placedBlock.m_60734_()).toString()
        val tracker = MorpgPlacedOreTracker.get(level)
        val dim = MorpgPlacedOreTracker.dimensionKey(level)
        tracker.clearMarker(dim, event.pos)
        if (MorpgPlacedOreTracker.isTracked(blockId)) tracker.markPlaced(dim, event.pos)
    }

    /**
     * Exp per matching crop item counted in the computed drops.
     */
    private const val FARM_XP_PER_ITEM = 10L

    /**
     * Only the four listed Blocks qualify, and only when the crop reports its maximum age. Drops
     * are computed from loot params built with the position, the m_21205_() item and the player.
     * The counts of the four listed Items among them are summed, and count × 10 goes to
     * MorpgExp.addRaw, so 3 matching items give 30. These drops are computed only for counting and
     * are not spawned here.
     */
    private fun giveFarmingExp(
        event: BlockEvent.BreakEvent,
        player: ServerPlayer?,
        level: ServerLevel,
    ) {
        if (player == null) return
        val state = event.state
        val block = state.m_60734_()
        if (block != Blocks.f_50249_ &&
            block != Blocks.f_50250_ &&
            block != Blocks.f_50092_ &&
            block != Blocks.f_50444_
        ) return
        // Each crop reports its own maximum age, since beetroot uses a shorter age property.
        val crop = block as? CropBlock ?: return
        if (!crop.m_52307_(state)) return
        val lootParams = LootParams.Builder(level)
            .m_287286_(
                LootContextParams.f_81460_,
                Vec3.m_82512_(event.pos),
            )
            .m_287286_(
                LootContextParams.f_81463_,
                player.m_21205_(),
            )
            .m_287289_(
                LootContextParams.f_81455_,
                player,
            )
        val drops = state.m_287290_(lootParams)
        val cropDrops = drops.filter {
            val item = it.m_41720_()
            item == Items.f_42619_ ||
            item == Items.f_42620_ ||
            item == Items.f_42405_ ||
            item == Items.f_42732_
        }
        val count = cropDrops.sumOf { it.m_41613_() }
        if (count <= 0) return
        MorpgExp.addRaw(player, count * FARM_XP_PER_ITEM)
    }

    /**
     * Every craft is reported to achievements. Crafting the CHAOS_EGG item also hands back one
     * Items.f_42104_ stack; if m_36356_ returns false for it, m_36176_ is called with it instead.
     */
    @SubscribeEvent
    @JvmStatic
    fun onItemCrafted(event: PlayerEvent.ItemCraftedEvent) {
        val player = event.getEntity()
        if (player.m_9236_().f_46443_) return
        MorpgAchievements.onCraft(player, event.getCrafting())
        if (event.getCrafting().m_41720_() != ModItems.CHAOS_EGG.get()) return
        val egg = ItemStack(Items.f_42104_)
        if (!player.m_36356_(egg)) player.m_36176_(egg, false)
    }

    /**
     * Stops a mob from targeting a player whose assassin stealth is active: the event is
     * cancelled, the new target is set to null, and Mob entities are also passed to
     * suppressTarget.
     */
    fun onLivingChangeTarget(event: net.minecraftforge.event.entity.living.LivingChangeTargetEvent) {
        val target = event.newTarget as? Player ?: return
        if (target.m_9236_().f_46443_) return
        if (!AssasinAbility.isStealthActive(target, MorpgCapabilities.get(target))) return
        event.isCanceled = true
        event.newTarget = null
        val mob = event.getEntity() as? Mob ?: return
        AssasinAbility.suppressTarget(mob)
    }

    /**
     * Drop bonuses apply only when the source entity is a player. The war_master title can add an
     * Items.f_42679_ stack to a WitherSkeleton's drops, and then each looting level may grow every
     * drop, including one just added.
     */
    @SubscribeEvent
    @JvmStatic
    fun onLivingDrops(event: LivingDropsEvent) {
        val player = event.getSource().m_7639_() as? Player ?: return
        if (player.m_9236_().f_46443_) return
        MorpgCapabilities.get(player)?.let { data ->
            if (data.hasTitle("war_master") && event.getEntity() is WitherSkeleton) {
                val hasSkull = event.getDrops().any {
                    it.m_32055_().m_41720_() == Items.f_42679_
                }
                // The extra item is rolled only when none is already among the drops, with
                // m_188501_() under 0.03.
                if (!hasSkull && player.m_217043_().m_188501_() < 0.03f) {
                    event.getDrops().add(
                        ItemEntity(
                            player.m_9236_(),
                            event.getEntity().m_20185_(),
                            event.getEntity().m_20186_(),
                            event.getEntity().m_20189_(),
                            ItemStack(Items.f_42679_),
                        ),
                    )
                }
            }
        }
        val looting = EnchantmentHelper.m_44930_(player)
        if (looting <= 0) return
        // Each looting level gives every drop a chance of one extra item.
        event.getDrops().forEach { entity ->
            val stack = entity.m_32055_()
            if (stack.m_41619_()) return@forEach
            var extra = 0
            // Each looting level rolls independently against 0.15, and the number of successes
            // goes to m_41769_, so looting 3 adds between 0 and 3. Empty stacks are skipped.
            repeat(looting) {
                if (player.m_217043_().m_188501_() < 0.15f) extra++
            }
            if (extra > 0) stack.m_41769_(extra)
        }
    }

    /**
     * True when the healed player, or any party member returned by the radius-5.0 m_45976_ query,
     * is a healer with healer_bless whose passives are not suppressed. This means a healer also
     * blesses heals they receive themselves.
     */
    private fun hasNearbyHealerBlessing(healed: Player): Boolean {
        return healed.m_9236_().m_45976_(Player::class.java, healed.m_20191_().m_82400_(5.0)).filter {
            it === healed || MorpgPartyManager.sameParty(it, healed)
        }.any { ally ->
            val data = MorpgCapabilities.get(ally) ?: return@any false
            "healer".equals(data.classId, true) &&
                MorpgClassFx.talent(data, "healer_bless") &&
                !MorpgSoulSceptre.isPassiveSuppressed(ally)
        }
    }

    /**
     * A recorded hit older than this when the victim dies earns no assist.
     */
    private const val PVP_ASSIST_WINDOW_MS = 15_000L

    // Victim id -> (attacker id -> time of the last hit).
    private val recentPvp = ConcurrentHashMap<UUID, ConcurrentHashMap<UUID, Long>>()

    /**
     * Keeps only the latest hit time per attacker for each victim; a victim's entries are removed
     * when their death is processed.
     */
    private fun recordPvpHit(victim: Player, attacker: Player) {
        if (victim === attacker) return
        recentPvp.computeIfAbsent(victim.m_20148_()) { ConcurrentHashMap() }[attacker.m_20148_()] = System.currentTimeMillis()
    }

    /**
     * The killer gains exactly the exp the victim lost. Every other recorded attacker whose last
     * hit falls within 15 s and who resolves through m_11259_ gets 20% of it, at least 1. Example:
     * a loss of 37 pays the killer 37 and each assist rint(7.4) = 7. The victim's record is
     * removed on both paths.
     */
    private fun awardPvpDeathRewards(victim: Player, killer: Player?, lostExp: Long) {
        val victimId = victim.m_20148_()
        if (lostExp <= 0L || killer == null || killer === victim) {
            recentPvp.remove(victimId)
            return
        }
        MorpgCapabilities.get(killer)?.addExp(lostExp)
        killer.m_5661_(Component.m_237110_("message.dispersion.pvp.exp_gained", lostExp), false)

        val now = System.currentTimeMillis()
        val assistReward = Math.rint((lostExp * 0.20f).toDouble()).toFloat().toLong().coerceAtLeast(1L)
        val attackers = recentPvp.remove(victimId) ?: return
        val server = victim.m_20194_() ?: return
        for ((attackerId, lastHit) in attackers) {
            // The killer is skipped here so they are not paid a second time as an assist.
            if (attackerId == killer.m_20148_()) continue
            if (now - lastHit > PVP_ASSIST_WINDOW_MS) continue
            val assistant = server.m_6846_().m_11259_(attackerId) ?: continue
            if (assistant === victim) continue
            MorpgCapabilities.get(assistant)?.addExp(assistReward)
            assistant.m_5661_(Component.m_237110_("message.dispersion.pvp.assist_exp", assistReward), false)
        }
    }

    /**
     * Adds solo stacks at most once per wait. It gives 5 for a player kill with no party ally of
     * the victim within 24, 2 for a single-target kill with duelist_vampire, and none otherwise.
     * The total caps at 350 with the talent or 200 without, and only a successful add starts the
     * next wait of 90 s or 120 s.
     */
    private fun tryDuelistSoloStack(
        attacker: Player,
        data: MorpgPlayerData,
        victim: LivingEntity,
    ) {
        val now = System.currentTimeMillis()
        if (now < data.duelistSoloNextAt) return
        val vampire = MorpgClassFx.talent(data, "duelist_vampire")
        // Stacks are counted in tenths.
        val cap = if (vampire) 350 else 200
        val add = when {
            victim is Player -> {
                val allies = attacker.m_9236_().m_45976_(Player::class.java, victim.m_20191_().m_82400_(24.0)).filter {
                    it !== victim && MorpgPartyManager.sameParty(victim, it)
                }
                if (allies.isEmpty()) 5 else 0
            }
            vampire && MorpgClassCombat.isSingleTarget(attacker, victim, 24.0) -> 2
            else -> 0
        }
        if (add <= 0) return
        data.duelistSoloStacks = (data.duelistSoloStacks + add).coerceAtMost(cap)
        data.duelistSoloNextAt = now + if (vampire) 90_000L else 120_000L
    }
}
