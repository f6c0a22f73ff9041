/*
 * Defines a tamable, owner-bound mob that copies a player's combat stats and look for a short
 * time, fights that player's enemies and removes itself once it expires or the owner stops
 * qualifying. initialize(owner) snapshots attributes, talents and equipment into fields.
 * normalizeSnapshotAttributes turns those fields into attribute bases after initialize, on every
 * server tick and after loading. Six synced ItemStack entries carry the copied look to clients,
 * and a synced counter drives an 8-tick swing animation there. IllusionMeleeAttackGoal times
 * attacks into m_7327_, which gets damage from MorpgIllusionist and MorpgWeaponCombat and applies
 * effects after a hit.
 */
package ru.renvovia.mmorpg.core.entity

import java.util.UUID

import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.Mth
import net.minecraft.world.InteractionHand
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.AgeableMob
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.ai.attributes.Attribute
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.FloatGoal
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraft.world.level.Level
import net.minecraftforge.common.ForgeHooks

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgIllusionist
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.combat.MorpgWeaponCombat
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.party.MorpgPartyManager

class IllusionEntity : TamableAnimal {
  /**
   * Wall-clock deadline in milliseconds, set to now plus 12000 by initialize. Left at 0, the first
   * server tick removes the entity.
   */
  var expireAt = 0L

  val ownerUuid: UUID?
    get() = this.m_21805_()

  /**
   * Reads the synced OWNER_NAME entry, which starts as an empty string. syncOwnerName and m_7378_
   * write it.
   */
  val ownerName: String
    get() = this.f_19804_.m_135370_(OWNER_NAME)

  /**
   * These defaults match the fallbacks in m_7378_. initialize overwrites the ratio, multiplier,
   * chance and enchant scales from the owner's talents.
   */
  var damageRatio = 0.15f
  var canReproduce = false
  var incomingDamageMultiplier = 4.5f
  var copiesItemModifiers = false
  var copiedAttackDamage = 1f
  var copiedMaxHealth = 20f
  var copiedMovementSpeed = 0.3
  var copiedArmor = 0.0
  var copiedArmorToughness = 0.0
  var copiedKnockbackResistance = 0.0
  var enchantDamageScale = 0.3f
  var enchantEffectScale = 0.5f
  var reproductionChance = 0.10f
  /**
   * Only read in m_6844_: when set on the client side it swaps real equipment for the synced
   * visual stacks.
   */
  var renderingCopiedEquipment = false
  /**
   * The synced mainhand visual. applyBaselineEnchantEffects reads its enchantments even when the
   * real slot is empty.
   */
  val copiedWeapon: ItemStack
    get() = this.f_19804_.m_135370_(DATA_VISUAL_MAINHAND)

  /**
   * clientAttackSequence is the last DATA_ATTACK_SEQUENCE value the client acted on. A tick equal
   * to ATTACK_ANIMATION_DURATION_TICKS means no swing is playing.
   */
  private var clientAttackSequence = 0
  private var clientAttackAnimationTick = ATTACK_ANIMATION_DURATION_TICKS

  constructor(type: EntityType<out IllusionEntity>, level: Level) : super(type, level) {
    this.m_7105_(true)
    this.m_21530_()
    this.f_21364_ = 0
  }

  /**
   * Registers every synced accessor from the companion with its starting value: counter 0, empty
   * name, empty stacks. The other methods read these entries.
   */
  protected override fun m_8097_() {
    super.m_8097_()
    this.f_19804_.m_135372_(DATA_ATTACK_SEQUENCE, 0)
    this.f_19804_.m_135372_(OWNER_NAME, "")
    this.f_19804_.m_135372_(DATA_VISUAL_MAINHAND, ItemStack.f_41583_)
    this.f_19804_.m_135372_(DATA_VISUAL_OFFHAND, ItemStack.f_41583_)
    this.f_19804_.m_135372_(DATA_VISUAL_FEET, ItemStack.f_41583_)
    this.f_19804_.m_135372_(DATA_VISUAL_LEGS, ItemStack.f_41583_)
    this.f_19804_.m_135372_(DATA_VISUAL_CHEST, ItemStack.f_41583_)
    this.f_19804_.m_135372_(DATA_VISUAL_HEAD, ItemStack.f_41583_)
  }

