/*
 * Declares every item of the mod as a field of one Kotlin object, each holding the RegistryObject
 * that ModRegistries.ITEMS.register returns for an id and a supplier lambda that builds the item.
 * The fields initialize top to bottom on the first access to ModItems, so that access is what
 * issues all the register calls, while each item instance is built only when its supplier is
 * invoked. Block items reach into ModBlocks and spawn eggs into MorpgEntityTypes from inside their
 * suppliers, and artifacts go through HotbarArtifactItems.register instead of ITEMS directly.
 * HOTBAR_ARTIFACTS then gathers some of the artifact entries into an ordered list for other code
 * to iterate.
 */
package ru.renvovia.mmorpg.core.registry

import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.Rarity
import net.minecraftforge.common.ForgeSpawnEggItem
import net.minecraftforge.registries.RegistryObject

import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes
import ru.renvovia.mmorpg.core.items.ReinforcedShieldItem
import ru.renvovia.mmorpg.core.items.armor.ArteriumArmorItem
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactItem
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactItems
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType
import ru.renvovia.mmorpg.core.items.misc.ChaosEggBlockItem
import ru.renvovia.mmorpg.core.items.misc.ColiseumMapItem
import ru.renvovia.mmorpg.core.items.misc.DruidBondThreadItem
import ru.renvovia.mmorpg.core.items.misc.EnhancedExperienceBottleItem
import ru.renvovia.mmorpg.core.items.misc.LevelCapTomeItem
import ru.renvovia.mmorpg.core.items.misc.ResetCoreItem
import ru.renvovia.mmorpg.core.items.misc.RetrainTomeItem
import ru.renvovia.mmorpg.core.items.misc.SoulSceptreItem
import ru.renvovia.mmorpg.core.items.misc.SoulTormentorItem
import ru.renvovia.mmorpg.core.items.misc.SuspiciousSpyglassItem
import ru.renvovia.mmorpg.core.items.misc.TutorialBookItem
import ru.renvovia.mmorpg.core.items.weapons.PatchWeaponTier
import ru.renvovia.mmorpg.core.items.weapons.WarBatItem
import ru.renvovia.mmorpg.core.items.weapons.WarDaggerItem
import ru.renvovia.mmorpg.core.items.weapons.WarHammerItem
import ru.renvovia.mmorpg.core.items.weapons.WarScytheItem

/**
 * Kotlin initializes these vals in declaration order, so a field may refer only to fields declared
 * above it; the registry ids passed as strings must also stay distinct from one another, since
 * each names one entry in ModRegistries.ITEMS.
 */
object ModItems {
    /**
     * Builds a new Item.Properties on every call and hands stackSize to m_41487_, so chaining
     * further setters on one result never leaks into another item. Callers that omit the argument
     * get 64, which is why props() and props(64) behave the same below.
     */
    private fun props(stackSize: Int = 64) = Item.Properties().m_41487_(stackSize)

    /**
     * Named function rather than a lambda so CHAOS_EGG can pass it as a function reference;
     * props(64) here equals the default props().
     */
    private fun chaosEgg(): Item = ChaosEggBlockItem(props(64))

