/*
 * Drives class powers on the host's one player through commands, held keys, posted Forge events
 * and direct damage. It then checks their effects on mobs, on the player and on the class data.
 * Each test starts from apply, which resets and applies a class, closes the screen and clears the
 * player's attack state and health, and most tests end with /class reset and discard the mobs they
 * spawned. Held keys wait 50 ms per tick, and ticksFor ticks on the wall clock, so timers read
 * against System.currentTimeMillis stay in step. Two HUD tests post the hotbar overlay event with
 * a GuiGraphics that only records the text it is asked to draw.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;
import ru.renvovia.mmorpg.client.input.MorpgAbilityBinding;
import ru.renvovia.mmorpg.client.screens.ChangeBindScreen;
import ru.renvovia.mmorpg.client.screens.MageSceptreSelectScreen;
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime;
import ru.renvovia.mmorpg.core.classsystem.MorpgDruid;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;
import ru.renvovia.mmorpg.core.registry.ModItems;

/** Class actives, passives and radial actions, the druid's bond and form, the sceptre, rebinding and the HUD. */
class ClassPowersTest {
    /**
     * Every test acts on this one player, so state left by one test reaches the next unless it is
     * reset.
     */
    private static final ServerPlayer PLAYER = Game.HOST.player;

    /**
     * Resetting first lets the next class be applied without the switch lock that ClassRulesTest
     * shows for a change of class.
     */
    private static MorpgPlayerData apply(String classId) {
        Game.HOST.run("/class reset");
        Game.HOST.run("/class apply " + classId);
        // Closes any screen that an earlier test left open on the client.
        Minecraft.getInstance().setScreen(null);
        PLAYER.m_6703_(null);
        PLAYER.setLastHurtMob(null);
        PLAYER.f_19802_ = 0;
        PLAYER.setHealth(PLAYER.getMaxHealth());
        // Hands back the server-side data, so tests can read and set cooldowns, active ends and
        // talents.
        return Game.serverData();
    }

    /**
     * Places the mob dx blocks along x from the player, in the player's level.
     */
    private static <T extends Mob> T spawn(EntityType<T> type, double dx) {
        T mob = type.create(PLAYER.level());
        mob.setPos(PLAYER.getX() + dx, PLAYER.getY(), PLAYER.getZ());
        PLAYER.level().addFreshEntity(mob);
        return mob;
    }