  /**
   * Lower numbers run first. Target goals range over any LivingEntity, and the enemy filtering
   * relies on MorpgIllusionist.isEnemy, which m_6779_, m_7757_, this retaliation goal and m_7327_
   * each apply.
   */
  protected override fun m_8099_() {
    f_21345_.m_25352_(1, FloatGoal(this))
    f_21345_.m_25352_(2, IllusionMeleeAttackGoal(this))
    f_21345_.m_25352_(7, WaterAvoidingRandomStrollGoal(this, 0.9))
    f_21345_.m_25352_(8, LookAtPlayerGoal(this, Player::class.java, 8f))
    f_21346_.m_25352_(0, NearestAttackableTargetGoal(this, LivingEntity::class.java, false, false))
    f_21346_.m_25352_(1, OwnerHurtByTargetGoal(this))
    f_21346_.m_25352_(2, OwnerHurtTargetGoal(this))
    f_21346_.m_25352_(3, object : HurtByTargetGoal(this) {
      // Retaliates only against attackers that count as enemies of the owner.
      override fun m_8036_(): Boolean {
        // With no Player owner or no m_21188_ result, retaliation never starts.
        val owner = this@IllusionEntity.m_269323_() as? Player ?: return false
        val attacker = this@IllusionEntity.m_21188_() ?: return false
        return MorpgIllusionist.isEnemy(owner, attacker) && super.m_8036_()
      }
    })
  }

  /**
   * Order matters. copiesItemModifiers must be set before the extra attributes are copied and the
   * items equipped. Items are equipped before normalizeSnapshotAttributes, which strips their
   * modifiers so owner totals that already include them are not counted twice. Health is set last,
   * against the new maximum.
   */
  fun initialize(owner: Player, canReproduce: Boolean) {
    this.m_21816_(owner.m_20148_())
    this.m_7105_(true)
    this.m_21839_(false)
    this.syncOwnerName(owner)
    // Lifetime is 12 seconds of wall-clock time, not a tick count.
    this.expireAt = System.currentTimeMillis() + 12_000L
    val data = MorpgCapabilities.get(owner)
    // Copies the owner's current attribute value, floored at 0.1. Example: 7.0 stays 7.0, and 0
    // becomes 0.1.
    this.copiedAttackDamage = owner.m_21133_(Attributes.f_22281_).coerceAtLeast(0.1).toFloat()
    this.copiedMaxHealth = owner.m_21233_().coerceAtLeast(1f)
    // Missing capability data makes every talent check false. The illusion then gets ratio 0.25,
    // multiplier 3.5, chance 0.10 and the 0.3/0.5 enchant scales.
    val empowered = data != null && MorpgClassFx.talent(data, "illusionist_empowered_phantoms")
    this.damageRatio = if (empowered) 0.35f else 0.25f
    this.incomingDamageMultiplier = if (empowered) 2.5f else 3.5f
    this.reproductionChance = if (data != null && MorpgClassFx.talent(data, "illusionist_phantom_cascade")) 0.20f else 0.10f
    // Either the caller's flag or the stable-illusions talent enables reproduction.
    this.canReproduce = canReproduce || data != null && MorpgClassFx.talent(data, "illusionist_stable_illusions")
    this.copiesItemModifiers = data != null && MorpgClassFx.talent(data, "illusionist_phantom_wardrobe")
    this.enchantDamageScale = if (this.copiesItemModifiers) 1f else 0.3f
    this.enchantEffectScale = if (this.copiesItemModifiers) 1f else 0.5f
    if (this.copiesItemModifiers) {
      this.copiedMovementSpeed = owner.m_21133_(Attributes.f_22279_)
      this.copiedArmor = owner.m_21133_(Attributes.f_22284_)
      this.copiedArmorToughness = owner.m_21133_(Attributes.f_22285_)
      this.copiedKnockbackResistance = owner.m_21133_(Attributes.f_22278_)
    }
    this.copyVisualEquipment(owner)
    if (this.copiesItemModifiers) {
      this.equipWorkingEquipment(owner)
    }
    this.normalizeSnapshotAttributes()
    // Starting health is the owner's health capped at the illusion's maximum. Example: owner at 14
    // with max 20 gives 14, and owner at 30 with max 20 gives 20.
    this.m_21153_(owner.m_21223_().coerceAtMost(this.m_21233_()))
  }

  override fun m_7350_(accessor: EntityDataAccessor<*>) {
    super.m_7350_(accessor)
    // A counter change arriving on the client side restarts the 8-tick swing. m_8119_ also catches
    // changes this hook did not act on.
    if (DATA_ATTACK_SEQUENCE == accessor && this.m_9236_().f_46443_) {
      this.startClientAttackAnimation()
    }
  }

