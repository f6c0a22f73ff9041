// Stand-in for the host (Minecraft 1.20.1): a tool that mines a set of blocks faster (pickaxe, axe, shovel, hoe).
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends TieredItem {
    private final TagKey<Block> blocks;
    protected final float speed;
    private final float attackDamageBaseline;
    private final float attackSpeed;
    private Multimap<Attribute, AttributeModifier> defaultModifiers;

    public DiggerItem(float attackDamageModifier, float attackSpeedModifier, Tier tier, TagKey<Block> blocks, Item.Properties properties) {
        super(tier, properties);
        this.blocks = blocks;
        this.speed = tier.m_6624_();
        this.attackDamageBaseline = attackDamageModifier + tier.m_6631_();
        this.attackSpeed = attackSpeedModifier;
    }

    static TagKey<Block> mineable(String tool) {
        return TagKey.create(Registries.BLOCK, new ResourceLocation("mineable/" + tool));
    }

    public TagKey<Block> getBlocks() {
        return blocks;
    }

    public float getAttackDamage() {
        return attackDamageBaseline;
    }

    /**
     * Whether the tool is meant for the state: the block tag when tags are loaded; without loaded
     * tags (the usual case in the stand-in), a guess from the block's sound group.
     */
    protected boolean isForBlock(BlockState state) {
        var tag = BuiltInRegistries.BLOCK.getTag(blocks);
        if (tag.isPresent() && tag.get().size() > 0) return state.is(blocks);
        if (state.isAir()) return false;
        Set<SoundType> sounds = switch (blocks.location().getPath()) {
            case "mineable/pickaxe" -> Set.of(SoundType.STONE, SoundType.DEEPSLATE, SoundType.POLISHED_DEEPSLATE,
                    SoundType.DEEPSLATE_BRICKS, SoundType.TUFF, SoundType.CALCITE, SoundType.METAL, SoundType.NETHERRACK,
                    SoundType.NETHER_BRICKS, SoundType.ANCIENT_DEBRIS, SoundType.LANTERN, SoundType.BASALT,
                    SoundType.AMETHYST, SoundType.CHAIN, SoundType.NETHERITE_BLOCK, SoundType.ANVIL);
            case "mineable/axe" -> Set.of(SoundType.WOOD, SoundType.NETHER_WOOD, SoundType.BAMBOO, SoundType.LADDER);
            case "mineable/shovel" -> Set.of(SoundType.GRAVEL, SoundType.SAND, SoundType.SNOW, SoundType.SOUL_SAND,
                    SoundType.SOUL_SOIL, SoundType.ROOTED_DIRT, SoundType.MUD);
            case "mineable/hoe" -> Set.of(SoundType.MOSS, SoundType.SCULK, SoundType.WET_GRASS);
            default -> Set.of();
        };
        return sounds.contains(state.getSoundType());
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return isForBlock(state) ? speed : 1.0F;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.hurtAndBreak(2, attacker, entity -> { });
        return true;
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (!level.isClientSide && state.getDestroySpeed(level, pos) != 0.0F) {
            stack.hurtAndBreak(1, miner, entity -> { });
        }
        return true;
    }

    /**
     * The tool level a block needs for its drops, as vanilla's needs_diamond_tool, needs_iron_tool
     * and needs_stone_tool tags hold it for the vanilla blocks (by id; tags of those names are not
     * loaded): 3, 2, 1, else 0.
     */
    static int neededLevel(BlockState state) {
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        if (Set.of("obsidian", "crying_obsidian", "respawn_anchor", "ancient_debris", "netherite_block").contains(id)) return 3;
        if (id.matches("(deepslate_)?(diamond|emerald|gold|redstone)_ore|(diamond|emerald|gold|raw_gold)_block")) return 2;
        if (id.matches("(deepslate_)?(iron|copper|lapis)_ore|(iron|raw_iron|copper|raw_copper|lapis)_block")) return 1;
        return 0;
    }

    /** The block is meant for this tool and the tool's tier reaches the level the block needs. */
    @Override
    public boolean isCorrectToolForDrops(BlockState state) {
        return getTier().m_6604_() >= neededLevel(state) && isForBlock(state);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return isCorrectToolForDrops(state);
    }

    /** Attack damage and speed in the main hand (built on first use). */
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != EquipmentSlot.MAINHAND) return super.m_7167_(slot);
        if (defaultModifiers == null) {
            defaultModifiers = ImmutableMultimap.<Attribute, AttributeModifier>builder()
                    .put(Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Tool modifier", attackDamageBaseline, AttributeModifier.Operation.ADDITION))
                    .put(Attributes.f_22283_, new AttributeModifier(BASE_ATTACK_SPEED_UUID, "Tool modifier", attackSpeed, AttributeModifier.Operation.ADDITION))
                    .build();
        }
        return defaultModifiers;
    }
}