    /**
     * The lambda is the supplier given to register, so RetrainTomeItem is constructed when the
     * supplier runs, not while this field initializes.
     */
    val RETRAIN_TOME: RegistryObject<Item> = ModRegistries.ITEMS.register("retrain_tome") {
        RetrainTomeItem(props())
    }
    /**
     * The field is TRAINING_TOME but the id and the class are different words; lookups by id must
     * use "training_tome", and the built object is a LevelCapTomeItem.
     */
    val TRAINING_TOME: RegistryObject<Item> = ModRegistries.ITEMS.register("training_tome") {
        LevelCapTomeItem(props(1).m_41497_(Rarity.RARE))
    }
    /**
     * m_41503_ receives 10 and m_41497_ receives the Rarity; both are chained on the stack-of-one
     * properties before the item is built.
     */
    val SUSPICIOUS_SPYGLASS: RegistryObject<Item> = ModRegistries.ITEMS.register("suspicious_spyglass") {
        SuspiciousSpyglassItem(props(1).m_41503_(10).m_41497_(Rarity.UNCOMMON))
    }
    val TUTORIAL_BOOK: RegistryObject<Item> = ModRegistries.ITEMS.register("tutorial_book") {
        TutorialBookItem(props(1).m_41497_(Rarity.UNCOMMON))
    }
    val COLISEUM_MAP: RegistryObject<Item> = ModRegistries.ITEMS.register("coliseum_map") {
        ColiseumMapItem(props(1).m_41497_(Rarity.RARE))
    }
    val DRUID_BOND_THREAD: RegistryObject<Item> = ModRegistries.ITEMS.register("druid_bond_thread") {
        DruidBondThreadItem(props(1))
    }
    val RESET_CORE: RegistryObject<Item> = ModRegistries.ITEMS.register("reset_core") {
        ResetCoreItem(props(1))
    }
    val ENHANCED_EXPERIENCE_BOTTLE: RegistryObject<Item> = ModRegistries.ITEMS.register("enhanced_experience_bottle") {
        EnhancedExperienceBottleItem(props(16))
    }
    /**
     * ::chaosEgg satisfies the same supplier shape as the lambdas above, so ChaosEggBlockItem is
     * still built lazily on each invocation of the supplier.
     */
    val CHAOS_EGG: RegistryObject<Item> = ModRegistries.ITEMS.register("chaos_egg", ::chaosEgg)
    /**
     * m_41486_ takes no argument and is chained before the Rarity call; the same chain appears on
     * SOUL_SCEPTRE with a different Rarity.
     */
    val SOUL_TORMENTOR: RegistryObject<Item> = ModRegistries.ITEMS.register("soul_tormentor") {
        SoulTormentorItem(props(1).m_41486_().m_41497_(Rarity.UNCOMMON))
    }
    /**
     * Unlike ROT_SIGIL and the later artifacts, this call passes two extra arguments, 80 and
     * false, after the Rarity. Neither this entry nor ROT_SIGIL appears in HOTBAR_ARTIFACTS, so
     * code that walks that list never sees them.
     */
    val HUNTER_GOGGLES: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(
        HotbarArtifactType.HUNTER_GOGGLES,
        Rarity.UNCOMMON,
        80,
        false
    )
    /**
     * Registered through HotbarArtifactItems, so the id comes from the HotbarArtifactType value
     * rather than a string literal written in this file.
     */
    val ROT_SIGIL: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(
        HotbarArtifactType.ROT_SIGIL,
        Rarity.RARE
    )
    val SOUL_SCEPTRE: RegistryObject<Item> = ModRegistries.ITEMS.register("soul_sceptre") {
        SoulSceptreItem(props(1).m_41486_().m_41497_(Rarity.EPIC))
    }
    /**
     * A plain Item with no subclass, so it carries no behaviour beyond its properties: stacks of
     * 16 at RARE.
     */
    val SHADOW_CRYSTAL: RegistryObject<Item> = ModRegistries.ITEMS.register("shadow_crystal") {
        Item(props(16).m_41497_(Rarity.RARE))
    }
    val REINFORCED_SHIELD: RegistryObject<Item> = ModRegistries.ITEMS.register("reinforced_shield") {
        ReinforcedShieldItem(props(1).m_41503_(840).m_41497_(Rarity.UNCOMMON))
    }
    /**
     * All five scythes share -3.0909f as their third argument; tiers differ only in the second,
     * fourth and fifth values, e.g. iron raises the fourth from stone's 0.05 to 0.10 while keeping
     * 0.04.
     */
    val STONE_WAR_SCYTHE: RegistryObject<Item> = ModRegistries.ITEMS.register("stone_war_scythe") {
        WarScytheItem(PatchWeaponTier.STONE, 6, -3.0909f, 0.05, 0.04)
    }
    val IRON_WAR_SCYTHE: RegistryObject<Item> = ModRegistries.ITEMS.register("iron_war_scythe") {
        WarScytheItem(PatchWeaponTier.IRON, 6, -3.0909f, 0.10, 0.04)
    }
    val GOLD_WAR_SCYTHE: RegistryObject<Item> = ModRegistries.ITEMS.register("gold_war_scythe") {
        // Gold is the only scythe with 7 in the second position instead of 6, and it also takes
        // the highest fifth value, 0.12, which netherite shares.
        WarScytheItem(PatchWeaponTier.GOLD, 7, -3.0909f, 0.05, 0.12)
    }
    val DIAMOND_WAR_SCYTHE: RegistryObject<Item> = ModRegistries.ITEMS.register("diamond_war_scythe") {
        WarScytheItem(PatchWeaponTier.DIAMOND, 6, -3.0909f, 0.15, 0.08)
    }
    val NETHERITE_WAR_SCYTHE: RegistryObject<Item> = ModRegistries.ITEMS.register("netherite_war_scythe") {
        // The trailing true is positional, so adding or reordering parameters in WarScytheItem
        // before it would silently shift its meaning; the hammer and bat entries name the same
        // idea as fireResistant instead.
        WarScytheItem(PatchWeaponTier.NETHERITE, 6, -3.0909f, 0.20, 0.12, true)
    }
    /**
     * Hammers share -3.375f; the fourth value climbs 0.40, 0.50, 0.60, 0.80 from stone through
     * netherite, with gold repeating stone's 0.40 and 8.
     */
    val STONE_WAR_HAMMER: RegistryObject<Item> = ModRegistries.ITEMS.register("stone_war_hammer") {
        WarHammerItem(PatchWeaponTier.STONE, 8, -3.375f, 0.40)
    }
    val IRON_WAR_HAMMER: RegistryObject<Item> = ModRegistries.ITEMS.register("iron_war_hammer") {
        WarHammerItem(PatchWeaponTier.IRON, 9, -3.375f, 0.50)
    }
    val GOLD_WAR_HAMMER: RegistryObject<Item> = ModRegistries.ITEMS.register("gold_war_hammer") {
        WarHammerItem(PatchWeaponTier.GOLD, 8, -3.375f, 0.40)
    }
    val DIAMOND_WAR_HAMMER: RegistryObject<Item> = ModRegistries.ITEMS.register("diamond_war_hammer") {
        WarHammerItem(PatchWeaponTier.DIAMOND, 10, -3.375f, 0.60)
    }
    val NETHERITE_WAR_HAMMER: RegistryObject<Item> = ModRegistries.ITEMS.register("netherite_war_hammer") {
        WarHammerItem(PatchWeaponTier.NETHERITE, 11, -3.375f, 0.80, fireResistant = true)
    }
    /**
     * Bats pass their durability by name, from 276 for gold up to 1096 for netherite; every bat
     * keeps 0.20 as its fourth value.
     */
    val STONE_WAR_BAT: RegistryObject<Item> = ModRegistries.ITEMS.register("stone_war_bat") {
        WarBatItem(PatchWeaponTier.STONE, 8, -2.95f, 0.20, durability = 412)
    }
    val IRON_WAR_BAT: RegistryObject<Item> = ModRegistries.ITEMS.register("iron_war_bat") {
        WarBatItem(PatchWeaponTier.IRON, 9, -2.95f, 0.20, durability = 624)
    }
    /**
     * Gold is the only bat with -2.69f instead of -2.95f, and it has the lowest second value, 7,
     * and lowest durability.
     */
    val GOLD_WAR_BAT: RegistryObject<Item> = ModRegistries.ITEMS.register("gold_war_bat") {
        WarBatItem(PatchWeaponTier.GOLD, 7, -2.69f, 0.20, durability = 276)
    }
    val DIAMOND_WAR_BAT: RegistryObject<Item> = ModRegistries.ITEMS.register("diamond_war_bat") {
        WarBatItem(PatchWeaponTier.DIAMOND, 10, -2.95f, 0.20, durability = 978)
    }
    val NETHERITE_WAR_BAT: RegistryObject<Item> = ModRegistries.ITEMS.register("netherite_war_bat") {
        WarBatItem(PatchWeaponTier.NETHERITE, 11, -2.95f, 0.20, durability = 1096, fireResistant = true)
    }
    /**
     * Daggers differ only by tier; every one passes 1 and -1.75f, and only netherite adds the
     * positional true.
     */
    val STONE_WAR_DAGGER: RegistryObject<Item> = ModRegistries.ITEMS.register("stone_war_dagger") {
        WarDaggerItem(PatchWeaponTier.STONE, 1, -1.75f)
    }
    val IRON_WAR_DAGGER: RegistryObject<Item> = ModRegistries.ITEMS.register("iron_war_dagger") {
        WarDaggerItem(PatchWeaponTier.IRON, 1, -1.75f)
    }
    val GOLD_WAR_DAGGER: RegistryObject<Item> = ModRegistries.ITEMS.register("gold_war_dagger") {
        WarDaggerItem(PatchWeaponTier.GOLD, 1, -1.75f)
    }
    val DIAMOND_WAR_DAGGER: RegistryObject<Item> = ModRegistries.ITEMS.register("diamond_war_dagger") {
        WarDaggerItem(PatchWeaponTier.DIAMOND, 1, -1.75f)
    }
    val NETHERITE_WAR_DAGGER: RegistryObject<Item> = ModRegistries.ITEMS.register("netherite_war_dagger") {
        WarDaggerItem(PatchWeaponTier.NETHERITE, 1, -1.75f, true)
    }
    /**
     * The crafting materials below are plain Items whose only differences are stack size and the
     * Rarity handed to m_41497_.
     */
    val DRAGON_SCALE: RegistryObject<Item> = ModRegistries.ITEMS.register("dragon_scale") {
        Item(props(64).m_41497_(Rarity.UNCOMMON))
    }
    val SOUL_SHARD: RegistryObject<Item> = ModRegistries.ITEMS.register("soul_shard") {
        Item(props(64).m_41497_(Rarity.UNCOMMON))
    }
    val ANCIENT_CORE: RegistryObject<Item> = ModRegistries.ITEMS.register("ancient_core") {
        Item(props(16).m_41497_(Rarity.RARE))
    }
    val BLESSED_INGOT: RegistryObject<Item> = ModRegistries.ITEMS.register("blessed_ingot") {
        Item(props(64).m_41497_(Rarity.UNCOMMON))
    }
    val DIREWOLF_TOOTH: RegistryObject<Item> = ModRegistries.ITEMS.register("direwolf_tooth") {
        Item(props(64).m_41497_(Rarity.UNCOMMON))
    }
    val HELLFOX_CINDER: RegistryObject<Item> = ModRegistries.ITEMS.register("hellfox_cinder") {
        Item(props(64).m_41497_(Rarity.UNCOMMON))
    }
    /**
     * ForgeSpawnEggItem takes the entity type as a supplier, followed by a background and a
     * highlight colour as packed RGB ints and the properties; props() leaves these eggs stackable
     * to 64.
     */
    val DIREWOLF_SPAWN_EGG: RegistryObject<Item> = ModRegistries.ITEMS.register("direwolf_spawn_egg") {
        ForgeSpawnEggItem(MorpgEntityTypes.DIREWOLF, 0x2C3328, 0xB6F27A, props())
    }
    val INFECTED_BEAR_SPAWN_EGG: RegistryObject<Item> = ModRegistries.ITEMS.register("infected_bear_spawn_egg") {
        ForgeSpawnEggItem(MorpgEntityTypes.INFECTED_BEAR, 0x3A4A20, 0x8A6B3A, props())
    }
    val CRYSTAL_GOLEM_SPAWN_EGG: RegistryObject<Item> = ModRegistries.ITEMS.register("crystal_golem_spawn_egg") {
        ForgeSpawnEggItem(MorpgEntityTypes.CRYSTAL_GOLEM, 0x1A1224, 0x5CE6FF, props())
    }
    val ZHARUN_SPAWN_EGG: RegistryObject<Item> = ModRegistries.ITEMS.register("zharun_spawn_egg") {
        ForgeSpawnEggItem(MorpgEntityTypes.ZHARUN, 0x3A2010, 0xE07020, props())
    }
    val HELLFOX_SPAWN_EGG: RegistryObject<Item> = ModRegistries.ITEMS.register("hellfox_spawn_egg") {
        ForgeSpawnEggItem(MorpgEntityTypes.HELLFOX, 0x2A0A0A, 0xFF4A1A, props())
    }
    val RESTLESS_SPIRIT_SPAWN_EGG: RegistryObject<Item> = ModRegistries.ITEMS.register("restless_spirit_spawn_egg") {
        ForgeSpawnEggItem(MorpgEntityTypes.RESTLESS_SPIRIT, 0x1A1A22, 0xC8D0E0, props())
    }
    val GHOST_SPAWN_EGG: RegistryObject<Item> = ModRegistries.ITEMS.register("ghost_spawn_egg") {
        ForgeSpawnEggItem(MorpgEntityTypes.GHOST, 0x14161E, 0xB6C2E0, props())
    }
    val FADED_KNIGHT_SPAWN_EGG: RegistryObject<Item> = ModRegistries.ITEMS.register("faded_knight_spawn_egg") {
        ForgeSpawnEggItem(MorpgEntityTypes.FADED_KNIGHT, 0x1C1218, 0x6A2030, props())
    }
    val HOLO_SPAWN_EGG: RegistryObject<Item> = ModRegistries.ITEMS.register("holo_spawn_egg") {
        ForgeSpawnEggItem(MorpgEntityTypes.HOLO, 0x6A4FA3, 0xE8D9F5, props())
    }
    /**
     * Registered under "undead_wolf", so the field name UNDEAD_WOLF_MODEL does not match the id
     * that lookups and resource files use.
     */
    val UNDEAD_WOLF_MODEL: RegistryObject<Item> = ModRegistries.ITEMS.register("undead_wolf") {
        Item(props(1).m_41497_(Rarity.EPIC))
    }
    /**
     * ModBlocks.DARKWOOD_LOG.get() runs inside the supplier, so the block is resolved only when
     * the item is built; calling get() directly in the field initializer would require the block
     * entry to be present already when ModItems initializes.
     */
    val DARKWOOD_LOG: RegistryObject<Item> = ModRegistries.ITEMS.register("darkwood_log") {
        BlockItem(ModBlocks.DARKWOOD_LOG.get(), props())
    }
    val DARKWOOD_PLANKS: RegistryObject<Item> = ModRegistries.ITEMS.register("darkwood_planks") {
        BlockItem(ModBlocks.DARKWOOD_PLANKS.get(), props())
    }
    val DARKWOOD_LEAVES: RegistryObject<Item> = ModRegistries.ITEMS.register("darkwood_leaves") {
        BlockItem(ModBlocks.DARKWOOD_LEAVES.get(), props())
    }
    val DARKWOOD_SAPLING: RegistryObject<Item> = ModRegistries.ITEMS.register("darkwood_sapling") {
        BlockItem(ModBlocks.DARKWOOD_SAPLING.get(), props())
    }
    val FERTILIZER_BLOCK: RegistryObject<Item> = ModRegistries.ITEMS.register("fertilizer_block") {
        BlockItem(ModBlocks.FERTILIZER_BLOCK.get(), props())
    }
    val IMPROVED_FERTILIZER_BLOCK: RegistryObject<Item> = ModRegistries.ITEMS.register("improved_fertilizer_block") {
        BlockItem(ModBlocks.IMPROVED_FERTILIZER_BLOCK.get(), props())
    }
    val FERTILIZER_PLOT: RegistryObject<Item> = ModRegistries.ITEMS.register("fertilizer_plot") {
        BlockItem(ModBlocks.FERTILIZER_PLOT.get(), props())
    }
    /**
     * The last of the string-registered items before the artifact block; like the other materials
     * it is a plain UNCOMMON Item in stacks of 64.
     */
    val REINFORCED_HANDLE: RegistryObject<Item> = ModRegistries.ITEMS.register("reinforced_handle") {
        Item(props(64).m_41497_(Rarity.UNCOMMON))
    }