  override fun m_21324_(partialTick: Float): Float {
    if (this.m_9236_().f_46443_ && this.clientAttackAnimationTick < ATTACK_ANIMATION_DURATION_TICKS) {
      // Progress is (tick + partialTick) / 8, clamped to 0..1. Example: tick 3, partial 0.5 gives
      // 0.4375. At tick 8 the super value takes over.
      return Mth.m_14036_((this.clientAttackAnimationTick + partialTick) / ATTACK_ANIMATION_DURATION_TICKS, 0f, 1f)
    }
    return super.m_21324_(partialTick)
  }

  override fun m_6844_(slot: EquipmentSlot): ItemStack {
    if (this.m_9236_().f_46443_ && this.renderingCopiedEquipment) {
      val visual = this.visualItem(slot)
      if (visual != null) {
        return visual
      }
    }
    return super.m_6844_(slot)
  }

  /**
   * Returns false without swinging unless the owner is a Player and the target is a LivingEntity
   * that isEnemy accepts.
   */
  override fun m_7327_(target: Entity): Boolean {
    val owner = this.m_269323_() as? Player ?: return false
    val living = target as? LivingEntity ?: return false
    if (!MorpgIllusionist.isEnemy(owner, living)) {
      return false
    }
    this.m_6674_(InteractionHand.MAIN_HAND)
    if (!this.m_9236_().f_46443_) {
      // Only the server bumps the counter. Every client sees a new value and replays the swing.
      this.f_19804_.m_135381_(DATA_ATTACK_SEQUENCE, this.f_19804_.m_135370_(DATA_ATTACK_SEQUENCE) + 1)
    }
    // Each stage takes the previous result: base illusion damage, then copied weapon specials,
    // then the crit roll.
    var damage = MorpgIllusionist.illusionDamage(this, owner, living)
    damage = MorpgWeaponCombat.applyCopiedSpecials(this, owner, living, damage)
    damage = MorpgWeaponCombat.applyIllusionCrit(owner, damage)
    val hit = living.m_6469_(MorpgDamage.create(this.m_9236_(), "illusion_attack", this), damage)
    // Post-hit effects and the MorpgIllusionist callbacks run only when m_6469_ on the target
    // accepted the hit, with onIllusionHit before onIllusionAttack.
    if (hit) {
      if (this.copiesItemModifiers) {
        this.applyCopiedWeaponEffects(living)
      } else {
        this.applyBaselineEnchantEffects(living)
      }
      MorpgIllusionist.onIllusionHit(this, owner, living)
      MorpgIllusionist.onIllusionAttack(this, owner, living)
    }
    return hit
  }

  /**
   * Without the wardrobe talent only one copied effect survives: the level of
   * Enchantments.f_44981_ on copiedWeapon times 4 times enchantEffectScale, rounded. Example:
   * level 2 at scale 0.5 passes 4 to m_20254_.
   */
  private fun applyBaselineEnchantEffects(target: LivingEntity) {
    val weapon = this.copiedWeapon
    val fireLevel = EnchantmentHelper.m_44843_(Enchantments.f_44981_, weapon)
    if (fireLevel > 0) {
      target.m_20254_(((fireLevel * 4.0) * this.enchantEffectScale).roundToInt())
    }
  }

  override fun m_6469_(source: DamageSource, amount: Float): Boolean {
    // Damage of type DamageTypes.f_268724_ is neither multiplied nor blocked by the leap check.
    if (source.m_276093_(DamageTypes.f_268724_)) {
      return super.m_6469_(source, amount)
    }
    if (MorpgIllusionist.isLeapInvulnerable(this)) {
      return false
    }
    // All other damage is scaled. Example: 4 damage with multiplier 3.5 applies 14, so illusions
    // fall quickly.
    return super.m_6469_(source, amount * this.incomingDamageMultiplier)
  }

