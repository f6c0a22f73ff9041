// Stand-in for the host (Minecraft 1.20.1 / Forge 47): a player. Inventory, abilities, food, experience,
// cooldowns and open menu are kept; Forge's attack, toss, experience and name events are posted.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu f_36095_;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu f_36096_;
    public int f_36078_;
    public int totalExperience;
    public float experienceProgress;
    protected int attackStrengthTicker;
    private int score;
    private Component displayname;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        // A profile without an id keeps the entity's random UUID here; the game instead derives an
        // offline-player UUID from the profile name.
        setUUID(gameProfile.getId() != null ? gameProfile.getId() : getUUID());
        this.f_36095_ = new InventoryMenu(inventory, !level.isClientSide, this);
        this.inventoryMenu = f_36095_;
        this.f_36096_ = f_36095_;
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(ForgeMod.ENTITY_REACH.get());
    }

    // ---- identity ----

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public GameProfile m_36316_() {
        return getGameProfile();
    }

    @Override
    public Component m_7755_() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String m_6302_() {
        return gameProfile.getName();
    }

    /** Forge: the display name, as PlayerEvent.NameFormat listeners made it (cached until refreshDisplayName). */
    @Override
    public Component m_5446_() {
        if (displayname == null) {
            PlayerEvent.NameFormat event = new PlayerEvent.NameFormat(this, m_7755_());
            MinecraftForge.EVENT_BUS.post(event);
            displayname = event.getDisplayname();
        }
        // Returned as the event left it; the game also adds Forge prefixes and suffixes, team
        // formatting, and hover and click text.
        return displayname;
    }

    public void refreshDisplayName() {
        displayname = null;
    }

    // ---- kept parts ----

    public Inventory getInventory() {
        return inventory;
    }

    public Inventory m_150109_() {
        return getInventory();
    }

    /** True when the block drops without a tool, or the selected item is the right tool for it. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        // Forge's PlayerEvent.HarvestCheck is not posted here, so listeners cannot change this
        // answer as they can in the game.
        return !state.requiresCorrectToolForDrops() || getInventory().getSelected().isCorrectToolForDrops(state);
    }

    public boolean m_36298_(BlockState state) {
        return hasCorrectToolForDrops(state);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Abilities m_150110_() {
        return getAbilities();
    }

    public void m_6885_() {
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public ItemCooldowns m_36335_() {
        return getCooldowns();
    }

    public AbstractContainerMenu getContainerMenu() {
        return f_36096_;
    }

    public void setContainerMenu(AbstractContainerMenu menu) {
        this.f_36096_ = menu;
    }

    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    public boolean isCreative() {
        return m_7500_();
    }

    @Override
    public boolean m_5833_() {
        return false;
    }

    // ---- equipment through the inventory ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.EMPTY : stack;
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.f_35977_, value);
            case OFFHAND -> inventory.offhand.set(0, value);
            default -> inventory.armor.set(slot.getIndex(), value);
        }
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.add(stack);
    }

    public boolean addItem(ItemStack stack) {
        return m_36356_(stack);
    }

    /** Throws the stack in front of the player (Forge: ItemTossEvent; canceled keeps nothing). */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        // Here the flag means a random throw and no thrower is recorded; in the game this
        // two-argument drop never throws randomly, and the flag records the thrower.
        return drop(stack, throwRandomly, false);
    }

    public ItemEntity m_36176_(ItemStack stack, boolean throwRandomly) {
        return drop(stack, throwRandomly);
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean traceItem) {
        if (stack.isEmpty() || level() == null) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (traceItem) item.setThrower(getUUID());
        if (throwRandomly) {
            float speed = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * ((float) Math.PI * 2F);
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            float rad = (float) Math.PI / 180F;
            item.setDeltaMovement(-Math.sin(getYRot() * rad) * Math.cos(getXRot() * rad) * 0.3,
                    -Math.sin(getXRot() * rad) * 0.3 + 0.1, Math.cos(getYRot() * rad) * Math.cos(getXRot() * rad) * 0.3);
        }
        // Every drop call posts the event and spawns the item here; in the game only the
        // two-argument drop does so, while the three-argument one just returns the built entity.
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    // ---- experience ----

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public int getExperienceReward() {
        // The game gives nothing when the keepInventory rule is on or the player is a spectator;
        // this stub ignores both.
        return Math.min(f_36078_ * 7, 100);
    }

    // ---- combat ----

    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    public float getAttackStrengthScale(float adjustTicks) {
        return Math.max(0.0F, Math.min(1.0F, ((float) attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay()));
    }

    public float m_36403_(float adjustTicks) {
        return getAttackStrengthScale(adjustTicks);
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /** A melee attack: Forge's AttackEntityEvent first, then player attack damage scaled by the swing charge. */
    public void attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float scale = getAttackStrengthScale(0.5F);
        // Only this charge scaling is kept; the game's attack also adds enchantment damage,
        // critical hits, sweeping, knockback, fire, sounds and exhaustion.
        damage *= 0.2F + scale * scale * 0.8F;
        resetAttackStrengthTicker();
        if (damage > 0.0F && target.hurt(damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
            // A landed hit on a living target is told to the held item (its wear and on-hit hooks)
            ItemStack weapon = getMainHandItem();
            if (!weapon.isEmpty() && target instanceof LivingEntity living) weapon.hurtEnemy(living, this);
        }
    }

    /** Puts the used shield on a 100-tick cooldown and lowers it. */
    public void disableShield(boolean becauseOfAxe) {
        if (!isBlocking()) return;
        // The game disables the shield only on a random roll, more likely when the hit comes from
        // an axe; here it always happens and the flag is unused.
        cooldowns.addCooldown(getUseItem().getItem(), 100);
        stopUsingItem();
    }

    public void m_36384_(boolean becauseOfAxe) {
        disableShield(becauseOfAxe);
    }

    // ---- messages, stats, menus ----

    /** Shows a message on the player's screen (chat or action bar); players other than server players ignore it. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        m_5661_(message, actionBar);
    }

    public void awardStat(ResourceLocation stat) {
    }

    public void m_36220_(ResourceLocation stat) {
        awardStat(stat);
    }

    public void awardStat(ResourceLocation stat, int amount) {
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6915_() {
        f_36096_ = f_36095_;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        net.minecraftforge.event.ForgeEventFactory.onPlayerPreTick(this);
        super.m_8119_();
        attackStrengthTicker++;
        cooldowns.tick();
        net.minecraftforge.event.ForgeEventFactory.onPlayerPostTick(this);
    }

    // ---- saving ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.f_35977_);
        tag.putInt("Score", score);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", f_36078_);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.f_35977_ = tag.getInt("SelectedItemSlot");
        score = tag.getInt("Score");
        experienceProgress = tag.getFloat("XpP");
        f_36078_ = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