    /**
     * Each artifact is one call keyed by its HotbarArtifactType with only a Rarity, so any other
     * per-artifact settings come from HotbarArtifactItems defaults rather than from this file.
     */
    val ETHEREAL_VISAGE: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.ETHEREAL_VISAGE, Rarity.EPIC)
    val FAIRY_TAIL: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.FAIRY_TAIL, Rarity.UNCOMMON)
    val EYE_OF_TRUTH: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.EYE_OF_TRUTH, Rarity.EPIC)
    val RAPIER: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.RAPIER, Rarity.EPIC)
    val BERSERKER_HELMET: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.BERSERKER_HELMET, Rarity.UNCOMMON)
    val SPIDER_LEGS: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.SPIDER_LEGS, Rarity.UNCOMMON)
    val SHADOW_AMULET: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.SHADOW_AMULET, Rarity.EPIC)
    val WIND_MANTLE: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.WIND_MANTLE, Rarity.UNCOMMON)
    val LIFE_STRAND: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.LIFE_STRAND, Rarity.RARE)
    val MASK_OF_HORROR: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.MASK_OF_HORROR, Rarity.UNCOMMON)
    val CRYSTAL_BALL: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.CRYSTAL_BALL, Rarity.RARE)
    val IRON_TREAD: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.IRON_TREAD, Rarity.UNCOMMON)
    val THUNDER_STAFF: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.THUNDER_STAFF, Rarity.RARE)
    val BERSERKER_GLOVES: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.BERSERKER_GLOVES, Rarity.UNCOMMON)
    val RECOVERY_CRYSTAL: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.RECOVERY_CRYSTAL, Rarity.RARE)
    val YAK_HORN: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.YAK_HORN, Rarity.UNCOMMON)
    val WIND_CLOAK: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.WIND_CLOAK, Rarity.UNCOMMON)
    val MANTLE: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.MANTLE, Rarity.UNCOMMON)
    val SOUL_VIAL: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.SOUL_VIAL, Rarity.UNCOMMON)
    val SPELL_EATER: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.SPELL_EATER, Rarity.RARE)
    val LIVING_RESIN: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.LIVING_RESIN, Rarity.UNCOMMON)
    val RETRIBUTION_BLADE: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.RETRIBUTION_BLADE, Rarity.EPIC)
    val WITHER_TOUCH: RegistryObject<HotbarArtifactItem> = HotbarArtifactItems.register(HotbarArtifactType.WITHER_TOUCH, Rarity.RARE)

    /**
     * Must stay after the 23 artifact fields it lists, because a reference to a val declared later
     * would still be null when listOf runs during initialization. The list order follows the
     * declaration order above; a new artifact is added to this list only if it is appended here by
     * hand.
     */
    val HOTBAR_ARTIFACTS: List<RegistryObject<HotbarArtifactItem>> = listOf(
        ETHEREAL_VISAGE,
        FAIRY_TAIL,
        EYE_OF_TRUTH,
        RAPIER,
        BERSERKER_HELMET,
        SPIDER_LEGS,
        SHADOW_AMULET,
        WIND_MANTLE,
        LIFE_STRAND,
        MASK_OF_HORROR,
        CRYSTAL_BALL,
        IRON_TREAD,
        THUNDER_STAFF,
        BERSERKER_GLOVES,
        RECOVERY_CRYSTAL,
        YAK_HORN,
        WIND_CLOAK,
        MANTLE,
        SOUL_VIAL,
        SPELL_EATER,
        LIVING_RESIN,
        RETRIBUTION_BLADE,
        WITHER_TOUCH
    )

    /**
     * The ore block items chain the Rarity onto default props(), so they stack to 64 and show as
     * RARE, and each resolves its block from ModBlocks only when its supplier runs.
     */
    val ARTERIUM_ORE: RegistryObject<Item> = ModRegistries.ITEMS.register("arterium_ore") {
        BlockItem(ModBlocks.ARTERIUM_ORE.get(), props().m_41497_(Rarity.RARE))
    }
    val ARTERIUM_DEEPSLATE_ORE: RegistryObject<Item> = ModRegistries.ITEMS.register("arterium_deepslate_ore") {
        BlockItem(ModBlocks.ARTERIUM_DEEPSLATE_ORE.get(), props().m_41497_(Rarity.RARE))
    }
    val ARTERIUM_END_ORE: RegistryObject<Item> = ModRegistries.ITEMS.register("arterium_end_ore") {
        BlockItem(ModBlocks.ARTERIUM_END_ORE.get(), props().m_41497_(Rarity.RARE))
    }
    /**
     * Nugget and ingot are plain Items at the default 64 stack; the ingot uses EPIC while the
     * nugget uses RARE.
     */
    val ARTERIUM_NUGGET: RegistryObject<Item> = ModRegistries.ITEMS.register("arterium_nugget") {
        Item(props().m_41497_(Rarity.RARE))
    }
    val ARTERIUM_INGOT: RegistryObject<Item> = ModRegistries.ITEMS.register("arterium_ingot") {
        Item(props().m_41497_(Rarity.EPIC))
    }
    /**
     * The four armor pieces share one ArteriumArmorItem class and differ only by ArmorItem.Type,
     * each built with a stack of one at EPIC.
     */
    val ARTERIUM_HELMET: RegistryObject<Item> = ModRegistries.ITEMS.register("arterium_helmet") {
        ArteriumArmorItem(ArmorItem.Type.HELMET, props(1).m_41497_(Rarity.EPIC))
    }
    val ARTERIUM_CHESTPLATE: RegistryObject<Item> = ModRegistries.ITEMS.register("arterium_chestplate") {
        ArteriumArmorItem(ArmorItem.Type.CHESTPLATE, props(1).m_41497_(Rarity.EPIC))
    }
    val ARTERIUM_LEGGINGS: RegistryObject<Item> = ModRegistries.ITEMS.register("arterium_leggings") {
        ArteriumArmorItem(ArmorItem.Type.LEGGINGS, props(1).m_41497_(Rarity.EPIC))
    }
    val ARTERIUM_BOOTS: RegistryObject<Item> = ModRegistries.ITEMS.register("arterium_boots") {
        ArteriumArmorItem(ArmorItem.Type.BOOTS, props(1).m_41497_(Rarity.EPIC))
    }
}
