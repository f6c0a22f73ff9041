/*
 * Builds, sends and shows a tournament leaderboard. from() turns a TourneySavedData snapshot into
 * ranked rows of names, points and members with online flags. encode and decode move those rows
 * over the channel in a fixed field order, and handle passes the result to TourneyClient.openBoard
 * on the client. toChat renders the same rows as text. Caps on row count and name length hold both
 * when building and when reading.
 */
package ru.renvovia.disptourney.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import ru.renvovia.disptourney.client.TourneyClient;
import ru.renvovia.disptourney.game.TourneySavedData;

/**
 * Доска для открытия на клиенте: рейтинг команд и игроки с онлайн-статусом.
 */
public final class OpenBoardPacket {

    /**
     * Upper bound on rows, applied when building from a snapshot and checked when decoding; decode
     * also applies it to each row's member count.
     */
    private static final int MAX_ROWS = 256;
    /**
     * Maximum characters per team or member name; trimName cuts to it, and the name read and write
     * calls are given it as their limit.
     */
    private static final int MAX_NAME = 32;

    public record Member(String name, boolean online) {
    }

    public record Row(int rank, String name, int points, List<Member> members) {
    }

    public final List<Row> rows;

    public OpenBoardPacket(List<Row> rows) {
        this.rows = rows;
    }

    public static OpenBoardPacket from(List<TourneySavedData.TeamRow> snapshot) {
        // Only the first MAX_ROWS teams are kept, and rank is the 1-based position in the
        // snapshot, so a 300-team snapshot yields ranks 1 to 256.
        int n = Math.min(snapshot.size(), MAX_ROWS);
        List<Row> rows = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            TourneySavedData.TeamRow r = snapshot.get(i);
            List<Member> members = new ArrayList<>();
            for (TourneySavedData.MemberView mv : r.members()) {
                members.add(new Member(trimName(mv.name()), mv.online()));
            }
            rows.add(new Row(i + 1, trimName(r.name()), r.points(), members));
        }
        return new OpenBoardPacket(rows);
    }

    public static void encode(OpenBoardPacket packet, FriendlyByteBuf buf) {
        // Field order must match decode exactly: row count, then per row its rank, name, points
        // and member count, then each member's name and online flag.
        buf.m_130130_(packet.rows.size());
        for (Row row : packet.rows) {
            buf.m_130130_(row.rank);
            buf.m_130072_(row.name, MAX_NAME);
            buf.m_130130_(row.points);
            buf.m_130130_(row.members.size());
            for (Member m : row.members) {
                buf.m_130072_(m.name, MAX_NAME);
                buf.writeBoolean(m.online);
            }
        }
    }

    public static OpenBoardPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // A negative or oversized count is rejected before the list is allocated, so a bad packet
        // fails with an exception.
        if (n < 0 || n > MAX_ROWS) {
            throw new IllegalArgumentException("disptourney board size " + n);
        }
        List<Row> rows = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int rank = buf.m_130242_();
            String name = buf.m_130136_(MAX_NAME);
            int points = buf.m_130242_();
            int mc = buf.m_130242_();
            if (mc < 0 || mc > MAX_ROWS) {
                throw new IllegalArgumentException("members " + mc);
            }
            List<Member> members = new ArrayList<>(mc);
            for (int j = 0; j < mc; j++) {
                members.add(new Member(buf.m_130136_(MAX_NAME), buf.readBoolean()));
            }
            rows.add(new Row(rank, name, points, members));
        }
        return new OpenBoardPacket(rows);
    }

    public static void handle(OpenBoardPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection() != NetworkDirection.PLAY_TO_CLIENT) {
            c.setPacketHandled(true);
            return;
        }
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TourneyClient.openBoard(packet)));
        c.setPacketHandled(true);
    }

    /**
     * Replaces null or empty names with "?" and cuts long ones, so a 40-character name keeps its
     * first 32 characters.
     */
    private static String trimName(String name) {
        if (name == null || name.isEmpty()) {
            return "?";
        }
        return name.length() > MAX_NAME ? name.substring(0, MAX_NAME) : name;
    }

    public String toChat() {
        // Gives one line per team, such as "#1 Red — 12 очков (A, B)", with online status left
        // out; strip drops the final newline.
        StringBuilder sb = new StringBuilder();
        for (Row row : rows) {
            sb.append('#').append(row.rank).append(' ').append(row.name).append(" — ").append(row.points).append(" очков (");
            List<String> names = new ArrayList<>();
            for (Member m : row.members) {
                names.add(m.name);
            }
            sb.append(String.join(", ", names)).append(")\n");
        }
        return sb.toString().strip();
    }
}
