/*
 * Adjusts melee combat for the mod's war weapons on the server. Forge events add reach to held
 * scythes, hammers and daggers, change how shields react to scythe and hammer hits, and apply each
 * weapon's on-hit effect during LivingHurtEvent. A shield block and the hurt event for the same
 * hammer swing are linked through shieldHandledAt: onShieldBlock fills it and onHurt consumes it,
 * so a crit that a shield already absorbed does not fully stun the target again. Illusions reuse
 * the weapon logic through heldWeapon, weaponOwner and applyCopiedSpecials, and per-owner state is
 * keyed by the owning player's UUID. The splash helper is the shared area damage for hammers, bats
 * and illusions.
 */
package ru.renvovia.mmorpg.core.combat

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import net.minecraftforge.common.ForgeMod
import net.minecraftforge.event.ItemAttributeModifierEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.living.ShieldBlockEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.entity.IllusionEntity
import ru.renvovia.mmorpg.core.items.ReinforcedShield
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.weapons.WarBatItem
import ru.renvovia.mmorpg.core.items.weapons.WarDaggerItem
import ru.renvovia.mmorpg.core.items.weapons.WarHammerItem
import ru.renvovia.mmorpg.core.items.weapons.WarScytheItem
import ru.renvovia.mmorpg.core.rarity.ItemRaritySystem
import ru.renvovia.mmorpg.core.registry.ModItems

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgWeaponCombat {

    /**
     * Fixed UUIDs give each weapon type's reach modifier the same identity every time onAttributes
     * adds it.
     */
    private val SCYTHE_REACH: UUID = UUID.fromString("7c2a91d0-3e44-4b1a-9c88-1a2b3c4d5e6f")
    private val HAMMER_REACH: UUID = UUID.fromString("8d3b02e1-4f55-4c2b-8d99-2b3c4d5e6f70")
    private val DAGGER_REACH: UUID = UUID.fromString("9e4c13f2-5066-4d3c-7eaa-3c4d5e6f7081")

    /**
     * Counts melee hits per owning player toward the dagger special. Entries are reset to zero on
     * the eighth hit but never removed. Player and illusion hits add to the same count because
     * both are keyed by the owner.
     */
    private val daggerHits = ConcurrentHashMap<UUID, Int>()

    // ===== Щит =====
    private const val SHIELD_BREAK_TICKS = 1 * 20          // 1с по щиту от серпа/молота
    /**
     * 70 ticks. disableShield shortens these tick values by a quarter when the blocker is raising
     * the reinforced shield.
     */
    private const val SHIELD_CRIT_TICKS = 3 * 20 + 10           // 3,5с по молоту при critShield
    /**
     * On a hammer crit, blockedDamage becomes 70% of the original, so the remaining 30% reaches
     * the blocker.
     */
    private const val SHIELD_CRIT_DAMAGE_KEEP = 0.30f      // сквозь щит проходит 30% блокируемого урона
    /**
     * The hammer's rarity stun is cut to 30% when it lands on a shield, e.g. 1000 ms becomes 300
     * ms.
     */
    private const val SHIELD_CRIT_STUN_SCALE = 0.30f
    /**
     * Holds the time in milliseconds of the last hammer crit absorbed by a shield, keyed by
     * attacker. onHurt removes the entry and counts it as the same swing only within 100 ms.
     */
    private val shieldHandledAt = ConcurrentHashMap<UUID, Long>()

    @SubscribeEvent
    @JvmStatic
    fun onShieldBlock(event: ShieldBlockEvent) {
        // Runs only on the server and only for living attackers. Any weapon other than a scythe or
        // hammer leaves the vanilla block untouched, because the else branch returns before the
        // shield is knocked down.
        val blocker = event.entity
        if (blocker.level().isClientSide) return
        val attacker = event.damageSource.entity as? LivingEntity ?: return
        val held = heldWeapon(attacker)
        val weapon = held.item

        when (weapon) {
            is WarScytheItem -> {
                // Полное поглощение + кулдаун щита 1с.
                if (blocker is Player) disableShield(blocker, SHIELD_BREAK_TICKS)
            }

            is WarHammerItem -> {
                // Крит молота — это не обход и не полное поглощение, а тяжёлый
                // блок: щит проходит лишь часть удара и получает увеличенный кулдаун.
                if (attacker is Player && MorpgClassCombat.previewCrit(attacker)) {
                    event.blockedDamage = event.originalBlockedDamage * (1f - SHIELD_CRIT_DAMAGE_KEEP)
                    val stun = (ItemRaritySystem.hammerStunMs(held) * SHIELD_CRIT_STUN_SCALE).toLong()
                    if (stun > 0L) MorpgCombat.applyStun(blocker, stun, bypassControl = false)
                    if (blocker is Player) disableShield(blocker, SHIELD_CRIT_TICKS)
                    // Recorded so that the onHurt call for this same swing sees that the shield
                    // took the crit, and skips the full target stun.
                    shieldHandledAt[attacker.uuid] = System.currentTimeMillis()
                    blocker.stopBlocking()
                    blocker.level().broadcastEntityEvent(blocker, 30.toByte())
                    // The early return skips the shorter SHIELD_BREAK_TICKS cooldown further down,
                    // which leaves the crit cooldown in place.
                    return
                }
                if (blocker is Player) disableShield(blocker, SHIELD_BREAK_TICKS)
            }

            else -> return
        }

        // Ванильный эффект выбивания щита.
        blocker.stopBlocking()
        blocker.level().broadcastEntityEvent(blocker, 30.toByte())
    }

    /** Выбивает щит с кулдауном; для Усиленного щита время кулдауна уменьшается на 25%. */
    private fun disableShield(blocker: Player, ticks: Int) {
        // Only the item in active use counts, so a reinforced shield that is held but not raised
        // gets the vanilla shield cooldown. Example: 20 ticks become 15, and 70 ticks become 52
        // after truncation. The floor of 1 keeps the cooldown from reaching zero.
        val reinforced = ModItems.REINFORCED_SHIELD.get() as Item
        if (blocker.useItem.item === reinforced) {
            val reduced = (ticks * 0.75f).toInt().coerceAtLeast(1)
            blocker.cooldowns.addCooldown(reinforced, reduced)
            ReinforcedShield.markReducedCooldown(blocker, reduced)
        } else {
            blocker.cooldowns.addCooldown(Items.SHIELD, ticks)
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onAttributes(event: ItemAttributeModifierEvent) {
        // Reach is added only for the main hand. These amounts must match attackReach, which
        // repeats them for code that computes reach from a stack.
        if (event.slotType != EquipmentSlot.MAINHAND) return
        val reach = ForgeMod.ENTITY_REACH.get()
        val weapon = event.itemStack.item
        when (weapon) {
            is WarScytheItem -> event.addModifier(
                reach, AttributeModifier(SCYTHE_REACH, "mmorpg_scythe_reach", 0.2, AttributeModifier.Operation.ADDITION),
            )
            is WarHammerItem -> event.addModifier(
                reach, AttributeModifier(HAMMER_REACH, "mmorpg_hammer_reach", 0.5, AttributeModifier.Operation.ADDITION),
            )
            is WarDaggerItem -> event.addModifier(
                reach, AttributeModifier(DAGGER_REACH, "mmorpg_dagger_reach", 0.2, AttributeModifier.Operation.ADDITION),
            )
            else -> Unit
        }
    }

    /**
     * LOWEST priority lets every other hurt handler adjust event.amount first, so the scythe and
     * dagger effects work on the already adjusted amount. Canceled events, zero damage and sources
     * that MorpgDamage.isSpecial reports are ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onHurt(event: LivingHurtEvent) {
        if (event.entity.level().isClientSide || event.isCanceled || event.amount <= 0f) return
        if (MorpgDamage.isSpecial(event.source)) return
        val attacker = event.source.entity as? LivingEntity ?: return
        val target = event.entity as? LivingEntity ?: return
        // weaponOwner resolves an illusion to its player owner. The enemy check uses that owner,
        // so relations are judged from the player's side.
        val owner = weaponOwner(attacker) ?: return
        if (!MorpgClassFx.isEnemy(owner, target)) return

        // Удар иллюзии здесь не обрабатывается.
        if (attacker is IllusionEntity) return

        // Для игрока учитываются только удары ближнего боя.
        if (attacker is Player && !MorpgDamage.isPlayerMelee(event.source)) return

        // On-hit эффекты скипетра души и дебаффов хотбара.
        if (attacker is Player) {
            // The soul sceptre and hotbar debuff hooks run for every qualifying player melee hit,
            // whatever weapon is held.
            ru.renvovia.mmorpg.core.classsystem.MorpgSoulSceptre.onUndyingAttack(
                attacker, target, System.currentTimeMillis(),
            )
            ru.renvovia.mmorpg.core.items.hotbar.HotbarDebuffs.onMeleeHit(attacker, target)
        }

        val held = heldWeapon(attacker)
        when (val weapon = held.item) {
            is WarScytheItem -> {
                event.amount = MorpgClassCombat.armorIgnorePublic(
                    target, event.amount, (weapon.armorIgnore() + ItemRaritySystem.specialBonus(held)).toFloat(),
                )
            }

            is WarHammerItem -> {
                // remove consumes the timestamp. One shield crit can therefore suppress the stun
                // for at most one following hit, and only if that hit comes within 100 ms.
                val shieldBlocked = shieldHandledAt.remove(owner.uuid)?.let {
                    System.currentTimeMillis() - it <= 100L
                } ?: false
                // Example: a crit with a 1200 ms rarity stun stuns the main target for 1200 ms and
                // each splashed enemy for 600 ms. A non-crit hit passes 0 and stuns nobody.
                val stun = if (!shieldBlocked && MorpgClassCombat.wasCrit(owner, target)) ItemRaritySystem.hammerStunMs(held) else 0L
                // Сплэш по врагам за основной целью; оглушение сплэша вдвое короче.
                splash(
                    attacker, owner, target, event.amount,
                    (weapon.splash + ItemRaritySystem.specialBonus(held)).toFloat(),
                    weapon.splashRadius,
                    splashStunMs = stun / 2,
                )
                if (stun > 0L) MorpgCombat.applyStun(target, stun, bypassControl = false)
            }

            is WarDaggerItem -> {
                // applyDaggerSpecial returns the input unchanged except on every eighth hit per
                // owner.
                event.amount = applyDaggerSpecial(owner, target, event.amount, held)
            }

            is WarBatItem -> {
                // Bat splash never stuns. Only the main target is stunned, for the weapon's fixed
                // stunMs, and only on a crit.
                splash(attacker, owner, target, event.amount, (weapon.splash + ItemRaritySystem.specialBonus(held)).toFloat(), weapon.splashRadius)
                if (MorpgClassCombat.wasCrit(owner, target)) {
                    MorpgCombat.applyStun(target, weapon.stunMs, bypassControl = false)
                }
            }

            else -> Unit
        }
    }

    /** Применяет спец-эффект скопированного оружия иллюзии к одному её удару. */
    fun applyCopiedSpecials(
        illusion: IllusionEntity,
        owner: Player,
        target: LivingEntity,
        damage: Float,
    ): Float {
        // Mirrors the onHurt weapon effects for an illusion hit, but the hammer applies no stun
        // here. The caller receives the adjusted damage.
        if (!MorpgClassFx.isEnemy(owner, target)) return damage
        val copied = heldWeapon(illusion)
        return when (val weapon = copied.item) {
            is WarScytheItem -> MorpgClassCombat.armorIgnorePublic(
                target, damage, (weapon.armorIgnore() + ItemRaritySystem.specialBonus(copied)).toFloat(),
            )
            is WarHammerItem -> {
                // Сплэш по врагам за целью, без оглушения.
                splash(illusion, owner, target, damage, (weapon.splash + ItemRaritySystem.specialBonus(copied)).toFloat(), weapon.splashRadius)
                damage
            }
            is WarDaggerItem -> applyDaggerSpecial(owner, target, damage, copied)
            else -> damage
        }
    }

    /** Крит иллюзии: шанс = 0.1% на 1 Agility владельца, множитель 1.5 + 0.015×Agility. */
    fun applyIllusionCrit(owner: Player, damage: Float): Float {
        // Example: 200 effective Agility with no hotbar bonus gives a 20% chance and a multiplier
        // of 1.5 + 3.0 = 4.5. The chance is clamped to 0..1, and a zero chance never crits.
        val data = MorpgCapabilities.get(owner) ?: return damage
        val chance = (data.effAgi() * 0.001 + HotbarAbilities.extraCritChance(owner)).coerceIn(0.0, 1.0)
        if (chance <= 0.0 || owner.random.nextFloat() > chance.toFloat()) return damage
        return damage * (1.5f + data.effAgi().toFloat() * 0.015f)
    }

    /** Интервал ванильной кулдаун-полоски (тики) из скорости атаки предмета. */
    fun attackIntervalTicks(stack: ItemStack): Int {
        // An empty hand gives 20 ticks. Otherwise every main-hand attack-speed modifier amount is
        // added to a base of 4.0, whatever its operation. Then 20 / speed is rounded and clamped
        // to 1..60 ticks. Example: a −2.4 modifier gives speed 1.6, and 12.5 rounds to 13 ticks.
        if (stack.isEmpty) return 20
        var speed = 4.0
        for (modifier in stack.getAttributeModifiers(EquipmentSlot.MAINHAND)[Attributes.ATTACK_SPEED]) {
            speed += modifier.amount
        }
        return (20.0 / speed.coerceAtLeast(0.05)).roundToInt().coerceIn(1, 60)
    }

    /** Дистанция атаки: рука + прирост серпа/молота/кинжала. */
    fun attackReach(stack: ItemStack): Double {
        // Base 2.0 plus the same bonuses that onAttributes adds as ENTITY_REACH modifiers.
        // Changing one without the other makes them disagree.
        var reach = 2.0
        when (stack.item) {
            is WarScytheItem -> reach += 0.2
            is WarHammerItem -> reach += 0.5
            is WarDaggerItem -> reach += 0.2
        }
        return reach.coerceAtLeast(1.0)
    }

    // ===== Внутреннее =====
    fun heldWeapon(entity: LivingEntity): ItemStack = if (entity is IllusionEntity) {
        // An illusion attacks with its copied weapon when it has one, and otherwise with its own
        // main-hand item.
        entity.copiedWeapon.takeIf { !it.isEmpty } ?: entity.mainHandItem
    } else entity.mainHandItem

    private fun weaponOwner(attacker: LivingEntity): Player? = when (attacker) {
        is Player -> attacker
        is IllusionEntity -> attacker.getOwner() as? Player
        else -> null
    }

    private fun applyDaggerSpecial(owner: Player, target: LivingEntity, damage: Float, stack: ItemStack): Float {
        // Example: hits 1 to 7 only increment the counter. The eighth resets it, stuns the target
        // for 400 ms and multiplies damage by 1.6 plus the rarity bonus, so 10 becomes 16. Against
        // a player with two iron pieces that is cut by 20% to 12.8, and at most 80% is ever
        // removed.
        val hits = (daggerHits[owner.uuid] ?: 0) + 1
        if (hits < 8) {
            daggerHits[owner.uuid] = hits
            return damage
        }
        daggerHits[owner.uuid] = 0
        MorpgCombat.applyStun(target, 400L, bypassControl = false)
        var out = damage * (1.6f + ItemRaritySystem.specialBonus(stack))
        if (target is Player) {
            val resist = MorpgArmor.ironPieces(target) * 0.10f
            if (resist > 0f) out *= 1f - resist.coerceAtMost(0.80f)
        }
        return out
    }

    /** Дополнительный вызов splash при нанесении обычного удара молотом. */
    fun tryHammerSplash(attacker: Player, primary: LivingEntity, damage: Float) {
        if (damage <= 0f) return
        // Reads the player's main hand directly instead of using heldWeapon, and splashes without
        // stunning.
        val weapon = attacker.mainHandItem.item as? WarHammerItem ?: return
        val stack = attacker.mainHandItem
        splash(attacker, attacker, primary, damage, (weapon.splash + ItemRaritySystem.specialBonus(stack)).toFloat(), weapon.splashRadius)
    }

    /**
     * Сплэш ближнего боя по врагам позади основной цели: в радиусе radius от точки
     * в 1.5 блоках за целью по направлению удара. Задетые цели оглушаются на splashStunMs.
     */
    private fun splash(
        attacker: LivingEntity,
        owner: Player,
        primary: LivingEntity,
        damage: Float,
        ratio: Float,
        radius: Double,
        splashStunMs: Long = 0L,
    ) {
        // Направление удара: от атакующего к цели, только в горизонтали.
        var away = primary.position().subtract(attacker.position()).let { Vec3(it.x, 0.0, it.z) }
        // When attacker and target share a horizontal position, the direction falls back to +Z so
        // normalize never gets a zero vector.
        if (away.lengthSqr() < 1e-6) away = Vec3(0.0, 0.0, 1.0)
        val dir = away.normalize()
        // Эхо — точка в 1.5 блоках за целью, в направлении удара.
        val echo = primary.position().add(dir.scale(1.5))
        // The box is a cheap prefilter. The squared-distance check narrows it to a sphere around
        // the echo point, and the dot product keeps only enemies on the far side of the main
        // target. Example: with damage 10, ratio 0.4 and radius 2, an enemy 1 block past the echo
        // point takes 4.
        val box = AABB(echo.x - radius, echo.y - radius, echo.z - radius, echo.x + radius, echo.y + radius, echo.z + radius)
        val radiusSq = radius * radius
        for (other in attacker.level().getEntitiesOfClass(LivingEntity::class.java, box)) {
            if (other === primary || !other.isAlive || !MorpgClassFx.isEnemy(owner, other)) continue
            // Только позади цели.
            val diff = other.position().subtract(primary.position())
            if (diff.dot(dir) <= 0.0) continue
            if (other.position().distanceToSqr(echo) > radiusSq) continue
            // Splash damage uses its own MorpgDamage source credited to the owner, even when an
            // illusion made the hit.
            other.hurt(
                MorpgDamage.create(attacker.level(), "war_hammer_splash", owner),
                (damage * ratio).coerceAtLeast(0f),
            )
            if (splashStunMs > 0L) MorpgCombat.applyStun(other, splashStunMs, bypassControl = false)
        }
    }
}
