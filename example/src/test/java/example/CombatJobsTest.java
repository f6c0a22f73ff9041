/*
 * Exercises the server-side combat rules on the shared host player: attack damage from stat
 * points, gold armour against magic, the ethereal visage artifact, the dagger's stun, the hammer's
 * splash and Arterium health. The helpers spawn zombies beside the player and measure one hit as
 * the health it removes from a full bar. Most tests put back the held item and armour and discard
 * the zombies they spawned, since all of them share one player and one level.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.core.classsystem.MorpgStun;
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactItems;
import ru.renvovia.mmorpg.core.registry.ModItems;

/** The combat pipeline: stats and armour, a hotbar artifact's active, the war weapons, Arterium. */
class CombatJobsTest {
    /**
     * Places a zombie dx blocks along +X from the player, at the same height and with zero
     * rotation.
     */
    private static Zombie zombie(double dx) {
        ServerPlayer player = Game.HOST.player;
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(player.getX() + dx, player.getY(), player.getZ(), 0, 0);
        player.level().addFreshEntity(zombie);
        return zombie;
    }

    private static float hit(DamageSource source) {
        ServerPlayer player = Game.HOST.player;
        player.setHealth(player.getMaxHealth());
        player.f_19802_ = 0;
        player.hurt(source, 10f);
        // Damage is measured from full health: a hit of 10 that is reduced returns less than 10,
        // and a hit that is fully ignored returns 0. Health is refilled afterwards so the next hit
        // also starts full.
        float taken = player.getMaxHealth() - player.getHealth();
        player.setHealth(player.getMaxHealth());
        return taken;
    }

    @Test
    void strengthPointsRaiseTheAttackDamage() {
        ServerPlayer player = Game.HOST.player;
        Game.HOST.run("/class reset");
        Game.HOST.run("/class apply fury");
        Game.HOST.run("tick 1");
        double damage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The attribute is read again after one tick, so the extra strength has to reach
        // ATTACK_DAMAGE through the tick.
        Game.HOST.run("/stats add str 10");
        Game.HOST.run("tick 1");
        assertTrue(player.getAttributeValue(Attributes.ATTACK_DAMAGE) > damage);
        Game.HOST.run("/class reset");
    }

    @Test
    void goldArmourLowersAMagicHitThatArmourPointsDoNot() {
        ServerPlayer player = Game.HOST.player;
        Game.HOST.run("/class reset");
        float bare = hit(player.damageSources().magic());
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.GOLDEN_CHESTPLATE));
        float gold = hit(player.damageSources().magic());
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.EMPTY);
        // The failure message carries both numbers, so a failing run shows how much the gold
        // changed.
        assertTrue(gold < bare, gold + " in gold, " + bare + " bare");
    }

    @Test
    void anActivatedEtherealVisageTakesNoPhysicalHit() {
        ServerPlayer player = Game.HOST.player;
        var data = Game.serverData();
        Game.HOST.run("/class reset");
        // The cooldown is cleared first, so use() activates the artifact even if an earlier run
        // left it cooling down.
        data.setCooldownEnd("hotbar.ethereal_visage", 0L);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(HotbarArtifactItems.INSTANCE.getITEMS().get("ethereal_visage").get()));
        player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        Zombie zombie = zombie(1);
        assertEquals(0f, hit(player.damageSources().mobAttack(zombie)));
        // Ending the active early, by setting its end to 0, must bring hits back above zero; this
        // shows the zero came from the visage and not from the zombie.
        data.setActiveEnd("hotbar.ethereal_visage", 0L);
        assertTrue(hit(player.damageSources().mobAttack(zombie)) > 0f);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        zombie.discard();
    }

    @Test
    void everyEighthDaggerHitStunsTheTarget() {
        ServerPlayer player = Game.HOST.player;
        Game.HOST.run("/class reset");
        Zombie zombie = zombie(1);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INSTANCE.getIRON_WAR_DAGGER().get()));
        // Hits 1 to 8 each check first that the zombie is not yet stunned, so hits 1 to 7 must
        // leave it free and only the 8th may stun it. Its health is refilled before every hit so
        // it survives all eight.
        for (int i = 1; i <= 8; i++) {
            assertFalse(MorpgStun.INSTANCE.isStunned(zombie), "before hit " + i);
            zombie.setHealth(zombie.getMaxHealth());
            zombie.f_19802_ = 0;
            player.attack(zombie);
        }
        assertTrue(MorpgStun.INSTANCE.isStunned(zombie));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        zombie.discard();
    }

    @Test
    void aHammerHitSplashesTheEnemyBehindItsTarget() {
        ServerPlayer player = Game.HOST.player;
        Game.HOST.run("/class reset");
        Zombie target = zombie(1);
        // The second zombie at 2.5 blocks stands on the same line as the target, beyond it from
        // the player.
        Zombie behind = zombie(2.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INSTANCE.getIRON_WAR_HAMMER().get()));
        // Twenty ticks pass before the swing, as in the vampire test, so the attack lands at full
        // strength.
        Game.HOST.run("tick 20");
        player.attack(target);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(behind.getHealth() < behind.getMaxHealth());
        target.discard();
        behind.discard();
    }

    @Test
    void eachWornArteriumPieceAddsFiveMaxHealth() {
        ServerPlayer player = Game.HOST.player;
        Game.HOST.run("tick 1");
        float health = player.getMaxHealth();
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.INSTANCE.getARTERIUM_HELMET().get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.INSTANCE.getARTERIUM_CHESTPLATE().get()));
        // One tick lets the worn pieces reach max health: two pieces at 5 each give the +10 below,
        // checked within 1e-4.
        Game.HOST.run("tick 1");
        assertEquals(health + 10f, player.getMaxHealth(), 1e-4);
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.EMPTY);
        Game.HOST.run("tick 1");
    }
}
