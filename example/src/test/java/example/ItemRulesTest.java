/*
 * Checks item rules: rarity rolled on crafting, the anvil's rarity merge, gold gear bonuses,
 * mythic armour wear and mythic pickaxe drops, the suspicious spyglass, the mod's enchantments and
 * the rot effect. Every test works on the shared host player through PLAYER, either posting Forge
 * events directly or running ticks through the host. The helpers put gear in a slot, measure one
 * number and then empty that slot again, so the next test starts bare. Rarity is given by writing
 * a string id into the stack's MmorpgRarity tag, and the ids the tests compare are those same
 * strings.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;
import ru.renvovia.mmorpg.core.effect.ModEffects;
import ru.renvovia.mmorpg.core.enchant.ModEnchantments;
import ru.renvovia.mmorpg.core.rarity.ItemRaritySystem;
import ru.renvovia.mmorpg.core.registry.ModItems;

/** Item rarity, the anvil, gold gear, the mod's enchantments and the rot effect. */
class ItemRulesTest {
    /**
     * This is the same object as Game.HOST.player, so any state a test leaves on it carries into
     * the next test.
     */
    private static final ServerPlayer PLAYER = Game.HOST.player;

    /**
     * getOrCreateTag creates the tag on a fresh stack before the rarity id is written.
     */
    private static ItemStack withRarity(Item item, String rarity) {
        ItemStack stack = new ItemStack(item);
        stack.getOrCreateTag().putString("MmorpgRarity", rarity);
        return stack;
    }

    /**
     * Builds a fresh stack and adds the enchantment at the given level, which may be above the
     * enchantment's usual maximum.
     */
    private static ItemStack enchanted(Item item, Enchantment enchantment, int level) {
        ItemStack stack = new ItemStack(item);
        stack.enchant(enchantment, level);
        return stack;
    }

    /**
     * Posts the event with an empty name, a starting cost of 0 and the shared player, then returns
     * it so that the test can read the output, cost and cancel flag the handlers set.
     */
    private static AnvilUpdateEvent anvil(ItemStack left, ItemStack right) {
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, "", 0, PLAYER);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** Health a hit of 10 takes from the player wearing the chest piece. */
    private static float hit(ItemStack chest, DamageSource source) {
        // The hit always targets the chest slot; the rot test relies on the same stack being the
        // one worn during the hit.
        PLAYER.m_8061_(EquipmentSlot.CHEST, chest);
        Game.HOST.run("tick 1");
        PLAYER.setHealth(PLAYER.getMaxHealth());
        PLAYER.f_19802_ = 0;
        PLAYER.hurt(source, 10.0F);
        float taken = PLAYER.getMaxHealth() - PLAYER.getHealth();
        PLAYER.setHealth(PLAYER.getMaxHealth());
        // Unlike the similar helper in the game rules test, this one empties the chest slot before
        // returning.
        PLAYER.m_8061_(EquipmentSlot.CHEST, ItemStack.EMPTY);
        return taken;
    }

    /**
     * A fresh zombie that is never added to the level serves only as the source of the attack.
     */
    private static DamageSource zombieHit() {
        return PLAYER.damageSources().mobAttack(EntityType.ZOMBIE.create(PLAYER.level()));
    }

