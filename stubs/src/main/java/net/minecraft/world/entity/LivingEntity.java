// Stand-in for the host (Minecraft 1.20.1 / Forge 47): an entity with health, attributes, effects and
// equipment. Damage, healing, effects and ticking go through the real Forge events; nothing moves or
// thinks by itself.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private static final TagKey<DamageType> BYPASSES_ARMOR = damageTag("bypasses_armor");
    private static final TagKey<DamageType> BYPASSES_SHIELD = damageTag("bypasses_shield");
    private static final TagKey<DamageType> BYPASSES_RESISTANCE = damageTag("bypasses_resistance");
    private static final TagKey<DamageType> BYPASSES_ENCHANTMENTS = damageTag("bypasses_enchantments");
    private static final TagKey<DamageType> BYPASSES_COOLDOWN = damageTag("bypasses_cooldown");
    private static final TagKey<DamageType> IS_FIRE = damageTag("is_fire");
    private static final TagKey<DamageType> IS_EXPLOSION = damageTag("is_explosion");
    private static final TagKey<DamageType> NO_IMPACT = damageTag("no_impact");
    private static final TagKey<DamageType> NO_ANGER = damageTag("no_anger");

    private final AttributeMap attributes;
    private final CombatTracker combatTracker = new CombatTracker(this);
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private float speed;
    private float lastHurt;
    private boolean jumping;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    private DamageSource lastDamageSource;
    private long lastDamageStamp;

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public boolean f_20890_;
    public int f_20897_;
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    public boolean f_20911_;
    public InteractionHand swingingArm;
    public int swingTime;
    public int f_20916_;
    public int hurtDuration;
    public int f_20919_;
    public float oAttackAnim;
    public float attackAnim;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    public final WalkAnimationState walkAnimation = f_267362_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.f_20883_ = (float) (Math.random() * 360.0);
        this.f_20885_ = f_20883_;
    }

    private static TagKey<DamageType> damageTag(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, new ResourceLocation(name));
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Forge 47's version of this builder also adds swim speed, name tag distance, gravity and
        // step height attributes; only the five vanilla ones are added here.
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.getInstance(attribute);
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return getAttribute(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return getAttributeValue(attribute);
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    public float getSpeed() {
        return speed;
    }

    public void m_7910_(float speed) {
        this.speed = speed;
    }

    public void setSpeed(float speed) {
        m_7910_(speed);
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public float m_21223_() {
        return getHealth();
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public void m_21153_(float health) {
        setHealth(health);
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float m_21233_() {
        return getMaxHealth();
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    public boolean m_21224_() {
        return isDeadOrDying();
    }

    @Override
    public boolean m_6084_() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return m_6103_();
    }

    public float m_6103_() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        m_7911_(amount);
    }

    public void m_7911_(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    /** Forge hook: posts LivingHealEvent, then adds the (possibly changed) amount to a living entity's health. */
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        float healed = event.getAmount();
        if (healed <= 0.0F) return;
        if (getHealth() > 0.0F) setHealth(getHealth() + healed);
    }

    public void heal(float amount) {
        m_5634_(amount);
    }

    // ---- damage ----

    /**
     * Forge hooks, in vanilla order: LivingAttackEvent (canceled: no damage), shield blocking with
     * ShieldBlockEvent, invulnerability frames, then LivingHurtEvent (may change the amount; canceled: no
     * damage), armour, resistance and protection enchantments, absorption, LivingDamageEvent, health; at
     * zero health die().
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source)) return false;
        if (level() != null && level().isClientSide) return false;
        if (isDeadOrDying()) return false;
        if (source.is(IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        // The game also multiplies freezing damage by five for some entity types and cuts
        // falling-block damage by a quarter under a helmet; neither happens here.
        boolean blocked = false;
        // Unlike the game, a blocked hit here neither wears down the shield, even when
        // ShieldBlockEvent asks for it, nor pushes the attacker away.
        if (amount > 0.0F && m_21275_(source)) {
            ShieldBlockEvent shield = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(shield)) {
                amount -= shield.getBlockedDamage();
                blocked = amount <= 0.0F;
            }
        }
        f_267362_.setSpeed(1.5F);
        boolean fullHit = true;
        boolean damaged;
        if ((float) f_19802_ > 10.0F && !source.is(BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            damaged = applyDamage(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            damaged = applyDamage(source, amount);
            hurtDuration = 10;
            f_20916_ = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living && !source.is(NO_ANGER)) m_6703_(living);
            if (attacker instanceof Player player) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = player;
            } else if (attacker instanceof TamableAnimal pet && pet.isTame() && pet.getOwner() instanceof Player owner) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = owner;
            }
        }
        // In the game the knockback and hurt mark follow every full hit, even one that applyDamage
        // would refuse; here both need damage to have gone through.
        if (fullHit && damaged) {
            if (!source.is(NO_IMPACT)) markHurt();
            if (attacker != null && !source.is(IS_EXPLOSION)) {
                double dx = attacker.getX() - getX();
                double dz = attacker.getZ() - getZ();
                if (dx * dx + dz * dz < 1.0E-4) dz = (Math.random() - Math.random()) * 0.01;
                knockback(0.4F, dx, dz);
            }
        }
        if (isDeadOrDying()) {
            if (!checkTotemDeathProtection(source)) m_6667_(source);
        }
        lastDamageSource = source;
        lastDamageStamp = level() == null ? 0L : level().getGameTime();
        // The game returns true unless a shield took the whole hit, whatever the events did to the
        // amount; this stub also needs applyDamage to succeed.
        return damaged && !blocked;
    }

    /** The part of hurt() after the attack checks; false when an event cancels it or nothing is taken. */
    private boolean applyDamage(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return false;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        float taken = damage.getAmount();
        if (taken <= 0.0F) return amount > 0.0F;
        combatTracker.recordDamage(source, taken);
        setHealth(getHealth() - taken);
        return true;
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(BYPASSES_ARMOR)) return amount;
        // The game's armour step also wears down the worn armour by the damage taken; no item is
        // damaged here.
        return CombatRules.getDamageAfterAbsorb(amount, (float) getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        // The game returns the amount untouched for sources tagged bypasses_effects before this
        // check; no such tag is tested here.
        if (hasEffect(MobEffects.DAMAGE_RESISTANCE) && !source.is(BYPASSES_RESISTANCE)) {
            int level = (getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier() + 1) * 5;
            amount = Math.max(amount * (float) (25 - level) / 25.0F, 0.0F);
        }
        if (amount <= 0.0F) return 0.0F;
        if (source.is(BYPASSES_ENCHANTMENTS)) return amount;
        int protection = EnchantmentHelper.getDamageProtection(getArmorSlots(), source);
        return protection > 0 ? CombatRules.getDamageAfterMagicAbsorb(amount, (float) protection) : amount;
    }

    /** Vanilla totem of undying, with Forge's LivingUseTotemEvent. */
    private boolean checkTotemDeathProtection(DamageSource source) {
        if (source.is(damageTag("bypasses_invulnerability"))) return false;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = m_21120_(hand);
            if (stack.isEmpty()) continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (id == null || !id.toString().equals("minecraft:totem_of_undying")) continue;
            // A canceled LivingUseTotemEvent ends the search here, so a totem in the other hand is
            // not tried; the game goes on to the next hand.
            if (MinecraftForge.EVENT_BUS.post(new LivingUseTotemEvent(this, source, stack, hand))) return false;
            stack.shrink(1);
            setHealth(1.0F);
            removeAllEffects();
            addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
            addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
            addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
            return true;
        }
        return false;
    }

    /** Forge hook: posts LivingDeathEvent; unless canceled the entity is marked dead and drops its loot. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (isRemoved() || f_20890_) return;
        Entity killer = source.getEntity();
        LivingEntity credit = m_21232_();
        if (f_20897_ >= 0 && credit != null) credit.m_5993_(this, f_20897_, source);
        f_20890_ = true;
        combatTracker.m_19296_();
        if (level() instanceof ServerLevel serverLevel) {
            if (killer == null || killer.m_214076_(serverLevel, this)) m_6668_(source);
        }
        setPose(Pose.DYING);
    }

    public void die(DamageSource source) {
        m_6667_(source);
    }

    /** Drops the custom death loot and posts LivingDropsEvent; the drops join the level unless canceled. */
    public void m_6668_(DamageSource source) {
        captureDrops(new ArrayList<>());
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // Looting is always 0 and only the custom loot runs; the game also rolls the loot table
        // under the doMobLoot rule and drops equipment and experience.
        m_7472_(source, 0, recentlyHit);
        Collection<ItemEntity> drops = captureDrops(null);
        if (drops == null) drops = new ArrayList<>();
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit)) && level() != null) {
            for (ItemEntity item : drops) level().addFreshEntity(item);
        }
    }

    public void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    public boolean m_6149_() {
        return !m_6162_();
    }

    public int getExperienceReward() {
        return 0;
    }

    @Override
    public void m_6074_() {
        m_6469_(damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // Unlike the game, no LivingFallEvent is posted and Jump Boost does not shorten the fall;
        // a 5.5-block fall at multiplier 1 takes ceil(2.5) = 3.
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        m_6469_(source, (float) damage);
        return true;
    }

    public boolean m_21275_(DamageSource source) {
        // The game never lets a shield stop an arrow with Piercing; here any source with a
        // position can be blocked.
        if (source.is(BYPASSES_SHIELD) || !m_21254_()) return false;
        Vec3 from = source.getSourcePosition();
        if (from == null) return false;
        Vec3 view = getViewVector(1.0F);
        Vec3 to = from.vectorTo(position()).normalize();
        to = new Vec3(to.x, 0.0, to.z);
        return to.dot(view) < 0.0;
    }

    public void knockback(double strength, double x, double z) {
        m_147240_(strength, x, z);
    }

    /** Forge hook: posts LivingKnockBackEvent, then pushes the entity away like vanilla. */
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        f_19812_ = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    public CombatTracker m_21231_() {
        return getCombatTracker();
    }

    // ---- who hurt whom ----

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public LivingEntity m_21188_() {
        return getLastHurtByMob();
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void m_6703_(LivingEntity entity) {
        this.lastHurtByMob = entity;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    public void setLastHurtByPlayer(Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = f_19797_;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public LivingEntity m_21214_() {
        return getLastHurtMob();
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = f_19797_;
    }

    public void m_21335_(Entity entity) {
        setLastHurtMob(entity);
    }

    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    public LivingEntity m_21232_() {
        return getKillCredit();
    }

    public boolean m_7327_(Entity target) {
        m_21335_(target);
        return false;
    }

    public boolean doHurtTarget(Entity target) {
        return m_7327_(target);
    }

    public boolean m_6779_(LivingEntity target) {
        if (target instanceof Player && level() != null && level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) return false;
        return target.m_142066_();
    }

    public boolean canAttack(LivingEntity target) {
        return m_6779_(target);
    }

    public boolean canAttackType(EntityType<?> type) {
        return true;
    }

    public boolean m_142066_() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    /** No world is simulated: any entity in the same level within 128 blocks is in sight. */
    public boolean m_142582_(Entity other) {
        return other != null && other.level() == level() && distanceToSqr(other) < 128.0 * 128.0;
    }

    public boolean hasLineOfSight(Entity other) {
        return m_142582_(other);
    }

    public MobType m_6336_() {
        return MobType.UNDEFINED;
    }

    public MobType getMobType() {
        return m_6336_();
    }

    public boolean m_21222_() {
        return m_6336_() == MobType.UNDEAD;
    }

    public boolean m_6162_() {
        return false;
    }

    public boolean isBaby() {
        return m_6162_();
    }

    public float getScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    // ---- effects ----

    /** Forge hook: posts MobEffectEvent.Applicable; DENY refuses and ALLOW accepts the effect. */
    public boolean m_7301_(MobEffectInstance effect) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DEFAULT) return event.getResult() == Event.Result.ALLOW;
        if (m_6336_() == MobType.UNDEAD) {
            MobEffect e = effect.getEffect();
            if (e == MobEffects.REGENERATION || e == MobEffects.POISON) return false;
        }
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean m_7292_(MobEffectInstance effect) {
        return addEffect(effect);
    }

    /** Adds or merges the effect when m_7301_ allows it, posting MobEffectEvent.Added. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!m_7301_(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().addAttributeModifiers(this, attributes, effect.getAmplifier());
            return true;
        }
        if (old.update(effect)) {
            MobEffect e = old.getEffect();
            e.removeAttributeModifiers(this, attributes, old.getAmplifier());
            e.addAttributeModifiers(this, attributes, old.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean hasEffect(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean m_21023_(MobEffect effect) {
        return hasEffect(effect);
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return getEffect(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Collection<MobEffectInstance> m_21220_() {
        return getActiveEffects();
    }

    /** Removes the effect unless a MobEffectEvent.Remove listener cancels it. */
    public boolean removeEffect(MobEffect effect) {
        if (!activeEffects.containsKey(effect)) return false;
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect))) return false;
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) effect.removeAttributeModifiers(this, attributes, removed.getAmplifier());
        return removed != null;
    }

    public boolean m_21195_(MobEffect effect) {
        return removeEffect(effect);
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) any |= removeEffect(effect);
        return any;
    }

    /** Counts every effect down one tick and removes the expired ones (posting MobEffectEvent.Expired). */
    protected void tickEffects() {
        Iterator<Map.Entry<MobEffect, MobEffectInstance>> it = activeEffects.entrySet().iterator();
        List<MobEffectInstance> expired = new ArrayList<>();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next().getValue();
            // The game keeps an effect whose MobEffectEvent.Expired is canceled and drops effects
            // only on the server; here the effect is removed first and the event cannot keep it.
            if (!instance.tick(this, () -> { })) {
                it.remove();
                expired.add(instance);
            }
        }
        for (MobEffectInstance instance : expired) {
            MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
            instance.getEffect().removeAttributeModifiers(this, attributes, instance.getAmplifier());
        }
    }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return m_6844_(slot);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> out = new ArrayList<>();
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            out.add(m_6844_(slot));
        }
        return out;
    }

    public ItemStack getMainHandItem() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21205_() {
        return getMainHandItem();
    }

    public ItemStack getOffhandItem() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21206_() {
        return getOffhandItem();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return getItemInHand(hand);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        setItemInHand(hand, stack);
    }

    public boolean isHolding(net.minecraft.world.item.Item item) {
        return getMainHandItem().getItem() == item || getOffhandItem().getItem() == item;
    }

    /**
     * The living tick's equipment check: a slot whose stack changed since the last tick takes off
     * the old stack's attribute modifiers and puts on the new one's.
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = m_6844_(slot);
            // The game posts Forge's LivingEquipmentChangeEvent for each changed slot; no event is
            // posted here.
            if (ItemStack.matches(current, last)) continue;
            if (!last.isEmpty()) attributes.removeAttributeModifiers(last.getAttributeModifiers(slot));
            if (!current.isEmpty()) attributes.addTransientAttributeModifiers(current.getAttributeModifiers(slot));
            lastEquipment.put(slot, current.copy());
        }
    }

    // ---- using items and swinging ----

    public ItemStack getUseItem() {
        return useItem;
    }

    public ItemStack m_21211_() {
        return getUseItem();
    }

    public boolean isUsingItem() {
        return m_6117_();
    }

    public boolean m_6117_() {
        return !useItem.isEmpty();
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        // A fixed 72000 ticks for any item, and nothing counts it down; the game takes the item's
        // use duration through LivingEntityUseItemEvent.Start and finishes the use when it runs
        // out.
        useItemRemaining = 72000;
        usedItemHand = hand;
    }

    public void m_5810_() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public void stopUsingItem() {
        m_5810_();
    }

    /** Lowers a raised shield (stops using the item when it is one). */
    public void stopBlocking() {
        if (m_21254_()) m_5810_();
    }

    public boolean m_21254_() {
        // The game also needs the item to pass Forge's shield-block check and to have been raised
        // for 5 ticks; here a shield blocks from the first tick.
        return isUsingItem() && useItem.getItem() instanceof ShieldItem;
    }

    public boolean isBlocking() {
        return m_21254_();
    }

    public void m_6674_(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand) {
        m_6674_(hand);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The 3 is half of a fixed 6-tick swing; the game halves its current swing length, which
        // Haste shortens and Mining Fatigue lengthens, and sends the swing to clients.
        if (!f_20911_ || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            f_20911_ = true;
            swingingArm = hand;
        }
    }

    public float m_21324_(float partialTick) {
        float diff = attackAnim - oAttackAnim;
        if (diff < 0.0F) diff++;
        return oAttackAnim + diff * partialTick;
    }

    public float getAttackAnim(float partialTick) {
        return m_21324_(partialTick);
    }

    protected void updateSwingTime() {
        if (f_20911_) {
            swingTime++;
            if (swingTime >= 6) {
                swingTime = 0;
                f_20911_ = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = (float) swingTime / 6.0F;
    }

    // ---- movement inputs (kept, not simulated) ----

    public void m_6862_(boolean jumping) {
        this.jumping = jumping;
    }

    public void setJumping(boolean jumping) {
        m_6862_(jumping);
    }

    public boolean isJumping() {
        return jumping;
    }

    public boolean m_6147_() {
        // Always false here; the game checks the block at the entity's feet for ladders and other
        // climbable blocks.
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    // ---- sounds (nothing is played) ----

    public SoundEvent m_7975_(DamageSource source) {
        // The game gives the generic hurt sound here and the generic death sound in m_5592_; both
        // are null in this stub.
        return null;
    }

    public SoundEvent m_5592_() {
        return null;
    }

    public float m_6121_() {
        return 1.0F;
    }

    public float m_6100_() {
        // The game varies the pitch at random around 1.0, or around 1.5 for a baby; here it is
        // fixed.
        return 1.0F;
    }

    // ---- ticking ----

    /**
     * Forge hook: posts LivingTickEvent (canceled: the tick is skipped), then ticks, applies equipment
     * changes (server side) and runs aiStep.
     */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (level() != null && !level().isClientSide) detectEquipmentUpdates();
        m_8107_();
        // The game copies body and head yaw into these at the end of baseTick, before aiStep turns
        // them; here the copy comes last, so after each tick both pairs are equal.
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
    }

    @Override
    public void baseTick() {
        oAttackAnim = attackAnim;
        // Unlike the game's baseTick, there is no suffocation, drowning or air handling here.
        super.baseTick();
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0 && !(this instanceof ServerPlayer)) f_19802_--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        // The game also forgets lastHurtMob once that entity is dead; here it is kept.
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || f_19797_ - lastHurtByMobTimestamp > 100)) m_6703_(null);
        if (isDeadOrDying() && level() != null) tickDeath();
        tickEffects();
    }

    /** Counts the death animation; a dead non-player is removed after 20 ticks. */
    protected void tickDeath() {
        f_20919_++;
        if (f_20919_ >= 20 && !level().isClientSide && !isRemoved() && !(this instanceof Player)) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    /** The living update; it only advances the swing and asks the server-side AI step (when there is one). */
    public void m_8107_() {
        updateSwingTime();
        if (level() != null && !level().isClientSide && isEffectiveAi()) serverAiStep();
    }

    public void aiStep() {
        m_8107_();
    }

    protected void serverAiStep() {
    }

    // ---- saving ----

    @Override
    public void m_7380_(CompoundTag tag) {
        // The game also saves HurtByTimestamp, FallFlying, the sleeping position and the brain;
        // none of them is written or read here.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) f_20916_);
        tag.putShort("DeathTime", (short) f_20919_);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.put("Attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) list.add(instance.save(new CompoundTag()));
            tag.put("ActiveEffects", list);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("Attributes", Tag.TAG_LIST)) attributes.load(tag.getList("Attributes", Tag.TAG_COMPOUND));
        if (tag.contains("ActiveEffects", Tag.TAG_LIST)) {
            ListTag list = tag.getList("ActiveEffects", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(list.getCompound(i));
                if (instance != null) activeEffects.put(instance.getEffect(), instance);
            }
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) setHealth(tag.getFloat("Health"));
        f_20916_ = tag.getShort("HurtTime");
        f_20919_ = tag.getShort("DeathTime");
    }

    // ---- Kotlin property access to the public fields ----

    public float getYBodyRot() {
        return f_20883_;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        f_20883_ = yBodyRot;
    }

    public float getYBodyRotO() {
        return f_20884_;
    }

    public void setYBodyRotO(float value) {
        f_20884_ = value;
    }

    @Override
    public float getYHeadRot() {
        return f_20885_;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        f_20885_ = yHeadRot;
    }

    public float getZza() {
        return f_20902_;
    }

    public void setZza(float value) {
        f_20902_ = value;
    }

}
