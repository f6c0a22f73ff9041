// Stand-in for the host (Minecraft 1.20.1): entity queries of a level (by box, class, id and player).
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    /**
     * Finds no entities unless overridden; Minecraft leaves this abstract for each level.
     */
    default List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return List.of();
    }

    default List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return getEntities(except, box, predicate);
    }

    default List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    default List<Entity> m_45933_(Entity except, AABB box) {
        return getEntities(except, box);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return List.of();
    }

    default <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return getEntitiesOfClass(type, box, predicate);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box);
    }

    default List<? extends Player> players() {
        return List.of();
    }

    default List<? extends Player> m_6907_() {
        return players();
    }

    /** The nearest non-spectator player within distance of the point (any distance when negative). */
    default Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> predicate) {
        Player best = null;
        double bestSq = -1.0;
        for (Player player : players()) {
            // Removed and spectator players are always skipped here, whereas Minecraft leaves such
            // filtering to the predicate.
            if (player.isRemoved() || player.isSpectator()) continue;
            if (predicate != null && !predicate.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && (bestSq == -1.0 || d < bestSq)) {
                bestSq = d;
                best = player;
            }
        }
        return best;
    }

    default Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeAllowed) {
        // The flag is ignored; Minecraft uses it to choose whether creative players are skipped
        // too.
        return getNearestPlayer(x, y, z, distance, (Predicate<Entity>) null);
    }

    default Player m_5788_(double x, double y, double z, double distance, boolean creativeAllowed) {
        return getNearestPlayer(x, y, z, distance, creativeAllowed);
    }

    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    default Player m_45930_(Entity entity, double distance) {
        return getNearestPlayer(entity, distance);
    }

    default boolean hasNearbyAlivePlayer(double x, double y, double z, double distance) {
        return getNearestPlayer(x, y, z, distance, (Predicate<Entity>) Entity::isAlive) != null;
    }

    default Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (uuid.equals(player.getUUID())) return player;
        }
        return null;
    }

    default Player m_46003_(UUID uuid) {
        return getPlayerByUUID(uuid);
    }
}