  override fun m_8119_() {
    super.m_8119_()
    // The client side only tracks the animation. It advances the tick until 8, or restarts when
    // the synced counter differs from the one recorded.
    if (this.m_9236_().f_46443_) {
      val attackSequence = this.f_19804_.m_135370_(DATA_ATTACK_SEQUENCE)
      if (attackSequence == this.clientAttackSequence) {
        if (this.clientAttackAnimationTick < ATTACK_ANIMATION_DURATION_TICKS) {
          this.clientAttackAnimationTick++
        }
      } else {
        this.startClientAttackAnimation()
      }
      return
    }
    // Re-normalizing every server tick strips modifiers from any items that entered the slots, so
    // attributes stay equal to the snapshot.
    this.normalizeSnapshotAttributes()
    if (this.copiesItemModifiers) {
      this.syncWorkingEquipmentVisuals()
    }
    MorpgIllusionist.remember(this)
    val ownerEntity = this.m_269323_()
    val owner = ownerEntity as? Player
    val ownerData = if (owner != null) MorpgCapabilities.get(owner) else null
    // The illusion is removed when it expires, the owner is missing or fails m_6084_, the owner
    // has no capability data, or the owner's classId is no longer "illusionist". forget runs first
    // so MorpgIllusionist drops the reference that remember added this tick.
    if (System.currentTimeMillis() >= this.expireAt ||
      ownerEntity == null || !ownerEntity.m_6084_() ||
      ownerData == null || ownerData.classId != "illusionist"
    ) {
      MorpgIllusionist.forget(this)
      this.m_146870_()
      return
    }
    // Refreshes OWNER_NAME once every 20 ticks of f_19797_.
    if (this.f_19797_ % 20 == 0 && owner != null) {
      this.syncOwnerName(owner)
    }
  }

  /**
   * Allies are whatever super accepts, plus the owner and, for a Player owner, players
   * MorpgPartyManager puts in the same party.
   */
  override fun m_7307_(other: Entity): Boolean {
    if (super.m_7307_(other)) {
      return true
    }
    val owner = this.m_269323_()
    if (other === owner) {
      return true
    }
    return owner is Player && other is Player && MorpgPartyManager.sameParty(owner, other)
  }

  /**
   * Both target checks need a Player owner and isEnemy. m_6779_ additionally requires the super
   * check.
   */
  override fun m_6779_(target: LivingEntity): Boolean {
    val owner = this.m_269323_()
    return owner is Player && MorpgIllusionist.isEnemy(owner, target) && super.m_6779_(target)
  }

  override fun m_7757_(target: LivingEntity, owner: LivingEntity): Boolean =
    owner is Player && MorpgIllusionist.isEnemy(owner, target)

  /**
   * m_142606_ yields no offspring, and the Boolean overrides that follow always answer false.
   */
  override fun m_142606_(level: ServerLevel, otherParent: AgeableMob): AgeableMob? = null

  override fun m_6898_(stack: ItemStack): Boolean = false

  override fun m_6785_(distanceToClosestPlayer: Double): Boolean = false

  override fun m_6573_(player: Player): Boolean = false

  override fun m_6149_(): Boolean = false

  /**
   * Numeric snapshot fields are written beside the owner name. Visual stacks are written only when
   * non-empty.
   */
  override fun m_7380_(tag: CompoundTag) {
    super.m_7380_(tag)
    tag.m_128356_("ExpireAt", this.expireAt)
    tag.m_128379_("CanReproduce", this.canReproduce)
    tag.m_128379_("CopiesItemModifiers", this.copiesItemModifiers)
    tag.m_128350_("CopiedAttackDamage", this.copiedAttackDamage)
    tag.m_128350_("CopiedMaxHealth", this.copiedMaxHealth)
    tag.m_128347_("CopiedMovementSpeed", this.copiedMovementSpeed)
    tag.m_128347_("CopiedArmor", this.copiedArmor)
    tag.m_128347_("CopiedArmorToughness", this.copiedArmorToughness)
    tag.m_128347_("CopiedKnockbackResistance", this.copiedKnockbackResistance)
    tag.m_128350_("DamageRatio", this.damageRatio)
    tag.m_128350_("IncomingDamageMultiplier", this.incomingDamageMultiplier)
    tag.m_128350_("EnchantDamageScale", this.enchantDamageScale)
    tag.m_128350_("EnchantEffectScale", this.enchantEffectScale)
    tag.m_128350_("ReproductionChance", this.reproductionChance)
    tag.m_128359_("OwnerName", this.ownerName)
    this.saveVisualItem(tag, "VisualMainhand", EquipmentSlot.MAINHAND)
    this.saveVisualItem(tag, "VisualOffhand", EquipmentSlot.OFFHAND)
    this.saveVisualItem(tag, "VisualFeet", EquipmentSlot.FEET)
    this.saveVisualItem(tag, "VisualLegs", EquipmentSlot.LEGS)
    this.saveVisualItem(tag, "VisualChest", EquipmentSlot.CHEST)
    this.saveVisualItem(tag, "VisualHead", EquipmentSlot.HEAD)
  }

