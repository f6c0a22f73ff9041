/*
 * Awards tourney points from gameplay events while TourneySavedData says the tourney is running,
 * and announces its start and end. Forge calls each handler on the FORGE bus; each one fetches the
 * shared TourneySavedData from the server and passes a player, an amount and a Russian reason text
 * to addPoints. One-off awards are gated by setFlag (per player) or setTeamFlag (per team), and
 * pay only when those return true. Boss points take two steps: onHurt records damage on the
 * knight, and onDeath pays each player returned by bossClaimants.
 */
package ru.renvovia.disptourney.game;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import ru.renvovia.mmorpg.api.TourneyApi;

/** Начисление очков среды турнира. */
@Mod.EventBusSubscriber(modid = "disptourney", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TourneyEvents {
    private static final String SOUL = "dispersion:restless_spirit";
    private static final String KNIGHT = "dispersion:faded_knight";
    private static final String ARTERIUM_INGOT = "dispersion:arterium_ingot";

    /**
     * Maps the leading team's id to the wall-clock millis of its last buff; it lives in memory
     * only and is never cleared.
     */
    private static final Map<String, Long> GLOW = new ConcurrentHashMap<>();

    private TourneyEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        TourneySavedData data = TourneySavedData.get(server);
        if (!data.isRunning()) return;
        // The rest runs once per 20 server ticks, for example at ticks 0, 20 and 40.
        if (server.m_129921_() % 20 != 0) return;
        String leader = data.leadingTeamId(server);
        if (leader == null) return;
        long now = System.currentTimeMillis();
        Long last = GLOW.get(leader);
        // 300_000 ms is five minutes per team: a leader buffed at t=0 is skipped until t=300000,
        // while the 3600-tick effect lasts 180 seconds. A new leader is judged by its own
        // timestamp, so it can be buffed at once.
        if (last != null && now - last < 300_000L) return;
        GLOW.put(leader, now);
        for (TourneyApi.PartyView pv : TourneyApi.parties(server)) {
            // Only the leading party's online members get the effect.
            if (!pv.getId().equals(leader)) continue;
            for (TourneyApi.Member m : pv.getMembers()) {
                ServerPlayer p = server.m_6846_().m_11259_(m.getUuid());
                if (p == null) continue;
                p.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 3600 /*180с*/, 0, false, false, true));
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Runs on every login, whether or not the tourney is running, so each player has an
            // entry before any award.
            TourneySavedData.get(player.f_8924_).ensure(player);
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        TourneySavedData data = TourneySavedData.get(player.f_8924_);
        if (!data.isRunning()) return;
        if (player.f_19797_ % 20 != 0) return; // раз в секунду.
        data.trackTeam(player); // очки — только игрокам в команде.
        // trackTeam runs before this check, so the team id is read after tracking; players without
        // a team get nothing from the checks below.
        if (data.teamId(player) == null) return;
        ServerLevel level = player.m_284548_();

        // Уровни игрока.
        int lvl = TourneyApi.levelOf(player);
        // The three thresholds are independent, so a player first seen at level 30 gets 2 + 4 + 6
        // = 12 points in one pass.
        if (lvl >= 10 && data.setFlag(player, "lvl10"))
            data.addPoints(player, 2, "10 уровень");
        if (lvl >= 20 && data.setFlag(player, "lvl20"))
            data.addPoints(player, 4, "20 уровень");
        if (lvl >= 30 && data.setFlag(player, "lvl30"))
            data.addPoints(player, 6, "30 уровень");

        // This is non-null here, because the null case returned above.
        String team = data.teamId(player);
        // Биомы — первым находит любой член команды.
        if (TourneyApi.isDarkwood(level, player.m_20183_())
                && data.setTeamFlag(team, "darkwood"))
            data.addPoints(player, 5, "найдено Темнолесье");
        if (TourneyApi.inColiseum(level, player.m_20183_())
                && data.setTeamFlag(team, "coliseum"))
            data.addPoints(player, 5, "найден Колизей");

        // Структуры: +2 за каждую новую для команды.
        String structure = TourneyApi.structureAt(level, player.m_20183_());
        // The flag key includes the structure id, so each distinct structure pays +2 once per
        // team: two different ones give 4, and a revisit gives nothing. Points go to the finder's
        // own total.
        if (structure != null && data.setTeamFlag(team, "struct:" + structure))
            data.addPoints(player, 2,
                    "найдена структура " + structure);

        // Полный сет Артериума.
        if (TourneyApi.hasFullArteriumSet(player) && data.setFlag(player, "arterium_set"))
            data.addPoints(player, 5, "полный сет Артериума");
    }

    /** +1 за сломанную руду Артериума. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Skips when m_5776_ is true on the level; no flag applies, so every matching ore break
        // pays +1.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        TourneySavedData data = TourneySavedData.get(player.f_8924_);
        if (!data.isRunning()) return;
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(event.getState().m_60734_());
        if (key == null) return;
        String k = key.toString();
        // The three ore ids are matched exactly as full strings.
        if (k.equals("dispersion:arterium_ore")
                || k.equals("dispersion:arterium_deepslate_ore")
                || k.equals("dispersion:arterium_end_ore"))
            data.addPoints(player, 1, "самородок Артериума");
    }

    /** +2 за крафт слитка Артериума. */
    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        TourneySavedData data = TourneySavedData.get(player.f_8924_);
        if (!data.isRunning()) return;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(event.getCrafting().m_41720_());
        // Paid once per ItemCraftedEvent, with no flag and no look at the stack size.
        if (key != null && key.toString().equals(ARTERIUM_INGOT))
            data.addPoints(player, 2, "слиток Артериума");
    }

    /** +3 за покупку у странствующего торговца (один раз). */
    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only a WanderingTrader, or a subclass, counts; the "trade" flag limits the award to once
        // per player.
        if (!(event.getAbstractVillager() instanceof WanderingTrader)) return;
        TourneySavedData data = TourneySavedData.get(player.f_8924_);
        if (!data.isRunning()) return;
        if (data.setFlag(player, "trade"))
            data.addPoints(player, 3, "покупка у торговца");
    }

    /** Урон по Падшему рыцарю — для дележа босс-очков. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Damage is recorded whether or not the tourney is running; isRunning is checked only when
        // the knight dies.
        if (event.getEntity().m_9236_().m_5776_()) return;
        LivingEntity victim = event.getEntity();
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
        if (key == null || !key.toString().equals(KNIGHT)) return;
        Entity src = event.getSource().m_7639_();
        // Only damage whose m_7639_ entity is a ServerPlayer is recorded.
        if (src instanceof ServerPlayer player)
            TourneySavedData.get(player.f_8924_).recordBossDamage(player, event.getAmount());
    }

    /** Смерти: игрок от игрока другой команды — минус 2 очка, если убийце начислены очки; духи и босс — очки. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        if (event.getEntity() instanceof ServerPlayer victim) {
            ServerPlayer killer = sourcePlayer(event.getSource());
            // A death with no player source, or a self-kill, gives nothing.
            if (killer == null || killer == victim) return;
            TourneySavedData data = TourneySavedData.get(victim.f_8924_);
            if (!data.isRunning()) return;
            // Both players are tracked before their team ids are read, the same order onTick uses.
            data.trackTeam(killer);
            data.trackTeam(victim);
            String kt = data.teamId(killer);
            String vt = data.teamId(victim);
            if (kt == null || vt == null || kt.equals(vt)) return;
            int pts = data.awardPvp(killer, victim);
            // The victim loses 2 only when awardPvp returned a positive amount; deaths within one
            // team or involving a teamless player change nothing.
            if (pts > 0) data.addPoints(victim, -2, "смерть от игрока");
            // Returning here keeps a player's death out of the mob branch below.
            return;
        }

        LivingEntity mob = event.getEntity();
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        if (key == null) return;
        String k = key.toString();
        ServerPlayer killer = sourcePlayer(event.getSource());
        TourneySavedData data = mob.m_9236_().m_5776_()
                ? null : TourneySavedData.get(mob.m_9236_().m_7654_());
        if (data == null || !data.isRunning()) return;

        if (k.equals(SOUL)) {
            // A soul kill counts only with a player source, while the knight branch needs no
            // killer, since every claimant gets 10.
            if (killer != null) data.addSoul(killer);
        } else if (k.equals(KNIGHT)) {
            for (ServerPlayer p : data.bossClaimants(mob))
                data.addPoints(p, 10, "Падший рыцарь");
        }
    }

    /**
     * Returns null for any source whose m_7639_ entity is not a ServerPlayer.
     */
    private static ServerPlayer sourcePlayer(DamageSource source) {
        Entity e = source.m_7639_();
        return e instanceof ServerPlayer player ? player : null;
    }

    // --- Известие старта/конца --------------------------------------------

    public static void setRunning(ServerPlayer executor, boolean running) {
        TourneySavedData data = TourneySavedData.get(executor.f_8924_);
        // The flag is stored before the scatter, so FreezeController.tick, which acts only while
        // isRunning is false, no longer pulls teleported players back to their anchors.
        data.setRunning(running);
        if (running) {
            for (ServerPlayer p : executor.f_8924_.m_6846_().m_11314_()) {
                data.ensure(p);
                data.trackTeam(p);
            }
            // Only on start; stopping leaves everyone where they are.
            SpawnScatter.scatterTeams(executor.f_8924_); // при старте — разбросать команды вокруг спавна.
        }
        // Titles go to all online players on both start and stop.
        for (ServerPlayer p : executor.f_8924_.m_6846_().m_11314_())
            sendTitle(p, running);
    }

    private static void sendTitle(ServerPlayer player, boolean running) {
        // Fade in 8, stay 50 and fade out 14 ticks, 72 ticks in all.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(8, 50, 14));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237115_(
                running ? "title.disptourney.start" : "title.disptourney.stop")));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237115_(
                running ? "title.disptourney.start.sub" : "title.disptourney.stop.sub")));
        // The stop sound plays at pitch 0.7, the start sound at 1.0.
        player.m_6330_(running ? SoundEvents.f_12496_ : SoundEvents.f_11738_,
                SoundSource.MASTER, 1.0f, running ? 1.0f : 0.7f);
    }
}
