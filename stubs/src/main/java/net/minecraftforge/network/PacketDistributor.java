// Stand-in for the host (Forge 47): packet targets (a player, the players tracking an entity, all, the server, ...).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p), NetworkDirection.PLAY_TO_CLIENT);
    /** The players in one dimension. */
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(
            dim -> players(p -> p.level().dimension().equals(dim)), NetworkDirection.PLAY_TO_CLIENT);
    /** The players near a point of a dimension (except the one excluded). */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(
            tp -> players(p -> p != tp.excluded && p.level().dimension().equals(tp.dim)
                    && p.distanceToSqr(tp.x, tp.y, tp.z) < tp.r2), NetworkDirection.PLAY_TO_CLIENT);
    /** Every player. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> players(p -> true), NetworkDirection.PLAY_TO_CLIENT);
    /** The server (from the client). */
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(v -> List.of(), NetworkDirection.PLAY_TO_SERVER);
    /** The players tracking an entity (the players in its level), not the entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(
            e -> players(p -> p != e && p.level() == e.level()), NetworkDirection.PLAY_TO_CLIENT);
    /** The players tracking an entity and the entity itself when it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(
            e -> players(p -> p == e || p.level() == e.level()), NetworkDirection.PLAY_TO_CLIENT);
    /** The players tracking a chunk (the players in its level). */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>(
            c -> players(p -> p.level() == c.getLevel()), NetworkDirection.PLAY_TO_CLIENT);

    private final Function<T, List<ServerPlayer>> targets;
    private final NetworkDirection direction;

    public PacketDistributor(Function<T, List<ServerPlayer>> targets, NetworkDirection direction) {
        this.targets = targets;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()), direction);
    }

    private static List<ServerPlayer> players(java.util.function.Predicate<ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null && server.getPlayerList() != null) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (filter.test(p)) out.add(p);
            }
        } else {
            ServerPlayer local = LocalConnection.getClientPlayer();
            if (local != null && filter.test(local)) out.add(local);
        }
        return out;
    }

    /** The players a packet goes to (resolved when sent), and its direction. */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final NetworkDirection direction;

        public PacketTarget(Supplier<List<ServerPlayer>> players, NetworkDirection direction) {
            this.players = players;
            this.direction = direction;
        }

        public List<ServerPlayer> getPlayers() {
            return players.get();
        }

        public NetworkDirection getDirection() {
            return direction;
        }
    }

    public static final class TargetPoint {
        private final ServerPlayer excluded;
        private final double x;
        private final double y;
        private final double z;
        private final double r2;
        private final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            TargetPoint tp = new TargetPoint(x, y, z, r2, dim);
            return () -> tp;
        }
    }
}