  /**
   * Each snapshot value is read only if m_128425_ with 99 accepts its key, otherwise the field
   * default is used. Loaded values are clamped: a stored IncomingDamageMultiplier of 20 becomes
   * 10, and 0.5 becomes 1.
   */
  override fun m_7378_(tag: CompoundTag) {
    super.m_7378_(tag)
    this.expireAt = tag.m_128454_("ExpireAt")
    this.canReproduce = tag.m_128471_("CanReproduce")
    this.copiesItemModifiers = tag.m_128471_("CopiesItemModifiers")
    this.copiedAttackDamage = if (tag.m_128425_("CopiedAttackDamage", 99)) tag.m_128457_("CopiedAttackDamage").coerceAtLeast(0.1f) else 1f
    // A missing CopiedMaxHealth falls back to the current m_21233_ value, floored at 1.
    this.copiedMaxHealth = if (tag.m_128425_("CopiedMaxHealth", 99)) tag.m_128457_("CopiedMaxHealth").coerceAtLeast(1f) else this.m_21233_().coerceAtLeast(1f)
    this.copiedMovementSpeed = if (tag.m_128425_("CopiedMovementSpeed", 99)) tag.m_128459_("CopiedMovementSpeed").coerceAtLeast(0.0) else 0.3
    this.copiedArmor = if (tag.m_128425_("CopiedArmor", 99)) tag.m_128459_("CopiedArmor").coerceAtLeast(0.0) else 0.0
    this.copiedArmorToughness = if (tag.m_128425_("CopiedArmorToughness", 99)) tag.m_128459_("CopiedArmorToughness").coerceAtLeast(0.0) else 0.0
    this.copiedKnockbackResistance = if (tag.m_128425_("CopiedKnockbackResistance", 99)) tag.m_128459_("CopiedKnockbackResistance").coerceAtLeast(0.0) else 0.0
    this.damageRatio = if (tag.m_128425_("DamageRatio", 99)) tag.m_128457_("DamageRatio").coerceIn(0f, 1f) else 0.15f
    this.incomingDamageMultiplier = if (tag.m_128425_("IncomingDamageMultiplier", 99)) tag.m_128457_("IncomingDamageMultiplier").coerceIn(1f, 10f) else 4.5f
    this.enchantDamageScale = if (tag.m_128425_("EnchantDamageScale", 99)) tag.m_128457_("EnchantDamageScale").coerceIn(0f, 1f) else 0.3f
    this.enchantEffectScale = if (tag.m_128425_("EnchantEffectScale", 99)) tag.m_128457_("EnchantEffectScale").coerceIn(0f, 1f) else 0.5f
    this.reproductionChance = if (tag.m_128425_("ReproductionChance", 99)) tag.m_128457_("ReproductionChance").coerceIn(0f, 1f) else 0.10f
    this.f_19804_.m_135381_(OWNER_NAME, tag.m_128461_("OwnerName"))
    this.loadVisualItem(tag, "VisualMainhand", EquipmentSlot.MAINHAND)
    this.loadVisualItem(tag, "VisualOffhand", EquipmentSlot.OFFHAND)
    this.loadVisualItem(tag, "VisualFeet", EquipmentSlot.FEET)
    this.loadVisualItem(tag, "VisualLegs", EquipmentSlot.LEGS)
    this.loadVisualItem(tag, "VisualChest", EquipmentSlot.CHEST)
    this.loadVisualItem(tag, "VisualHead", EquipmentSlot.HEAD)
    // Without the wardrobe talent the real slots are emptied, so only the visuals remain. With it,
    // the visuals are rebuilt from the real slots restored by super.m_7378_, which overrides the
    // visuals just loaded.
    if (!this.copiesItemModifiers) {
      for (slot in COPIED_EQUIPMENT_SLOTS) {
        this.m_8061_(slot, ItemStack.f_41583_)
      }
    } else {
      this.syncWorkingEquipmentVisuals()
      for (slot in COPIED_EQUIPMENT_SLOTS) {
        this.m_21409_(slot, 0f)
      }
    }
    this.normalizeSnapshotAttributes()
  }

  /**
   * Clears m_6593_ and m_20340_, then stores the m_36316_ name of the owner in OWNER_NAME.
   * initialize and every 20th server tick call it.
   */
  private fun syncOwnerName(owner: Player) {
    this.m_6593_(null)
    this.m_20340_(false)
    this.f_19804_.m_135381_(OWNER_NAME, owner.m_36316_().name)
  }