    private static Wolf bondedWolf() {
        // The bond works through the entity interact event, so the thread is held in the main hand
        // while the event is posted, and the hand is emptied afterwards.
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INSTANCE.getDRUID_BOND_THREAD().get()));
        Wolf wolf = spawn(EntityType.WOLF, 2);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(PLAYER, InteractionHand.MAIN_HAND, wolf));
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return wolf;
    }

    /** Ticks as the game does, one each 50 ms: a longer stall counts as a pause that shifts the class timers. */
    private static void ticksFor(long ms) throws InterruptedException {
        // For 2100 ms this runs about 42 ticks, each followed by a 50 ms sleep.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) Game.HOST.run("tick");
    }

    @Test
    void theBondThreadBindsAPetAndTheDruidRadialSetsItOnTheNearestFoe() {
        apply("druid");
        Wolf wolf = bondedWolf();
        assertEquals(PLAYER.getUUID(), MorpgDruid.INSTANCE.ownerId(wolf));
        // At one block away, the zombie is the nearest foe to the player.
        var zombie = spawn(EntityType.ZOMBIE, 1);
        // Holding r for 12 ticks takes about 600 ms of real time, at 50 ms per held tick.
        Game.HOST.run("key r 12");
        assertSame(zombie, wolf.getTarget());
        wolf.discard();
        zombie.discard();
    }

    @Test
    void theDruidFormAbsorbsItsPetsAndTheyReturnWhenItEnds() throws InterruptedException {
        MorpgPlayerData data = apply("druid");
        Wolf wolf = bondedWolf();
        float health = PLAYER.getMaxHealth();
        // A one-tick press of r is followed by about two seconds of ticks for the form to begin.
        Game.HOST.run("key r");
        ticksFor(2100);
        assertTrue(wolf.isRemoved());
        // Active ends are wall-clock milliseconds, so a running form ends after now.
        assertTrue(data.getActiveEnd("druid_form") > System.currentTimeMillis());
        assertTrue(PLAYER.getMaxHealth() > health);
        Game.HOST.run("/class reset");
        // Resetting the class ends the form, and exactly one wolf is found near the player again.
        List<Wolf> back = WorldJobsTest.near(Wolf.class);
        assertEquals(1, back.size());
        back.forEach(Wolf::discard);
    }

    @Test
    void aBlackHolePullsAFoeTowardsItsCentre() throws InterruptedException {
        apply("mage");
        // The zombie stands three blocks along +x, so a pull towards a centre at smaller x gives
        // it a negative x velocity.
        var zombie = spawn(EntityType.ZOMBIE, 3);
        Game.HOST.run("key r 12");
        ticksFor(1100);
        assertTrue(zombie.getDeltaMovement().x < 0, zombie.getDeltaMovement().toString());
        zombie.discard();
        Game.HOST.run("/class reset");
    }

    @Test
    void furyReflectsAShareOfAHitOntoTheAttacker() {
        apply("fury");
        var zombie = spawn(EntityType.ZOMBIE, 1);
        // The 4 damage comes from the zombie, so the reflected share lands on it and lowers its
        // health.
        PLAYER.hurt(PLAYER.damageSources().mobAttack(zombie), 4f);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        zombie.discard();
    }

    @Test
    void theHealersAbilityHealsAnAllyNearby() {
        apply("healer");
        Wolf wolf = spawn(EntityType.WOLF, 2);
        // Taming makes the wolf the player's own, and 2 health leaves room for a heal to show.
        wolf.tame(PLAYER);
        wolf.setHealth(2f);
        Game.HOST.run("/class ability");
        assertTrue(wolf.getHealth() > 2f);
        wolf.discard();
    }

    @Test
    void aPaladinChargeAbsorbsAHit() {
        apply("paladin");
        Game.HOST.run("/class ability");
        // The ability gives four charges. One charge absorbs the 6 damage hit in full, so health
        // stays at max and the count drops from four to three.
        assertEquals(4, MorpgClassRuntime.INSTANCE.paladinCharges(PLAYER.getUUID()));
        var zombie = spawn(EntityType.ZOMBIE, 1);
        PLAYER.hurt(PLAYER.damageSources().mobAttack(zombie), 6f);
        assertEquals(PLAYER.getMaxHealth(), PLAYER.getHealth());
        assertEquals(3, MorpgClassRuntime.INSTANCE.paladinCharges(PLAYER.getUUID()));
        // Charges are kept by UUID in the runtime, so they are zeroed here for later tests.
        MorpgClassRuntime.INSTANCE.setPaladinCharges(PLAYER.getUUID(), 0);
        zombie.discard();
    }

    /** A Titan's slow resistance (30%) shortens a newly added slow, though the effect is stored only after its event. */
    @Test
    void aNewSlowOnATitanIsShortenedByItsResistanceOnTheNextTick() {
        apply("titan");
        // Removing any slow first makes the next one a new effect rather than a change to one
        // already running.
        PLAYER.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        PLAYER.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100));
        Game.HOST.run("tick");
        int left = PLAYER.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration();
        PLAYER.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        Game.HOST.run("/class reset");
        // Taking 30% off 100 ticks leaves 70, and the tick that passes can take it to 69, so the
        // limit is at most 70.
        assertTrue(left <= 70, left + " ticks left");
    }

    /** A Tear Mark ends when its owner leaves the vampire class: the target's slow is lifted at once. */
    @Test
    void aTearMarkEndsWhenItsOwnerResetsTheClass() {
        MorpgPlayerData data = apply("vampire");
        // The talent and a 60 s vampire_blood window are set directly in the data.
        data.talents().add("vampire_tear");
        data.setActiveEnd("vampire_blood", System.currentTimeMillis() + 60_000);
        var zombie = spawn(EntityType.ZOMBIE, 1);
        var speed = zombie.getAttribute(Attributes.MOVEMENT_SPEED);
        double base = speed.getValue();
        // Each of up to 80 rounds runs ten ticks, then heals the zombie to full so it survives the
        // next hit. The loop stops once the zombie's speed drops below base.
        for (int i = 0; i < 80 && speed.getValue() >= base; i++) {
            Game.HOST.run("tick 10");
            zombie.setHealth(zombie.getMaxHealth());
            PLAYER.attack(zombie);
        }
        double marked = speed.getValue();
        Game.HOST.run("/class reset");
        double after = speed.getValue();
        zombie.discard();
        assertTrue(marked < base, "no mark in 80 hits");
        // After /class reset the speed is back to base within 1e-9, so the mark's slow was lifted.
        assertEquals(base, after, 1e-9);
    }

    /** The nature guardian's barrier is the absorption: a second hit never refills what the first soaked. */
    @Test
    void aTitanBarrierOnlyWearsDownUnderTwoHits() {
        MorpgPlayerData data = apply("titan");
        data.talents().add("titan_nature_guardian");
        // A tick lets the added talent take hold before the ability runs.
        Game.HOST.run("tick");
        Game.HOST.run("/class ability");
        float barrier = PLAYER.getAbsorptionAmount();
        var zombie = spawn(EntityType.ZOMBIE, 1);
        // Each hit is three quarters of the barrier. With a barrier of 8, the first hit leaves 2,
        // and the second may only leave 2 or less.
        PLAYER.hurt(PLAYER.damageSources().mobAttack(zombie), barrier * 0.75f);
        float afterFirst = PLAYER.getAbsorptionAmount();
        // This is zeroed again before the second hit, as apply does.
        PLAYER.f_19802_ = 0;
        PLAYER.hurt(PLAYER.damageSources().mobAttack(zombie), barrier * 0.75f);
        float afterSecond = PLAYER.getAbsorptionAmount();
        zombie.discard();
        Game.HOST.run("/class reset");
        // Cleanup also drops any absorption left and restores full health for later tests.
        Game.HOST.run("tick");
        PLAYER.setAbsorptionAmount(0f);
        PLAYER.setHealth(PLAYER.getMaxHealth());
        assertTrue(barrier > 0f && afterFirst < barrier, barrier + " then " + afterFirst);
        assertTrue(afterSecond <= afterFirst, afterFirst + " then " + afterSecond);
    }

    /** Resonance on a shield block cuts a running charge slot, but never lengthens one that ends within a second. */
    @Test
    void aPaladinShieldBlockLeavesANearlyReadyChargeSlotAsItIs() {
        MorpgPlayerData data = apply("paladin");
        data.talents().add("paladin_resonance");
        // The slot ends 500 ms from now, within a second, so the block must leave that end as it
        // was set.
        long end = System.currentTimeMillis() + 500;
        data.setCooldownEnd("paladin_charge_a", end);
        var zombie = spawn(EntityType.ZOMBIE, 1);
        float yRot = PLAYER.getYRot();
        // A yaw of -90 faces +x, where the zombie stands, so the raised shield blocks the hit.
        PLAYER.setYRot(-90f);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHIELD));
        PLAYER.startUsingItem(InteractionHand.MAIN_HAND);
        PLAYER.hurt(PLAYER.damageSources().mobAttack(zombie), 4f);
        PLAYER.stopUsingItem();
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        PLAYER.setYRot(yRot);
        zombie.discard();
        // The end is read before /class reset, which may change the slot.
        long after = data.getCooldownEnd("paladin_charge_a");
        Game.HOST.run("/class reset");
        assertEquals(end, after);
    }

    /** Each recent heal adds to the next cooldown, so a second cast soon after waits longer than the first. */
    @Test
    void aHealerCastingAgainSoonGetsALongerCooldown() {
        MorpgPlayerData data = apply("healer");
        // A tick runs before each cast, and each cooldown is measured from the time just before
        // its cast.
        Game.HOST.run("tick");
        long now = System.currentTimeMillis();
        Game.HOST.run("/class ability");
        long first = data.getCooldownEnd("healer_aoe") - now;
        Game.HOST.run("tick");
        // Clearing the first cooldown lets the second cast run at once, while the first heal still
        // counts as recent.
        data.setCooldownEnd("healer_aoe", 0L);
        now = System.currentTimeMillis();
        Game.HOST.run("/class ability");
        long second = data.getCooldownEnd("healer_aoe") - now;
        Game.HOST.run("/class reset");
        Game.HOST.run("tick");
        // The second wait must exceed the first by more than a second.
        assertTrue(second > first + 1000, first + " ms, then " + second + " ms");
    }

    @Test
    void aMageBindsTheSoulSceptreToTheVariantChosenOnItsScreen() {
        MorpgPlayerData data = apply("mage");
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.INSTANCE.getSOUL_SCEPTRE().get()));
        // Using the sceptre opens MageSceptreSelectScreen on the client.
        PLAYER.getMainHandItem().use(PLAYER.level(), PLAYER, InteractionHand.MAIN_HAND);
        Screen screen = Minecraft.getInstance().f_91080_;
        assertInstanceOf(MageSceptreSelectScreen.class, screen);
        // ClassScreenTest.button finds the button by its translation key.
        ClassScreenTest.button(screen, "screen.dispersion.mage_sceptre.choose_power").onPress();
        assertEquals("mage", data.getSoulSceptreId());
        assertEquals("power", data.getMageSoulSceptreVariant());
        // The sceptre, once bound, has left the main hand.
        assertTrue(PLAYER.getMainHandItem().isEmpty());
        Game.HOST.run("/class reset");
    }

    @Test
    void aReboundAbilityFiresOnTheNewKeyAndNotTheOld() {
        MorpgPlayerData data = apply("fury");
        Game.HOST.run("/changebind");
        Screen screen = Minecraft.getInstance().f_91080_;
        assertInstanceOf(ChangeBindScreen.class, screen);
        ((Button) screen.f_169369_.get(1)).onPress();
        Game.HOST.run("key g");
        ClassScreenTest.button(screen, "screen.dispersion.common.save").onPress();
        long now = System.currentTimeMillis();
        Game.HOST.run("key r");
        // After the save, r no longer sets fury_rage, while g does.
        assertFalse(data.getActiveEnd("fury_rage") > now);
        Game.HOST.run("key g");
        assertTrue(data.getActiveEnd("fury_rage") > now);
        // Clears the binding set above before later tests press r.
        MorpgAbilityBinding.INSTANCE.setBinding(null, null);
    }

    @Test
    void theHudDrawsTheHealthBarAndThePartyList() {
        Minecraft mc = Minecraft.getInstance();
        PLAYER.getInventory().add(new ItemStack(Items.GOLD_BLOCK, 2));
        Game.HOST.run("/hud party on");
        Game.HOST.run("/party create Hud");
        List<String> centered = new ArrayList<>();
        List<String> drawn = new ArrayList<>();
        // Records the text passed to the two draw calls that the HUD is checked for, instead of
        // drawing it.
        GuiGraphics gui = new GuiGraphics(mc) {
            @Override
            public void drawCenteredString(Font font, String text, int x, int y, int color) {
                centered.add(text);
            }

            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                drawn.add(text);
                return 0;
            }
        };
        // Posting the hotbar's Post overlay event runs the mod's HUD drawing once.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.getWindow(), gui, 0f, VanillaGuiOverlay.HOTBAR.type()));
        Game.HOST.run("/party leave");
        // Health shows rounded as current/max, such as 20/20 at full health.
        assertTrue(centered.contains(Math.round(mc.f_91074_.getHealth()) + "/" + Math.round(mc.f_91074_.getMaxHealth())), centered.toString());
        assertTrue(drawn.contains("Player"), drawn.toString());
    }

    @Test
    void theBorderPreviewCountsTheLerpInSeconds() {
        Minecraft mc = Minecraft.getInstance();
        WorldBorder border = mc.f_91074_.m_9236_().m_6857_();
        // A lerp from 200 to 100 blocks over 30000 ms should read 30 s in the preview, or 29 once
        // some time has passed.
        border.lerpSizeBetween(200, 100, 30000);
        List<String> centered = new ArrayList<>();
        GuiGraphics gui = new GuiGraphics(mc) {
            @Override
            public void drawCenteredString(Font font, Component text, int x, int y, int color) {
                centered.add(text.getString());
            }
        };
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.getWindow(), gui, 0f, VanillaGuiOverlay.HOTBAR.type()));
        // Sets the border back to its largest size for later tests.
        border.setSize(WorldBorder.MAX_SIZE);
        // When no line is found, orElse gives an empty string, so the match fails and shows the
        // recorded list instead of throwing.
        String line = centered.stream().filter(s -> s.startsWith("The border shrinks")).findFirst().orElse("");
        assertTrue(line.matches("The border shrinks to 100 blocks in (30|29)s\\..*"), centered.toString());
    }
}
