// Stand-in for the host (Forge 47): Forge's common tags ("forge:..."), bound to their vanilla members.
package net.minecraftforge.common;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class Tags {
    private Tags() {
    }

    public static void init() {
        Blocks.init();
        Items.init();
    }

    @SuppressWarnings("unchecked")
    private static <T> void bind(Registry<T> registry, TagKey<T> tag, String... vanillaIds) {
        if (!(registry instanceof MappedRegistry<?> mapped)) return;
        java.util.List<T> values = new java.util.ArrayList<>();
        for (String id : vanillaIds) {
            ResourceLocation loc = new ResourceLocation(id);
            if (registry.containsKey(loc)) values.add(registry.get(loc));
        }
        ((MappedRegistry<T>) mapped).addToTag(tag, (T[]) values.toArray());
    }

    public static class Blocks {
        private static final String[] ORE_IDS = {"coal_ore", "deepslate_coal_ore", "copper_ore", "deepslate_copper_ore",
                "diamond_ore", "deepslate_diamond_ore", "emerald_ore", "deepslate_emerald_ore", "gold_ore", "deepslate_gold_ore",
                "nether_gold_ore", "iron_ore", "deepslate_iron_ore", "lapis_ore", "deepslate_lapis_ore", "redstone_ore",
                "deepslate_redstone_ore", "nether_quartz_ore", "ancient_debris"};

        public static final TagKey<Block> ORES = tag("ores");
        public static final TagKey<Block> COBBLESTONE = tag("cobblestone");
        public static final TagKey<Block> STONE = tag("stone");
        public static final TagKey<Block> CHESTS = tag("chests");

        static {
            // Forge declares only the keys and fills these tags from data-pack tag files each time
            // tags load. This stub puts in fixed vanilla members when the class is initialized. It
            // silently skips any id the registry lacks and does nothing for a registry that is not
            // a MappedRegistry.
            bind(BuiltInRegistries.BLOCK, ORES, ORE_IDS);
            bind(BuiltInRegistries.BLOCK, COBBLESTONE, "cobblestone", "infested_cobblestone", "mossy_cobblestone", "cobbled_deepslate");
            bind(BuiltInRegistries.BLOCK, STONE, "andesite", "diorite", "granite", "infested_stone", "stone", "polished_andesite",
                    "polished_diorite", "polished_granite", "deepslate", "polished_deepslate", "infested_deepslate", "tuff");
            bind(BuiltInRegistries.BLOCK, CHESTS, "chest", "ender_chest", "trapped_chest");
        }

        private Blocks() {
        }

        private static void init() {
        }

        private static TagKey<Block> tag(String name) {
            return TagKey.create(Registries.BLOCK, new ResourceLocation("forge", name));
        }
    }

    public static class Items {
        public static final TagKey<Item> ORES = tag("ores");
        public static final TagKey<Item> COBBLESTONE = tag("cobblestone");
        public static final TagKey<Item> STONE = tag("stone");
        public static final TagKey<Item> INGOTS = tag("ingots");
        public static final TagKey<Item> INGOTS_IRON = tag("ingots/iron");
        public static final TagKey<Item> INGOTS_GOLD = tag("ingots/gold");
        public static final TagKey<Item> INGOTS_COPPER = tag("ingots/copper");
        public static final TagKey<Item> INGOTS_NETHERITE = tag("ingots/netherite");
        public static final TagKey<Item> GEMS = tag("gems");
        public static final TagKey<Item> GEMS_DIAMOND = tag("gems/diamond");
        public static final TagKey<Item> GEMS_EMERALD = tag("gems/emerald");
        public static final TagKey<Item> RODS_WOODEN = tag("rods/wooden");
        public static final TagKey<Item> STRING = tag("string");
        public static final TagKey<Item> LEATHER = tag("leather");

        static {
            // As with Blocks, the members are fixed here rather than read from tag files. The item
            // ores tag reuses the block ore ids, so it holds the block items of those ores.
            bind(BuiltInRegistries.ITEM, ORES, Blocks.ORE_IDS);
            bind(BuiltInRegistries.ITEM, COBBLESTONE, "cobblestone", "infested_cobblestone", "mossy_cobblestone", "cobbled_deepslate");
            bind(BuiltInRegistries.ITEM, STONE, "andesite", "diorite", "granite", "infested_stone", "stone", "polished_andesite",
                    "polished_diorite", "polished_granite", "deepslate", "polished_deepslate", "infested_deepslate", "tuff");
            bind(BuiltInRegistries.ITEM, INGOTS_IRON, "iron_ingot");
            bind(BuiltInRegistries.ITEM, INGOTS_GOLD, "gold_ingot");
            bind(BuiltInRegistries.ITEM, INGOTS_COPPER, "copper_ingot");
            bind(BuiltInRegistries.ITEM, INGOTS_NETHERITE, "netherite_ingot");
            bind(BuiltInRegistries.ITEM, INGOTS, "iron_ingot", "gold_ingot", "copper_ingot", "netherite_ingot", "brick", "nether_brick");
            bind(BuiltInRegistries.ITEM, GEMS_DIAMOND, "diamond");
            bind(BuiltInRegistries.ITEM, GEMS_EMERALD, "emerald");
            bind(BuiltInRegistries.ITEM, GEMS, "diamond", "emerald", "amethyst_shard", "lapis_lazuli", "quartz", "prismarine_crystals");
            bind(BuiltInRegistries.ITEM, RODS_WOODEN, "stick");
            bind(BuiltInRegistries.ITEM, STRING, "string");
            bind(BuiltInRegistries.ITEM, LEATHER, "leather");
        }

        private Items() {
        }

        private static void init() {
        }

        private static TagKey<Item> tag(String name) {
            return TagKey.create(Registries.ITEM, new ResourceLocation("forge", name));
        }
    }
}