  // On the server the illusion is removed right away instead of playing the death animation.
  override fun m_6667_(source: DamageSource) {
    if (this.m_9236_().f_46443_) {
      super.m_6667_(source)
      return
    }
    // A true result from ForgeHooks.onLivingDeath cancels the death, and the entity stays.
    if (ForgeHooks.onLivingDeath(this, source)) {
      return
    }
    // f_20890_ is set before any work, so a repeated call with the flag set does nothing.
    if (!m_213877_() && !f_20890_) {
      f_20890_ = true
      val killer = this.m_21232_()
      if (f_20897_ >= 0 && killer != null) {
        killer.m_5993_(this, f_20897_, source)
      }
      m_21231_().m_19296_()
      if (m_9236_() is ServerLevel) {
        m_6668_(source)
        m_9236_().m_7605_(this, 3.toByte())
      }
      // Removal follows at once, in the same call, instead of waiting for a death animation.
      m_146870_()
    }
  }

  override fun m_6052_(): Boolean = false

  override fun m_8077_(): Boolean = false

  override fun m_7770_(): Component? = null

  override fun m_5446_(): Component = this.m_6095_().m_20676_()

  override fun m_7755_(): Component = this.m_6095_().m_20676_()

  /**
   * Recording the counter stops m_8119_ from restarting the same swing on later ticks.
   */
  private fun startClientAttackAnimation() {
    this.clientAttackSequence = this.f_19804_.m_135370_(DATA_ATTACK_SEQUENCE)
    this.clientAttackAnimationTick = 0
    this.m_6674_(InteractionHand.MAIN_HAND)
  }

  /**
   * The hands and the four COPIED_ARMOR_SLOTS are always mirrored into visuals, whether or not the
   * wardrobe talent applies.
   */
  private fun copyVisualEquipment(owner: Player) {
    this.setVisualItem(EquipmentSlot.MAINHAND, owner.m_21205_().m_41777_())
    this.setVisualItem(EquipmentSlot.OFFHAND, owner.m_21206_().m_41777_())
    for (slot in COPIED_ARMOR_SLOTS) {
      this.setVisualItem(slot, owner.m_6844_(slot).m_41777_())
    }
  }

  /**
   * Puts the owner's items into the real slots and sets the m_21409_ value of each slot to 0.
   */
  private fun equipWorkingEquipment(owner: Player) {
    for (slot in COPIED_EQUIPMENT_SLOTS) {
      this.m_8061_(slot, owner.m_6844_(slot).m_41777_())
      this.m_21409_(slot, 0f)
    }
  }

  // The copied owner values already include equipment bonuses, so item modifiers are stripped first.
  private fun normalizeSnapshotAttributes() {
    if (this.copiesItemModifiers) {
      this.removeEquipmentModifiers(Attributes.f_22281_)
      this.removeEquipmentModifiers(Attributes.f_22276_)
      this.removeEquipmentModifiers(Attributes.f_22279_)
      this.removeEquipmentModifiers(Attributes.f_22284_)
      this.removeEquipmentModifiers(Attributes.f_22285_)
      this.removeEquipmentModifiers(Attributes.f_22278_)
    }
    // Attack damage and max health bases are always reset from the snapshot. The other four
    // attributes are set only with the wardrobe talent, otherwise they keep their existing values.
    this.m_21051_(Attributes.f_22281_)?.m_22100_(this.copiedAttackDamage.toDouble())
    this.m_21051_(Attributes.f_22276_)?.m_22100_(this.copiedMaxHealth.toDouble())
    if (this.copiesItemModifiers) {
      this.setAttributeBase(Attributes.f_22279_, this.copiedMovementSpeed)
      this.setAttributeBase(Attributes.f_22284_, this.copiedArmor)
      this.setAttributeBase(Attributes.f_22285_, this.copiedArmorToughness)
      this.setAttributeBase(Attributes.f_22278_, this.copiedKnockbackResistance)
    }
    // Clamps health when the maximum drops. Example: health 30 with max 20 becomes 20.
    if (this.m_21223_() > this.m_21233_()) {
      this.m_21153_(this.m_21233_())
    }
  }

  private fun setAttributeBase(attribute: Attribute, value: Double) {
    this.m_21051_(attribute)?.m_22100_(value)
  }

  private fun removeEquipmentModifiers(attribute: Attribute) {
    val instance = this.m_21051_(attribute) ?: return
    for (slot in COPIED_EQUIPMENT_SLOTS) {
      // super.m_6844_ bypasses the visual override, so this iterates the real slot items. Each
      // modifier is removed by its m_22209_ id.
      val stack = super.m_6844_(slot)
      if (!stack.m_41619_()) {
        for (modifier in stack.m_41638_(slot).get(attribute)) {
          instance.m_22120_(modifier.m_22209_())
        }
      }
    }
  }