    @Test
    void aCraftedWeaponRollsARarity() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // The crafted event is posted with a null inventory; only the stack and the player are
        // needed for the roll.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(PLAYER, sword, null));
        assertTrue(ItemRaritySystem.rarityIdOf(sword) != null);
    }

    @Test
    void theAnvilMergesToTheBetterRarityAndRepairs() {
        ItemStack left = withRarity(Items.IRON_SWORD, "rare");
        ItemStack right = withRarity(Items.IRON_SWORD, "epic");
        // Both inputs are worn by 200, so an output below 200 shows that the merge also repaired
        // the item.
        left.setDamageValue(200);
        right.setDamageValue(200);
        AnvilUpdateEvent event = anvil(left, right);
        assertEquals("epic", ItemRaritySystem.rarityIdOf(event.getOutput()));
        // The cost of a rare-plus-epic merge must be exactly 15.
        assertEquals(15, event.getCost());
        assertTrue(event.getOutput().getDamageValue() < 200);
    }

    @Test
    void theAnvilStripsFortune() {
        ItemStack left = withRarity(Items.DIAMOND_PICKAXE, "rare");
        // Fortune III on the left input must be gone from the merged result, and the cost must be
        // exactly 40.
        left.enchant(Enchantments.BLOCK_FORTUNE, 3);
        AnvilUpdateEvent event = anvil(left, withRarity(Items.DIAMOND_PICKAXE, "rare"));
        assertEquals(0, EnchantmentHelper.getItemEnchantmentLevel(Enchantments.BLOCK_FORTUNE, event.getOutput()));
        assertEquals(40, event.getCost());
    }

    /** Without a rarity merge the anvil would merge as vanilla does: a Fortune book on the right is refused. */
    @Test
    void anOrdinaryAnvilRefusesAFortuneBook() {
        ItemStack book = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(Enchantments.BLOCK_FORTUNE, 3));
        // A canceled event is how the anvil refuses the combination.
        assertTrue(anvil(new ItemStack(Items.IRON_PICKAXE), book).isCanceled());
    }

    /** The damage value of an iron chest piece of that rarity worn for 400 ticks that each add one point of wear. */
    private static int worn(String rarity) {
        ItemStack chest = withRarity(Items.IRON_CHESTPLATE, rarity);
        // These extra tags record the item and material alongside the rarity, as the wear handling
        // reads them for armour.
        chest.getTag().putString("MmorpgRarityItem", "minecraft:iron_chestplate");
        chest.getTag().putString("MmorpgRarityMaterial", "iron");
        PLAYER.m_8061_(EquipmentSlot.CHEST, chest);
        // One tick with the chest worn runs before any wear is added.
        Game.HOST.run("tick 1");
        for (int i = 0; i < 400; i++) {
            // Each pass adds one point directly and then ticks once, so 400 points are added in
            // all; the test only needs the mythic result to end below the common one.
            chest.setDamageValue(chest.getDamageValue() + 1);
            Game.HOST.run("tick 1");
        }
        PLAYER.m_8061_(EquipmentSlot.CHEST, ItemStack.EMPTY);
        return chest.getDamageValue();
    }

    /** Mythic armour wears 8% less than common armour, though each tick adds only one point of wear. */
    @Test
    void mythicArmourWearsLessUnderSinglePointsOfWear() {
        // Common is measured first; each call equips and then unequips its own chest piece.
        int common = worn("common");
        int mythic = worn("mythic");
        assertTrue(mythic < common, mythic + " against " + common);
    }

    @Test
    void heldGoldGearGetsAnEnchantmentLevel() {
        PLAYER.m_8061_(EquipmentSlot.MAINHAND, enchanted(Items.GOLDEN_SWORD, Enchantments.SHARPNESS, 2));
        Game.HOST.run("tick 1");
        int level = EnchantmentHelper.getItemEnchantmentLevel(Enchantments.SHARPNESS, PLAYER.getMainHandItem());
        PLAYER.m_8061_(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        assertEquals(3, level);
    }

    /** Gold gear already above its enchantment's maximum keeps its level after it leaves the hand. */
    @Test
    void goldGearAboveTheMaximumKeepsItsLevel() {
        // Sharpness VII is above the vanilla maximum of V, the case this test covers.
        PLAYER.m_8061_(EquipmentSlot.MAINHAND, enchanted(Items.GOLDEN_SWORD, Enchantments.SHARPNESS, 7));
        ItemStack sword = PLAYER.getMainHandItem();
        Game.HOST.run("tick 1");
        PLAYER.m_8061_(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // Slot 9 lies past the hotbar slots 0 to 8, so the sword is in neither hand for the 20
        // ticks; its level must still be 7 afterward.
        PLAYER.getInventory().setItem(9, sword);
        Game.HOST.run("tick 20");
        PLAYER.getInventory().setItem(9, ItemStack.EMPTY);
        assertEquals(7, EnchantmentHelper.getItemEnchantmentLevel(Enchantments.SHARPNESS, sword));
    }

    /** Drops popped by 60 diamond-ore breaks of a survival player with a mythic pickaxe of that kind. */
    private static long bonusDrops(Item pickaxe) {
        // Game.join makes a non-operator player, whose chat is discarded here. The player is
        // removed again before the drops are counted.
        ServerPlayer miner = Game.join("Miner", new ArrayList<>());
        miner.setItemInHand(InteractionHand.MAIN_HAND, withRarity(pickaxe, "mythic"));
        // The break position is 30 blocks off on both axes, keeping the counted drops apart from
        // anything near the players.
        BlockPos pos = miner.blockPosition().offset(30, 0, 30);
        for (int i = 0; i < 60; i++) {
            // The break event is only posted and no block is placed or broken, so any item entity
            // near pos can come only from a handler reacting to the event.
            MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(miner.level(), pos, Blocks.DIAMOND_ORE.defaultBlockState(), miner));
        }
        Game.HOST.server.getPlayerList().remove(miner);
        long drops = 0;
        // Items closer than 2 blocks to pos are counted and discarded, so each call starts its
        // count from zero.
        for (var e : PLAYER.level().getAllEntitiesList()) {
            if (e instanceof ItemEntity item && item.blockPosition().closerThan(pos, 2)) {
                drops++;
                item.discard();
            }
        }
        return drops;
    }

    /** A mythic pickaxe pops a bonus copy of an ore's drop, only where the pickaxe can harvest it. */
    @Test
    void aMythicPickaxeDoublesOnlyOresItCanHarvest() {
        assertTrue(bonusDrops(Items.IRON_PICKAXE) > 0);
        // A gold pickaxe cannot harvest diamond ore, so in this case no bonus copy may appear.
        assertEquals(0, bonusDrops(Items.GOLDEN_PICKAXE));
    }

    /** Holding the suspicious spyglass to the end of its use wears it by one point. */
    @Test
    void aSpyglassHeldToTheEndOfItsUseWears() {
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INSTANCE.getSUSPICIOUS_SPYGLASS().get()));
        ItemStack spyglass = PLAYER.getMainHandItem();
        // The use starts and 20 ticks pass before the use is completed and stopped by hand.
        spyglass.use(PLAYER.level(), PLAYER, InteractionHand.MAIN_HAND);
        Game.HOST.run("tick 20");
        // The host completes a use that ran its full duration.
        spyglass.finishUsingItem(PLAYER.level(), PLAYER);
        PLAYER.stopUsingItem();
        PLAYER.m_8061_(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // Only one point of wear is expected for the whole use.
        assertEquals(1, spyglass.getDamageValue());
    }

    @Test
    void physicalProtectionLowersAPhysicalHit() {
        float plain = hit(new ItemStack(Items.IRON_CHESTPLATE), zombieHit());
        float prot = hit(enchanted(Items.IRON_CHESTPLATE, ModEnchantments.INSTANCE.getPHYSICAL_PROTECTION().get(), 4), zombieHit());
        assertTrue(prot < plain, prot + " with physical protection, " + plain + " without");
    }

    @Test
    void antimagicLowersAMagicHit() {
        // Magic damage is the hit that antimagic should lower; both calls use a fresh magic
        // source.
        float plain = hit(new ItemStack(Items.IRON_CHESTPLATE), PLAYER.damageSources().magic());
        float anti = hit(enchanted(Items.IRON_CHESTPLATE, ModEnchantments.INSTANCE.getANTIMAGIC().get(), 3), PLAYER.damageSources().magic());
        assertTrue(anti < plain, anti + " with antimagic, " + plain + " without");
    }

    @Test
    void experienceBlessingAddsToAKillsExperience() {
        MorpgPlayerData data = Game.serverData();
        // The class is reset at both ends, so fury does not carry into other tests.
        Game.HOST.run("/class reset");
        Game.HOST.run("/class apply fury");
        PLAYER.f_36078_ = 30;
        // The plain kill comes first, and each kill's gain is read as the change in total
        // experience.
        long plain = killWith(new ItemStack(Items.IRON_SWORD), data);
        long blessed = killWith(enchanted(Items.IRON_SWORD, ModEnchantments.INSTANCE.getEXPERIENCE_BLESSING().get(), 1), data);
        PLAYER.f_36078_ = 0;
        Game.HOST.run("/class reset");
        assertTrue(blessed > plain, blessed + " with the blessing, " + plain + " without");
    }

    private static long killWith(ItemStack weapon, MorpgPlayerData data) {
        PLAYER.m_8061_(EquipmentSlot.MAINHAND, weapon);
        long before = data.getTotalExp();
        // A 1000-point player attack kills the fresh zombie outright, even though it is never
        // added to the level.
        EntityType.ZOMBIE.create(PLAYER.level()).hurt(PLAYER.damageSources().playerAttack(PLAYER), 1000F);
        PLAYER.m_8061_(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        return data.getTotalExp() - before;
    }

    @Test
    void gluttonyPaysAWeaponsWearWithExperience() {
        MorpgPlayerData data = Game.serverData();
        PLAYER.m_8061_(EquipmentSlot.MAINHAND, enchanted(Items.IRON_SWORD, ModEnchantments.INSTANCE.getCURSE_OF_GLUTTONY().get(), 1));
        ItemStack sword = PLAYER.getMainHandItem();
        // Ninety experience is set as the budget, and the assertion below expects some of it to be
        // spent.
        data.setExperience(90);
        // The first wear only sets the baseline; the next is paid for with experience.
        for (int i = 0; i < 2; i++) {
            Zombie zombie = EntityType.ZOMBIE.create(PLAYER.level());
            zombie.moveTo(PLAYER.getX() + 1, PLAYER.getY(), PLAYER.getZ(), 0, 0);
            // Twenty ticks before each swing let the attack land at full strength.
            Game.HOST.run("tick 20");
            PLAYER.attack(zombie);
            Game.HOST.run("tick 1");
        }
        PLAYER.m_8061_(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // Two hits leave just one point of damage on the sword.
        assertEquals(1, sword.getDamageValue());
        assertTrue(data.getExperience() < 90);
        // Experience is zeroed so the budget does not carry into later tests.
        data.setExperience(0);
    }

    @Test
    void rotWearsWornArmorOnAHit() {
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        // Rot lasts 200 ticks, well past the single hit, and all effects are removed right after
        // it.
        PLAYER.addEffect(new MobEffectInstance(ModEffects.INSTANCE.getROT().get(), 200));
        // The health lost is ignored; only the chest's wear is checked.
        hit(chest, zombieHit());
        PLAYER.removeAllEffects();
        assertFalse(chest.getDamageValue() == 0);
    }
}
