// Stand-in for the host (Minecraft 1.20.1 / Forge 47): the base of every entity. It keeps its state
// (position, rotation, motion, level, ids, name, tags, persistent data, riding, removal, flags) and
// never moves or thinks by itself; tick() only counts time.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityMountEvent;

/**
 * Many methods come in pairs, an m_ name and a readable one, with one calling the other, so an
 * override reaches both only when it replaces the method that is called. Unlike the game's Entity,
 * pose, flags, air and custom name are plain fields instead of synced data, and nothing here looks
 * at blocks or fluids.
 */
public abstract class Entity extends CapabilityProvider<Entity> {
    public static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final AtomicInteger f_19843_ = ENTITY_COUNTER;
    private static final AABB INITIAL_AABB = new AABB(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    public final RandomSource random = RandomSource.create();
    public final RandomSource f_19796_ = random;
    public final SynchedEntityData f_19804_;
    public UUID f_19820_ = UUID.randomUUID();
    protected String stringUUID = f_19820_.toString();

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb = INITIAL_AABB;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;

    public double f_19854_;
    public double yo;
    public double f_19856_;
    public double xOld;
    public double yOld;
    public double zOld;
    public float f_19859_;
    public float f_19860_;
    public float f_19867_;
    public float f_19787_;
    public float moveDist;
    public float f_19789_;
    public int f_19797_;
    public int f_19802_;
    public boolean f_19794_;
    public boolean f_19812_;
    public boolean f_19862_;
    public boolean verticalCollision;
    public boolean f_19864_;

    private boolean onGround;
    private boolean invisible;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean swimming;
    private boolean glowing;
    private boolean silent;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean customNameVisible;
    private Component customName;
    private int remainingFireTicks = -1;
    private int ticksFrozen;
    private int airSupply = 300;
    private float maxUpStep = 0.6F;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;
    private boolean addedToWorld;
    private java.util.Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = this.m_6431_(Pose.STANDING, this.dimensions);
        this.gatherCapabilities();
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public EntityType<?> m_6095_() {
        return getType();
    }

    public int getId() {
        return id;
    }

    public int m_19879_() {
        return getId();
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public void setId(int id) {
        m_20234_(id);
    }

    public UUID getUUID() {
        return f_19820_;
    }

    public UUID m_20148_() {
        return getUUID();
    }

    public void setUUID(UUID uuid) {
        this.f_19820_ = uuid;
        this.stringUUID = uuid.toString();
    }

    public String getScoreboardName() {
        return m_6302_();
    }

    public String m_6302_() {
        return stringUUID;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RandomSource m_217043_() {
        return getRandom();
    }

    /** Declares the synced values; called once from the constructor. */
    protected void m_8097_() {
    }

    public void m_7350_(EntityDataAccessor<?> key) {
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        m_7350_(key);
    }

    // ---- level ----

    public Level level() {
        return level;
    }

    public Level m_9236_() {
        return level();
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public MinecraftServer m_20194_() {
        return getServer();
    }

    public DamageSources damageSources() {
        return level != null ? level.damageSources() : new DamageSources();
    }

    public DamageSources m_269291_() {
        return damageSources();
    }

    // ---- position and rotation ----

    public Vec3 position() {
        return position;
    }

    public Vec3 m_20182_() {
        return position();
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public BlockPos m_20183_() {
        return blockPosition();
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition.getX() >> 4, blockPosition.getZ() >> 4);
    }

    public ChunkPos m_146902_() {
        return chunkPosition();
    }

    public double getX() {
        return position.x;
    }

    public double m_20185_() {
        return getX();
    }

    public double getY() {
        return position.y;
    }

    public double m_20186_() {
        return getY();
    }

    public double getZ() {
        return position.z;
    }

    public double m_20189_() {
        return getZ();
    }

    public double getX(double scale) {
        return position.x + (double) getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + (double) getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + (double) getBbWidth() * scale;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int m_146903_() {
        return getBlockX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int m_146904_() {
        return getBlockY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public int m_146907_() {
        return getBlockZ();
    }

    public double getEyeY() {
        return position.y + (double) eyeHeight;
    }

    public double m_20188_() {
        return getEyeY();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 m_146892_() {
        return getEyePosition();
    }

    /**
     * The game interpolates between the previous and current position by partialTick; here
     * partialTick is ignored.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    /** Sets the position without touching the bounding box. */
    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    public void m_6034_(double x, double y, double z) {
        setPosRaw(x, y, z);
        m_20011_(m_142242_());
    }

    public void setPos(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void setPos(Vec3 pos) {
        m_6034_(pos.x, pos.y, pos.z);
    }

    public void m_146884_(Vec3 pos) {
        setPos(pos);
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        absMoveTo(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Math.max(-90.0F, Math.min(90.0F, xRot)) % 360.0F);
        f_19859_ = getYRot();
        f_19860_ = getXRot();
    }

    public void absMoveTo(double x, double y, double z) {
        double cx = Math.max(-3.0E7, Math.min(3.0E7, x));
        double cz = Math.max(-3.0E7, Math.min(3.0E7, z));
        f_19854_ = cx;
        yo = y;
        f_19856_ = cz;
        m_6034_(cx, y, cz);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        f_19854_ = x;
        yo = y;
        f_19856_ = z;
        xOld = x;
        yOld = y;
        zOld = z;
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
        m_20011_(m_142242_());
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public void m_6027_(double x, double y, double z) {
        m_7678_(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(double x, double y, double z) {
        m_6027_(x, y, z);
    }

    public void moveTo(Vec3 pos) {
        m_6027_(pos.x, pos.y, pos.z);
    }

    public void m_20219_(Vec3 pos) {
        moveTo(pos);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        m_7678_(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    /**
     * The game moves only on a server level and takes the passengers along; here it moves on
     * either side, and riders stay where they were.
     */
    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, getYRot(), getXRot());
    }

    public void teleportTo(double x, double y, double z) {
        m_6021_(x, y, z);
    }

    /** Moves by the given amount, without collisions (nothing else moves an entity). */
    public void m_6478_(MoverType type, Vec3 delta) {
        m_6034_(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
    }

    public void move(MoverType type, Vec3 delta) {
        m_6478_(type, delta);
    }

    public float getYRot() {
        return yRot;
    }

    public float m_146908_() {
        return getYRot();
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public void m_146922_(float yRot) {
        setYRot(yRot);
    }

    public float getXRot() {
        return xRot;
    }

    public float m_146909_() {
        return getXRot();
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public void m_146926_(float xRot) {
        setXRot(xRot);
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    /**
     * The game blends the previous rotation toward the current one by partialTick; here both view
     * getters ignore it, so getViewVector gives the same vector for any partial tick.
     */
    public float getViewYRot(float partialTick) {
        return getYRot();
    }

    public float getViewXRot(float partialTick) {
        return getXRot();
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 m_20154_() {
        return getLookAngle();
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 m_20252_(float partialTick) {
        return getViewVector(partialTick);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180F);
        float g = -yRot * ((float) Math.PI / 180F);
        float h = (float) Math.cos(g);
        float i = (float) Math.sin(g);
        float j = (float) Math.cos(f);
        float k = (float) Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public Vec3 m_20184_() {
        return getDeltaMovement();
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20256_(Vec3 motion) {
        setDeltaMovement(motion);
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void m_20334_(double x, double y, double z) {
        setDeltaMovement(x, y, z);
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        f_19812_ = true;
    }

    /**
     * The game pushes two overlapping entities apart; this body is empty.
     */
    public void push(Entity other) {
    }

    public void markHurt() {
        f_19864_ = true;
    }

    // ---- size ----

    public AABB getBoundingBox() {
        return bb;
    }

    public AABB m_20191_() {
        return getBoundingBox();
    }

    public void m_20011_(AABB box) {
        this.bb = box;
    }

    public final void setBoundingBox(AABB box) {
        m_20011_(box);
    }

    public AABB m_142242_() {
        return dimensions.makeBoundingBox(position);
    }

    protected AABB makeBoundingBox() {
        return m_142242_();
    }

    public EntityDimensions m_6972_(Pose pose) {
        return type.getDimensions();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return m_6972_(pose);
    }

    public float getBbWidth() {
        return dimensions.width;
    }

    public float m_20205_() {
        return getBbWidth();
    }

    public float getBbHeight() {
        return dimensions.height;
    }

    public float m_20206_() {
        return getBbHeight();
    }

    public float m_6431_(Pose pose, EntityDimensions dimensions) {
        return dimensions.height * 0.85F;
    }

    public float getEyeHeight(Pose pose) {
        return m_6431_(pose, m_6972_(pose));
    }

    public final float getEyeHeight() {
        return eyeHeight;
    }

    public float m_20192_() {
        return getEyeHeight();
    }

    /** Recomputes the size for the current pose, letting EntityEvent.Size listeners change it. */
    public void m_6210_() {
        EntityDimensions old = dimensions;
        Pose currentPose = getPose();
        EntityDimensions wanted = m_6972_(currentPose);
        float wantedEye = m_6431_(currentPose, wanted);
        EntityEvent.Size event = new EntityEvent.Size(this, currentPose, old, wanted, eyeHeight, wantedEye);
        MinecraftForge.EVENT_BUS.post(event);
        dimensions = event.getNewSize();
        eyeHeight = event.getNewEyeHeight();
        // When the size grows, the game may also nudge a server entity into nearby free space;
        // here the box is only rebuilt at the same position.
        m_20011_(m_142242_());
    }

    public void refreshDimensions() {
        m_6210_();
    }

    public Pose getPose() {
        return pose;
    }

    /**
     * The game keeps the pose in synced data and refreshes the size when it changes; here size and
     * eye height stay as they were until m_6210_ runs.
     */
    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    public boolean m_6047_() {
        return hasPose(Pose.CROUCHING);
    }

    // ---- distances ----

    public float distanceTo(Entity other) {
        double dx = getX() - other.getX();
        double dy = getY() - other.getY();
        double dz = getZ() - other.getZ();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public float m_20270_(Entity other) {
        return distanceTo(other);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20275_(double x, double y, double z) {
        return distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double m_20280_(Entity other) {
        return distanceToSqr(other);
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double m_20238_(Vec3 pos) {
        return distanceToSqr(pos);
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---- ticking ----

    /** One tick of the entity; it only advances its counters. */
    public void m_8119_() {
        baseTick();
    }

    public void tick() {
        m_8119_();
    }

    public void baseTick() {
        // Here baseTick also saves the previous position and adds one to f_19797_; in the game the
        // level does those two steps before calling tick.
        f_19854_ = getX();
        yo = getY();
        f_19856_ = getZ();
        f_19859_ = getYRot();
        f_19860_ = getXRot();
        f_19867_ = f_19787_;
        f_19797_++;
        if (remainingFireTicks > 0) {
            // The game also deals 1 damage every 20 ticks to a burning entity outside lava. Here
            // the count only falls, by 4 a tick when fire-immune and by 1 otherwise, so 100 ticks
            // last 25 or 100 ticks and hurt nothing.
            if (m_5825_()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else remainingFireTicks--;
        }
    }

    public int getInvulnerableTime() {
        return f_19802_;
    }

    public void setInvulnerableTime(int ticks) {
        this.f_19802_ = ticks;
    }

    public float getFallDistance() {
        return f_19789_;
    }

    public void setFallDistance(float distance) {
        this.f_19789_ = distance;
    }

    public boolean getHorizontalCollision() {
        return f_19862_;
    }

    public void setHorizontalCollision(boolean value) {
        this.f_19862_ = value;
    }

    public boolean getHasImpulse() {
        return f_19812_;
    }

    public void setHasImpulse(boolean value) {
        this.f_19812_ = value;
    }

    public float maxUpStep() {
        return maxUpStep;
    }

    public void setMaxUpStep(float height) {
        this.maxUpStep = height;
    }

    public void m_274367_(float height) {
        setMaxUpStep(height);
    }

    public int getTickCount() {
        return f_19797_;
    }

    public void setTickCount(int tickCount) {
        this.f_19797_ = tickCount;
    }

    // ---- damage ----

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        markHurt();
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return m_6469_(source, amount);
    }

    /**
     * The game tests damage-type tags, such as those that bypass invulnerability or count as fire,
     * where this stub tests the fixed list below, so types added to those tags by data are not
     * covered.
     */
    public boolean m_6673_(DamageSource source) {
        return isRemoved()
                || (invulnerable && !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.is(DamageTypes.GENERIC_KILL) && !source.isCreativePlayer())
                || (m_5825_() && (source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA)
                        || source.is(DamageTypes.HOT_FLOOR)));
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        setInvulnerable(invulnerable);
    }

    /**
     * The game hands the fall on to each passenger before returning false; here passengers are
     * left out.
     */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean m_5825_() {
        return type.fireImmune();
    }

    public boolean fireImmune() {
        return m_5825_();
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public int m_20094_() {
        return getRemainingFireTicks();
    }

    /**
     * The game shortens the time for a living entity by its fire protection; here it is seconds
     * times 20 with no reduction. It only ever raises the count, so 5 seconds with 160 ticks left
     * keeps 160.
     */
    public void setSecondsOnFire(int seconds) {
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public void m_20254_(int seconds) {
        setSecondsOnFire(seconds);
    }

    public boolean m_6060_() {
        return !m_5825_() && remainingFireTicks > 0;
    }

    public boolean isOnFire() {
        return m_6060_();
    }

    public void m_5993_(Entity killed, int score, DamageSource source) {
    }

    /** Called on the killer when it kills an entity; false stops the victim's loot. */
    public boolean m_214076_(net.minecraft.server.level.ServerLevel level, LivingEntity victim) {
        return true;
    }

    /**
     * The game runs the post-hurt and post-damage enchantment effects of target and attacker here;
     * this body is empty.
     */
    public void m_19970_(LivingEntity attacker, Entity target) {
    }

    // ---- flags ----

    public boolean onGround() {
        return onGround;
    }

    public boolean m_20096_() {
        return onGround();
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean m_20145_() {
        return isInvisible();
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public void setInvisible(boolean invisible) {
        m_6842_(invisible);
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public boolean m_20142_() {
        return isSprinting();
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void setSprinting(boolean sprinting) {
        m_6858_(sprinting);
    }

    /**
     * Nothing in this stub sets shiftKeyDown, so it stays false and canRide passes; the game reads
     * it from a synced flag.
     */
    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void m_20225_(boolean silent) {
        setSilent(silent);
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_20242_(boolean noGravity) {
        setNoGravity(noGravity);
    }

    /**
     * The game reports the water contact found by the last tick; here isInWater, isInLava and
     * m_5830_ always answer false.
     */
    public boolean isInWater() {
        return false;
    }

    public boolean m_20069_() {
        return isInWater();
    }

    public boolean isInLava() {
        return false;
    }

    public boolean m_5830_() {
        return false;
    }

    public void m_7601_(BlockState state, Vec3 motionMultiplier) {
        f_19789_ = 0.0F;
    }

    public boolean isSpectator() {
        return m_5833_();
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean isAlive() {
        return m_6084_();
    }

    public boolean m_6084_() {
        return !isRemoved();
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean isAttackable() {
        return m_6097_();
    }

    public boolean m_7306_(Entity other) {
        return this == other;
    }

    public boolean is(Entity other) {
        return m_7306_(other);
    }

    public boolean m_7307_(Entity other) {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        return m_7307_(other);
    }

    public boolean m_142391_() {
        return removalReason == null || removalReason.shouldSave();
    }

    public boolean m_6052_() {
        return isCustomNameVisible();
    }

    public boolean shouldShowName() {
        return m_6052_();
    }

    public boolean hasPermissions(int level) {
        return m_20310_(level);
    }

    public boolean m_20310_(int level) {
        return false;
    }

    public boolean isEffectiveAi() {
        return level != null && !level.isClientSide;
    }

    // ---- names and tags ----

    public Component getName() {
        return m_7755_();
    }

    public Component m_7755_() {
        Component custom = m_7770_();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return m_5446_();
    }

    public Component m_5446_() {
        return getName();
    }

    public Component m_7770_() {
        return customName;
    }

    public Component getCustomName() {
        return m_7770_();
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        m_6593_(name);
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void m_20340_(boolean visible) {
        setCustomNameVisible(visible);
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    /** Forge: the entity's own data, kept across saves under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** What the entity receives as a chat message; entities other than players ignore it. */
    public void m_213846_(Component message) {
    }

    public void sendSystemMessage(Component message) {
        m_213846_(message);
    }

    // ---- sounds and effects (nothing is played) ----

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        m_5496_(sound, volume, pitch);
    }

    public void playSound(SoundEvent sound) {
        m_5496_(sound, 1.0F, 1.0F);
    }

    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    public SoundSource getSoundSource() {
        return m_5720_();
    }

    public void m_7822_(byte id) {
    }

    // ---- drops ----

    public ItemEntity m_19998_(ItemLike item) {
        return spawnAtLocation(item, 0);
    }

    public ItemEntity spawnAtLocation(ItemLike item) {
        return m_19998_(item);
    }

    public ItemEntity spawnAtLocation(ItemLike item, int yOffset) {
        return spawnAtLocation(new ItemStack(item), (float) yOffset);
    }

    public ItemEntity m_19983_(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return m_19983_(stack);
    }

    /** Drops a stack as an item entity at this entity, or into the captured drops while they are captured. */
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level == null || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + (double) yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (capturedDrops != null) capturedDrops.add(item);
        else level.addFreshEntity(item);
        return item;
    }

    /** Forge: starts (with a list) or ends (with null) capturing drops; returns the previous list. */
    public java.util.Collection<ItemEntity> captureDrops(java.util.Collection<ItemEntity> value) {
        java.util.Collection<ItemEntity> previous = capturedDrops;
        capturedDrops = value;
        return previous;
    }

    public java.util.Collection<ItemEntity> captureDrops() {
        return capturedDrops;
    }

    // ---- riding ----

    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == null || this.vehicle == vehicle) return false;
        for (Entity e = vehicle.vehicle; e != null; e = e.vehicle) {
            if (e == this) return false;
        }
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true))) return false;
        if (isPassenger()) m_8127_();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        return m_7998_(vehicle, force);
    }

    public boolean startRiding(Entity vehicle) {
        return m_7998_(vehicle, false);
    }

    /**
     * The game also requires the boarding cooldown to have run out; there is none here.
     */
    protected boolean canRide(Entity vehicle) {
        return !isShiftKeyDown();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    /**
     * Passengers are appended in order; the game, on the server, puts a player first when the
     * first passenger is not a player.
     */
    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void m_8127_() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle == null) return;
        Entity old = vehicle;
        if (!MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false)) || !old.isAlive() || isRemoved()) {
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean m_20159_() {
        return isPassenger();
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public List<Entity> m_20197_() {
        return getPassengers();
    }

    // ---- removal ----

    public void m_142687_(RemovalReason reason) {
        setRemoved(reason);
    }

    public void remove(RemovalReason reason) {
        m_142687_(reason);
    }

    public void discard() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_146870_() {
        discard();
    }

    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    public void kill() {
        m_6074_();
    }

    /**
     * The game tests the kept reason, not the one passed in, before dismounting, and it informs
     * the level. Here UNLOADED_TO_CHUNK followed by KILLED still dismounts, and the level is never
     * informed.
     */
    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) m_8127_();
        for (Entity passenger : getPassengers()) passenger.m_8127_();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean m_213877_() {
        return isRemoved();
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    // ---- Forge multipart ----

    public boolean isMultipartEntity() {
        return false;
    }

    public PartEntity<?>[] getParts() {
        return null;
    }

    // ---- interaction ----

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    // ---- network ----

    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    /**
     * The game also takes position, rotation, UUID and motion from the packet; here only one
     * packet value reaches m_20234_.
     */
    public void m_141965_(ClientboundAddEntityPacket packet) {
        m_20234_(packet.m_131496_());
    }

    public void m_6452_(ServerPlayer player) {
    }

    // ---- saving ----

    public void m_7378_(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
        m_7378_(tag);
    }

    public void m_7380_(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
        m_7380_(tag);
    }

    public String getEncodeId() {
        ResourceLocation id = EntityType.getKey(type);
        return type.canSerialize() && id != null ? id.toString() : null;
    }

    public boolean save(CompoundTag tag) {
        if (isPassenger()) return false;
        String id = getEncodeId();
        if (removalReason != null && !removalReason.shouldSave() || id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubleList(getX(), getY(), getZ()));
        tag.put("Motion", doubleList(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(getYRot()));
        rotation.add(FloatTag.valueOf(getXRot()));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", f_19789_);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", getUUID());
        // The game writes the custom name as JSON text and parses it on load; here it is a plain
        // string, so a name saved by the game loads as raw JSON.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowing) tag.putBoolean("Glowing", true);
        if (persistentData != null) tag.put("ForgeData", persistentData.copy());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.put("ForgeCaps", caps);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // The game clamps the position to the world limits, zeroes any motion component above 10
        // in size and rejects a non-finite position. Here values load as saved, so Motion [20, 0,
        // 0] stays 20.
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPosRaw(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
        }
        f_19854_ = getX();
        yo = getY();
        f_19856_ = getZ();
        f_19859_ = getYRot();
        f_19860_ = getXRot();
        f_19789_ = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) setUUID(tag.getUUID("UUID"));
        if (tag.contains("CustomName", Tag.TAG_STRING)) customName = Component.literal(tag.getString("CustomName"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        if (tag.contains("ForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("ForgeData").copy();
        if (tag.contains("ForgeCaps", Tag.TAG_COMPOUND)) deserializeCaps(tag.getCompound("ForgeCaps"));
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            tags.clear();
            ListTag list = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        }
        m_20011_(m_142242_());
        m_7378_(tag);
    }

    private static ListTag doubleList(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    @Override
    public String toString() {
        String levelName = level == null ? "~NULL~" : level.toString();
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, l='%s', x=%.2f, y=%.2f, z=%.2f]",
                getClass().getSimpleName(), getName().getString(), id, levelName, getX(), getY(), getZ());
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