  private fun syncWorkingEquipmentVisuals() {
    for (slot in COPIED_EQUIPMENT_SLOTS) {
      // setVisualItem skips equal stacks, so the per-tick call writes synced data only when an
      // item changed.
      this.setVisualItem(slot, super.m_6844_(slot).m_41777_())
    }
  }

  private fun applyCopiedWeaponEffects(target: LivingEntity) {
    // Knockback is the f_22282_ attribute plus EnchantmentHelper.m_44894_. Yaw is converted from
    // degrees to radians and the push uses half the strength. Example: total 2 pushes with
    // strength 1.0 and scales the illusion's own horizontal motion by 0.6.
    val knockback = this.m_21133_(Attributes.f_22282_).toFloat() + EnchantmentHelper.m_44894_(this)
    if (knockback > 0f) {
      val yaw = this.m_146908_() * 0.017453292f
      target.m_147240_((knockback * 0.5f).toDouble(), sin(yaw.toDouble()), -cos(yaw.toDouble()))
      this.m_20256_(this.m_20184_().m_82542_(0.6, 1.0, 0.6))
    }
    this.m_19970_(this, target)
    this.m_21335_(target)
  }

  private fun visualItem(slot: EquipmentSlot): ItemStack? =
    when (slot) {
      EquipmentSlot.MAINHAND -> this.f_19804_.m_135370_(DATA_VISUAL_MAINHAND)
      EquipmentSlot.OFFHAND -> this.f_19804_.m_135370_(DATA_VISUAL_OFFHAND)
      EquipmentSlot.FEET -> this.f_19804_.m_135370_(DATA_VISUAL_FEET)
      EquipmentSlot.LEGS -> this.f_19804_.m_135370_(DATA_VISUAL_LEGS)
      EquipmentSlot.CHEST -> this.f_19804_.m_135370_(DATA_VISUAL_CHEST)
      EquipmentSlot.HEAD -> this.f_19804_.m_135370_(DATA_VISUAL_HEAD)
    }

  private fun setVisualItem(slot: EquipmentSlot, stack: ItemStack) {
    val value = stack.m_41777_()
    val current = this.visualItem(slot)
    // Returning early on an equal stack avoids rewriting the synced entry every tick.
    if (current != null && ItemStack.m_41728_(current, value)) {
      return
    }
    when (slot) {
      EquipmentSlot.MAINHAND -> this.f_19804_.m_135381_(DATA_VISUAL_MAINHAND, value)
      EquipmentSlot.OFFHAND -> this.f_19804_.m_135381_(DATA_VISUAL_OFFHAND, value)
      EquipmentSlot.FEET -> this.f_19804_.m_135381_(DATA_VISUAL_FEET, value)
      EquipmentSlot.LEGS -> this.f_19804_.m_135381_(DATA_VISUAL_LEGS, value)
      EquipmentSlot.CHEST -> this.f_19804_.m_135381_(DATA_VISUAL_CHEST, value)
      EquipmentSlot.HEAD -> this.f_19804_.m_135381_(DATA_VISUAL_HEAD, value)
    }
  }

  private fun saveVisualItem(tag: CompoundTag, key: String, slot: EquipmentSlot) {
    val stack = this.visualItem(slot)
    // Empty stacks are not written, so loadVisualItem finds no key and stores ItemStack.f_41583_.
    if (stack != null && !stack.m_41619_()) {
      tag.m_128365_(key, stack.m_41739_(CompoundTag()))
    }
  }

  private fun loadVisualItem(tag: CompoundTag, key: String, slot: EquipmentSlot) {
    this.setVisualItem(slot, if (tag.m_128425_(key, 10)) ItemStack.m_41712_(tag.m_128469_(key)) else ItemStack.f_41583_)
  }

  /**
   * Replaces the base attack timing with a weapon-based cooldown and sprints toward distant
   * targets.
   */
  private class IllusionMeleeAttackGoal(illusion: IllusionEntity) : MeleeAttackGoal(illusion, WALK_SPEED, true) {
    private var attackCooldownTicks = 0

    override fun m_8056_() {
      super.m_8056_()
      this.updateMovementMode()
      // Resetting the cooldown makes the first swing immediate once the target is in reach.
      this.attackCooldownTicks = 0
    }

    override fun m_8037_() {
      super.m_8037_()
      this.updateMovementMode()
    }

    override fun m_8041_() {
      // Stopping turns sprint off and restores speed 1.0, so the next goal does not inherit the
      // sprint.
      this.f_25540_.m_6858_(false)
      this.f_25540_.m_21573_().m_26517_(1.0)
      super.m_8041_()
    }

