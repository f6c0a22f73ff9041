// Stand-in for the host (Minecraft 1.20.1 / Forge 47): a stack of items with a count and an NBT tag.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null);
    public static final ItemStack f_41583_ = EMPTY;
    public static final DecimalFormat ATTRIBUTE_MODIFIER_FORMAT = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
    public static final String TAG_ENCH = "Enchantments";
    public static final String TAG_DISPLAY = "display";
    public static final String TAG_DISPLAY_NAME = "Name";
    public static final String TAG_LORE = "Lore";
    public static final String TAG_DAMAGE = "Damage";

    private final Item item;
    private int count;
    private int popTime;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** Forge: a stack with capability data (the stand-in attaches no item capabilities, so it is ignored). */
    public ItemStack(ItemLike item, int count, CompoundTag capNBT) {
        this(item, count);
    }

    private ItemStack(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.tryParse(saved.getString("id"));
        Item found = id == null ? null : BuiltInRegistries.ITEM.get(id);
        this.item = found == null ? Items.AIR : found;
        this.count = saved.getByte("Count");
        // Minecraft also passes the loaded tag to the item's verifyTagAfterLoad and reads Forge
        // capability data from ForgeCaps; this stub does neither.
        if (saved.contains("tag", 10)) this.tag = saved.getCompound("tag").copy();
        if (this.item.canBeDepleted()) setDamageValue(getDamageValue());
    }

    /** Reads a stack written by save; unknown items give an empty stack. */
    public static ItemStack of(CompoundTag saved) {
        try {
            ItemStack stack = new ItemStack(saved);
            return stack.isEmpty() ? EMPTY : stack;
        } catch (RuntimeException e) {
            return EMPTY;
        }
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        return of(saved);
    }

    // ---- Item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public boolean m_41619_() {
        return isEmpty();
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Item m_41720_() {
        return getItem();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean m_150930_(Item other) {
        return is(other);
    }

    public boolean is(TagKey<Item> tagKey) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tagKey);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public int m_41613_() {
        return getCount();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void m_41764_(int count) {
        setCount(count);
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void m_41769_(int amount) {
        grow(amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void m_41774_(int amount) {
        shrink(amount);
    }

    /** Takes up to amount items off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.setPopTime(popTime);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    public ItemStack m_41777_() {
        return copy();
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack m_255036_(int count) {
        return copyWithCount(count);
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize(this);
    }

    public int m_41741_() {
        return getMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public void setPopTime(int popTime) {
        this.popTime = popTime;
    }

    // ---- NBT ----

    public boolean hasTag() {
        return !isEmpty() && tag != null && !tag.isEmpty();
    }

    public boolean m_41782_() {
        return hasTag();
    }

    /** The tag, null when the stack has none. */
    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag m_41783_() {
        return getTag();
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag m_41784_() {
        return getOrCreateTag();
    }

    public void setTag(CompoundTag tag) {
        // Unlike Minecraft, a non-null tag is not passed to the item's verifyTagAfterLoad here;
        // only the damage value is re-applied.
        this.tag = tag;
        if (getItem().canBeDepleted()) setDamageValue(getDamageValue());
    }

    public CompoundTag getTagElement(String key) {
        return tag != null && tag.contains(key, 10) ? tag.getCompound(key) : null;
    }

    public CompoundTag getOrCreateTagElement(String key) {
        if (tag != null && tag.contains(key, 10)) return tag.getCompound(key);
        CompoundTag element = new CompoundTag();
        addTagElement(key, element);
        return element;
    }

    public void addTagElement(String key, net.minecraft.nbt.Tag element) {
        getOrCreateTag().put(key, element);
    }

    public void removeTagKey(String key) {
        if (tag != null && tag.contains(key)) {
            tag.remove(key);
            if (tag.isEmpty()) tag = null;
        }
    }

    /** Writes "id", "Count" and "tag" into the given compound and returns it. */
    public CompoundTag save(CompoundTag out) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(getItem());
        out.putString("id", key == null ? "minecraft:air" : key.toString());
        out.putByte("Count", (byte) count);
        if (tag != null) out.put("tag", tag.copy());
        return out;
    }

    public CompoundTag m_41739_(CompoundTag out) {
        return save(out);
    }

    // ---- Damage ----

    public boolean isDamageableItem() {
        if (isEmpty() || !getItem().isDamageable(this)) return false;
        return tag == null || !tag.getBoolean("Unbreakable");
    }

    public boolean m_41763_() {
        return isDamageableItem();
    }

    public boolean isDamaged() {
        return isDamageableItem() && getItem().isDamaged(this);
    }

    public boolean m_41768_() {
        return isDamaged();
    }

    public int getDamageValue() {
        return getItem().getDamage(this);
    }

    public int m_41773_() {
        return getDamageValue();
    }

    public void setDamageValue(int damage) {
        getItem().setDamage(this, damage);
    }

    public void m_41721_(int damage) {
        setDamageValue(damage);
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage(this);
    }

    public int m_41776_() {
        return getMaxDamage();
    }

    /**
     * Adds damage, each point possibly cancelled by Unbreaking as in vanilla; returns whether the
     * stack is now broken (damage at or above the maximum).
     */
    public boolean hurt(int amount, RandomSource random, ServerPlayer player) {
        if (!isDamageableItem()) return false;
        if (amount > 0) {
            int unbreaking = EnchantmentHelper.getItemEnchantmentLevel(Enchantments.UNBREAKING, this);
            int ignored = 0;
            for (int i = 0; unbreaking > 0 && i < amount; i++) {
                boolean armor = getItem() instanceof ArmorItem;
                if (!(armor && random.nextFloat() < 0.6F) && random.nextInt(unbreaking + 1) > 0) ignored++;
            }
            amount -= ignored;
            if (amount <= 0) return false;
        }
        // The player argument is unused in this stub; Minecraft fires the item-durability-changed
        // advancement trigger for a non-null player before applying the damage.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        return damage >= getMaxDamage();
    }

    /**
     * Damages the stack on behalf of an entity (not on clients, not for creative players); when it
     * breaks, calls onBroken, shrinks the stack by one and resets its damage.
     */
    public <T extends LivingEntity> void hurtAndBreak(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_) return;
        if (entity instanceof Player player && player.m_150110_().f_35937_) return;
        if (!isDamageableItem()) return;
        amount = getItem().damageItem(this, amount, entity, onBroken);
        if (hurt(amount, entity.m_217043_(), entity instanceof ServerPlayer serverPlayer ? serverPlayer : null)) {
            onBroken.accept(entity);
            // Minecraft also awards a player the item-broken statistic at this point; this stub
            // does not.
            shrink(1);
            setDamageValue(0);
        }
    }

    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        hurtAndBreak(amount, entity, onBroken);
    }

    // ---- Enchantments ----

    /** The "Enchantments" list of the tag (a new empty list when there is none). */
    public ListTag getEnchantmentTags() {
        return tag != null ? tag.getList(TAG_ENCH, 10) : new ListTag();
    }

    public void enchant(Enchantment enchantment, int level) {
        CompoundTag root = getOrCreateTag();
        if (!root.contains(TAG_ENCH, 9)) root.put(TAG_ENCH, new ListTag());
        ListTag list = root.getList(TAG_ENCH, 10);
        list.add(EnchantmentHelper.storeEnchantment(EnchantmentHelper.getEnchantmentId(enchantment), (byte) level));
    }

    public boolean isEnchanted() {
        return tag != null && tag.contains(TAG_ENCH, 9) && !tag.getList(TAG_ENCH, 10).isEmpty();
    }

    public boolean isEnchantable() {
        return getItem().m_8120_(this) && !isEnchanted();
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return getItem().getEnchantmentLevel(this, enchantment);
    }

    public Map<Enchantment, Integer> getAllEnchantments() {
        return getItem().getAllEnchantments(this);
    }

    public boolean canApplyAtEnchantingTable(Enchantment enchantment) {
        return getItem().canApplyAtEnchantingTable(this, enchantment);
    }

    public boolean isBookEnchantable(ItemStack book) {
        return getItem().isBookEnchantable(this, book);
    }

    public int getEnchantmentValue() {
        return getItem().getEnchantmentValue(this);
    }

    public boolean hasFoil() {
        return getItem().m_5812_(this);
    }

    public boolean m_41790_() {
        return hasFoil();
    }

    public Rarity getRarity() {
        return getItem().getRarity(this);
    }

    // ---- Names ----

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    /** The custom name from the display tag, else the item's name. */
    public Component getHoverName() {
        CompoundTag display = getTagElement(TAG_DISPLAY);
        if (display != null && display.contains(TAG_DISPLAY_NAME, 8)) {
            // Malformed JSON gives a literal of the raw string here, where Minecraft removes the
            // Name and falls back to the item's name; only a top-level translate or text key is
            // read, so styles, extra parts and translation arguments are dropped.
            Component custom = nameFromJson(display.getString(TAG_DISPLAY_NAME));
            if (custom != null) return custom;
            display.remove(TAG_DISPLAY_NAME);
        }
        return getItem().getName(this);
    }

    public ItemStack setHoverName(Component name) {
        CompoundTag display = getOrCreateTagElement(TAG_DISPLAY);
        if (name != null) display.putString(TAG_DISPLAY_NAME, nameToJson(name));
        else display.remove(TAG_DISPLAY_NAME);
        return this;
    }

    public ItemStack m_41714_(Component name) {
        return setHoverName(name);
    }

    public boolean hasCustomHoverName() {
        CompoundTag display = getTagElement(TAG_DISPLAY);
        return display != null && display.contains(TAG_DISPLAY_NAME, 8);
    }

    /** "[name]" in the colour of the stack's rarity. */
    public Component getDisplayName() {
        MutableComponent name = Component.empty().append(getHoverName());
        if (hasCustomHoverName()) name.withStyle(net.minecraft.ChatFormatting.ITALIC);
        // Minecraft applies the rarity style and a show-item hover event only to a non-empty
        // stack; here the rarity colour is always applied and no hover event is set.
        return Component.literal("[").append(name).append("]").withStyle(getRarity().color);
    }

    /** Custom names are kept as JSON text: {"translate": key} or {"text": string}. */
    private static String nameToJson(Component name) {
        JsonObject json = new JsonObject();
        // Minecraft writes the full text-component JSON; this keeps only a bare translation key or
        // the flattened plain string, losing style, arguments and sibling structure.
        if (name.getContents() instanceof TranslatableContents translatable && name.getSiblings().isEmpty()) {
            json.addProperty("translate", translatable.getKey());
        } else {
            json.addProperty("text", name.getString());
        }
        return json.toString();
    }

    private static Component nameFromJson(String json) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            if (object.has("translate")) return Component.translatable(object.get("translate").getAsString());
            if (object.has("text")) return Component.literal(object.get("text").getAsString());
            return null;
        } catch (RuntimeException e) {
            return Component.literal(json);
        }
    }

    // ---- Attributes ----

    /** The attribute modifiers of the stack in a slot (Forge's ItemAttributeModifierEvent is posted). */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) {
        // An AttributeModifiers list in the stack's tag is ignored here, whereas Minecraft uses it
        // in place of the item's own modifiers.
        Multimap<Attribute, AttributeModifier> modifiers = getItem().getAttributeModifiers(slot, this);
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot, modifiers);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        return getAttributeModifiers(slot);
    }

    // ---- Use ----

    public InteractionResult useOn(UseOnContext context) {
        // Minecraft also enforces the adventure-mode CanPlaceOn check and awards the item-used
        // statistic on success; this stub only asks the item.
        return getItem().m_6225_(context);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().m_7203_(level, player, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().m_5922_(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().m_5551_(this, level, entity, timeLeft);
    }

    public int getUseDuration() {
        return getItem().m_8105_(this);
    }

    public UseAnim getUseAnimation() {
        return getItem().m_6164_(this);
    }

    public void hurtEnemy(LivingEntity target, Player attacker) {
        // The item's result is ignored here; Minecraft awards the attacker the item-used statistic
        // when the item's hurtEnemy returns true.
        getItem().m_7579_(this, target, attacker);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (popTime > 0) popTime--;
        getItem().m_6883_(this, level, entity, slot, selected);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public float m_41691_(BlockState state) {
        return getDestroySpeed(state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public boolean m_41735_(BlockState state) {
        return isCorrectToolForDrops(state);
    }

    // ---- Comparisons ----

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameTags(a, b);
    }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return matches(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.tag, b.tag);
    }

    public boolean equals(ItemStack other, boolean limitTags) {
        return matches(this, other);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
