// Stand-in for the host (Minecraft 1.20.1 / Forge 47): a living entity with AI parts (goals, target,
// navigation, controls). The parts keep what they are told; goals are never run.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector;
    public final GoalSelector f_21345_;
    public final GoalSelector targetSelector;
    public final GoalSelector f_21346_;
    public MoveControl f_21342_;
    public JumpControl jumpControl;
    public PathNavigation f_21344_;
    public LookControl f_21365_;
    public int f_21363_;
    public int f_21364_;
    private LivingEntity target;
    private boolean aggressive;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean leftHanded;
    private MobSpawnType spawnType;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.f_21345_ = goalSelector;
        this.targetSelector = new GoalSelector();
        this.f_21346_ = targetSelector;
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.f_21344_ = m_6037_(level);
        for (EquipmentSlot slot : EquipmentSlot.values()) dropChances.put(slot, 0.085F);
        if (level != null && !level.isClientSide) m_8099_();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    public static AttributeSupplier.Builder m_21552_() {
        return createMobAttributes();
    }

    /** Adds the goals; called once from the constructor on the server side. */
    protected void m_8099_() {
    }

    public PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return f_21344_;
    }

    public PathNavigation m_21573_() {
        return getNavigation();
    }

    public MoveControl getMoveControl() {
        return f_21342_;
    }

    public LookControl getLookControl() {
        return f_21365_;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    // ---- target ----

    public LivingEntity getTarget() {
        return m_5448_();
    }

    public LivingEntity m_5448_() {
        return target;
    }

    /** Forge hook: posts LivingChangeTargetEvent; canceled keeps the old target, else its new target is taken. */
    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    public void setTarget(LivingEntity target) {
        m_6710_(target);
    }

    @Override
    public boolean canAttackType(EntityType<?> type) {
        return type != EntityType.GHAST;
    }

    public boolean m_5912_() {
        return aggressive;
    }

    public boolean isAggressive() {
        return m_5912_();
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void m_21561_(boolean aggressive) {
        setAggressive(aggressive);
    }

    /** Vanilla melee hit: attack damage and knockback from the attributes, then mob attack damage. */
    @Override
    public boolean m_7327_(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float knockback = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK) ? (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0F;
        // Unlike vanilla, no enchantment damage or knockback bonus is added and Fire Aspect sets
        // nothing alight; only the attribute values count.
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) {
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                float yaw = getYRot() * ((float) Math.PI / 180F);
                living.knockback(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            m_19970_(this, target);
            m_21335_(target);
        }
        return hurt;
    }

    public void m_21391_(Entity entity, float maxYawIncrease, float maxPitchIncrease) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        // Unlike vanilla, which aims at the bounding-box middle of a target that is not a
        // LivingEntity, this stub uses the eye height for every entity.
        double dy = entity.getEyeY() - getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.atan2(dz, dx) * (180F / Math.PI)) - 90.0F;
        float pitch = (float) (-(Math.atan2(dy, horizontal) * (180F / Math.PI)));
        setXRot(rotlerp(getXRot(), pitch, maxPitchIncrease));
        setYRot(rotlerp(getYRot(), yaw, maxYawIncrease));
    }

    public void lookAt(Entity entity, float maxYawIncrease, float maxPitchIncrease) {
        m_21391_(entity, maxYawIncrease, maxPitchIncrease);
    }

    private static float rotlerp(float from, float to, float max) {
        float diff = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.max(-max, Math.min(max, diff));
    }

    // ---- AI switches and persistence ----

    public boolean isNoAi() {
        return noAi;
    }

    public boolean m_21525_() {
        return isNoAi();
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void m_21557_(boolean noAi) {
        setNoAi(noAi);
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public void m_21530_() {
        setPersistenceRequired();
    }

    public boolean m_8023_() {
        return isPassenger();
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    public boolean m_6573_(Player player) {
        // Vanilla also refuses a mob that is already leashed; this stub skips that check.
        return !(this instanceof Enemy);
    }

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    // ---- spawning ----

    /** Sets a mob up when it spawns; the stand-in only remembers why it spawned. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                 SpawnGroupData spawnData, CompoundTag dataTag) {
        // Unlike vanilla, no random follow-range bonus is rolled and left-handedness is never
        // chosen here.
        this.spawnType = reason;
        return spawnData;
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        SpawnGroupData spawnData, CompoundTag dataTag) {
        return m_6518_(level, difficulty, reason, spawnData, dataTag);
    }

    /** Forge: why the mob spawned, null when unknown. */
    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor level, MobSpawnType reason) {
        return true;
    }

    // ---- interaction ----

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        // Vanilla first handles leads and name tags before asking the mob; this stub goes straight
        // to the mob's own handler.
        return m_6071_(player, hand);
    }

    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- sounds (nothing is played) ----

    public SoundEvent m_7515_() {
        return null;
    }

    public int m_8100_() {
        return 80;
    }

    /**
     * This is empty here, while vanilla plays the ambient sound when one is given.
     */
    public void m_8032_() {
    }

    public boolean m_21527_() {
        return false;
    }

    // ---- ticking ----

    /** The server-side AI step: goals are not run; only the custom step is called. */
    @Override
    protected void serverAiStep() {
        if (isNoAi()) return;
        m_8024_();
    }

    public void m_8024_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Unlike vanilla, equipment, drop chances, loot pickup and leash are neither saved here
        // nor read back on load.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
    }
}