    override fun m_6739_(enemy: LivingEntity, distToEnemySqr: Double) {
      // The cooldown counts down only while this method runs. Being out of reach neither swings
      // nor resets the cooldown.
      if (this.attackCooldownTicks > 0) {
        this.attackCooldownTicks--
        return
      }
      if (distToEnemySqr > this.m_6639_(enemy)) {
        return
      }
      this.attackCooldownTicks = this.nextAttackDelayTicks()
      this.f_25540_.m_6674_(InteractionHand.MAIN_HAND)
      this.f_25540_.m_7327_(enemy)
    }

    private fun nextAttackDelayTicks(): Int {
      val weapon = MorpgWeaponCombat.heldWeapon(f_25540_)
      val base = MorpgWeaponCombat.attackIntervalTicks(weapon)
      // Jitter spans 0.80 to 1.20. Example: a 12-tick interval gives 9.6 to 14.4, rounded to 10 to
      // 14, then clamped to 2..60.
      val jitter = 0.80 + f_25540_.m_217043_().m_188500_() * 0.40
      return (base * jitter).roundToInt().coerceIn(2, 60)
    }

    override fun m_6639_(entity: LivingEntity): Double {
      val weapon = MorpgWeaponCombat.heldWeapon(f_25540_)
      // Reach plus half the target width, squared to match the squared distance. Example: reach 3
      // and width 0.6 give 3.3 squared, 10.89.
      val reach = MorpgWeaponCombat.attackReach(weapon) + entity.m_20205_() * 0.5
      return reach * reach
    }

    private fun updateMovementMode() {
      val target = this.f_25540_.m_5448_()
      // Sprints only at a squared distance above 4, that is, more than 2 blocks from a live
      // target.
      val shouldSprint = target != null && target.m_6084_() && this.f_25540_.m_20280_(target) > SPRINT_DISTANCE_SQR
      this.f_25540_.m_6858_(shouldSprint)
      this.f_25540_.m_21573_().m_26517_(if (shouldSprint) SPRINT_SPEED else WALK_SPEED)
    }

    companion object {
      private const val WALK_SPEED = 1.0
      private const val SPRINT_SPEED = 1.35
      private const val SPRINT_DISTANCE_SQR = 4.0
    }
  }

  companion object {
    /**
     * Swing length in ticks, also used as the idle value of clientAttackAnimationTick.
     */
    private const val ATTACK_ANIMATION_DURATION_TICKS = 8
    private val DATA_ATTACK_SEQUENCE: EntityDataAccessor<Int> =
      SynchedEntityData.m_135353_(IllusionEntity::class.java, EntityDataSerializers.f_135028_)
    private val OWNER_NAME: EntityDataAccessor<String> =
      SynchedEntityData.m_135353_(IllusionEntity::class.java, EntityDataSerializers.f_135030_)
    private val DATA_VISUAL_MAINHAND: EntityDataAccessor<ItemStack> =
      SynchedEntityData.m_135353_(IllusionEntity::class.java, EntityDataSerializers.f_135033_)
    private val DATA_VISUAL_OFFHAND: EntityDataAccessor<ItemStack> =
      SynchedEntityData.m_135353_(IllusionEntity::class.java, EntityDataSerializers.f_135033_)
    private val DATA_VISUAL_FEET: EntityDataAccessor<ItemStack> =
      SynchedEntityData.m_135353_(IllusionEntity::class.java, EntityDataSerializers.f_135033_)
    private val DATA_VISUAL_LEGS: EntityDataAccessor<ItemStack> =
      SynchedEntityData.m_135353_(IllusionEntity::class.java, EntityDataSerializers.f_135033_)
    private val DATA_VISUAL_CHEST: EntityDataAccessor<ItemStack> =
      SynchedEntityData.m_135353_(IllusionEntity::class.java, EntityDataSerializers.f_135033_)
    private val DATA_VISUAL_HEAD: EntityDataAccessor<ItemStack> =
      SynchedEntityData.m_135353_(IllusionEntity::class.java, EntityDataSerializers.f_135033_)

    /**
     * Armor slots drive only the visual copy. The six equipment slots also cover the hands for
     * working items, modifier stripping and visual sync.
     */
    private val COPIED_ARMOR_SLOTS = arrayOf(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD)
    private val COPIED_EQUIPMENT_SLOTS = arrayOf(
      EquipmentSlot.MAINHAND,
      EquipmentSlot.OFFHAND,
      EquipmentSlot.FEET,
      EquipmentSlot.LEGS,
      EquipmentSlot.CHEST,
      EquipmentSlot.HEAD
    )
  }
}
