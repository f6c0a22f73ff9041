/*
 * Pins players in place while the tourney in TourneySavedData is not running. apply switches a
 * player between frozen and free: it sets or removes SPEED_LOCK, records or drops an anchor in the
 * shared static ANCHORS map, and tells that player's client through a FreezePacket. tick is meant
 * to run for each player and, until isRunning turns true, resets motion and pulls the player back
 * to the anchor, creating one lazily if apply never ran. reanchor moves the anchor, and clear
 * drops both the anchor and the modifier.
 */
package ru.renvovia.disptourney.game;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import ru.renvovia.disptourney.network.FreezePacket;
import ru.renvovia.disptourney.network.TourneyNetwork;

/** Держит игроков на месте до старта турнира. */
public final class FreezeController {
    private static final UUID SPEED_ID = UUID.fromString("d15b7001-a1e1-4f00-9e55-000000000001");
    /**
     * Amount -1.0 with MULTIPLY_TOTAL scales the attribute's total by 1 + (-1.0) = 0, so while
     * attached the value is zero whatever other modifiers add.
     */
    private static final AttributeModifier SPEED_LOCK = new AttributeModifier(
            SPEED_ID, "disptourney_freeze", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

    /**
     * Anchors keyed by the m_20148_ UUID; static and concurrent, shared by every caller, and kept
     * until apply(false) or clear removes the entry.
     */
    private static final Map<UUID, Vec3> ANCHORS = new ConcurrentHashMap<>();

    private FreezeController() {
    }

    /** Заморозка активна, пока турнир ещё не стартовал. */
    public static boolean shouldFreeze(ServerPlayer player) {
        return !TourneySavedData.get(player.f_8924_).isRunning();
    }

    /** Вкл/выкл заморозку игрока. */
    public static void apply(ServerPlayer player, boolean freeze) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Removing by SPEED_ID first means a repeated freeze never attaches the same modifier
            // id twice, and an unfreeze just leaves it removed.
            speed.m_22120_(SPEED_ID);
            if (freeze) {
                speed.m_22118_(SPEED_LOCK);
            }
        }
        if (freeze) {
            ANCHORS.put(player.m_20148_(), player.m_20182_());
            player.m_20256_(Vec3.f_82478_);
            player.m_6862_(false);
            player.m_150110_().f_35935_ = false;
            // The f_35936_ flag is cleared only when both m_7500_ and m_5833_ return false;
            // otherwise it is left as it was.
            if (!player.m_7500_() && !player.m_5833_()) {
                player.m_150110_().f_35936_ = false;
            }
            player.m_6885_();
            player.f_19864_ = true;
        } else {
            ANCHORS.remove(player.m_20148_());
        }
        // Sent on both freeze and unfreeze, and only to this player, so the client mirrors the
        // server-side state.
        TourneyNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player), new FreezePacket(freeze));
    }

    /** Обновить якорную точку. */
    public static void reanchor(ServerPlayer player) {
        // Only an already anchored player, or any player while the tourney is not running, gets a
        // new anchor; after the start an unanchored player gets no entry.
        if (ANCHORS.containsKey(player.m_20148_()) || shouldFreeze(player)) {
            ANCHORS.put(player.m_20148_(), player.m_20182_());
        }
    }

    /** Удержать игрока у якоря: сбросить движение, падение и транспорт. */
    public static void tick(ServerPlayer player) {
        if (!shouldFreeze(player)) {
            return;
        }
        Vec3 anchor = ANCHORS.computeIfAbsent(player.m_20148_(), u -> player.m_20182_());
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0;
        player.m_6862_(false);
        if (player.m_20159_()) {
            player.m_8127_();
        }
        // 0.0025 is 0.05 squared; smaller drift is left alone, so tiny offsets do not cause a move
        // back every tick.
        if (player.m_20182_().m_82557_(anchor) > 0.0025) {
            player.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        }
        player.f_19864_ = true;
    }

    /**
     * Unlike apply(player, false), this sends no FreezePacket, so the client is not told.
     */
    public static void clear(ServerPlayer player) {
        ANCHORS.remove(player.m_20148_());
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(SPEED_ID);
        }
    }
}
