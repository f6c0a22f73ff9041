// Stand-in for the host (Minecraft 1.20.1): a scoreboard team (name, members, visibility rules).
package net.minecraft.world.scores;

import java.util.Collection;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Minecraft declares these getters abstract, while this stub gives fixed defaults such as a RESET
 * colour, no players, ALWAYS rules and friendly fire on, so a subclass that overrides nothing
 * still answers.
 */
public abstract class Team {
    public boolean isAlliedTo(Team other) {
        return other != null && this == other;
    }

    public String getName() {
        return "";
    }

    public String m_5758_() {
        return getName();
    }

    public MutableComponent getFormattedName(Component name) {
        return name.copy();
    }

    public boolean canSeeFriendlyInvisibles() {
        return false;
    }

    public boolean isAllowFriendlyFire() {
        return true;
    }

    public Visibility getNameTagVisibility() {
        return Visibility.ALWAYS;
    }

    public ChatFormatting getColor() {
        return ChatFormatting.RESET;
    }

    public Collection<String> getPlayers() {
        return java.util.List.of();
    }

    public Collection<String> m_6809_() {
        return getPlayers();
    }

    public Visibility getDeathMessageVisibility() {
        return Visibility.ALWAYS;
    }

    public CollisionRule getCollisionRule() {
        return CollisionRule.ALWAYS;
    }

    public enum Visibility {
        ALWAYS("always", 0),
        NEVER("never", 1),
        HIDE_FOR_OTHER_TEAMS("hideForOtherTeams", 2),
        HIDE_FOR_OWN_TEAM("hideForOwnTeam", 3);

        public final String name;
        public final int id;

        Visibility(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public static Visibility byName(String name) {
            for (Visibility v : values()) if (v.name.equals(name)) return v;
            return null;
        }
    }

    public enum CollisionRule {
        ALWAYS("always", 0),
        NEVER("never", 1),
        PUSH_OTHER_TEAMS("pushOtherTeams", 2),
        PUSH_OWN_TEAM("pushOwnTeam", 3);

        public final String name;
        public final int id;

        CollisionRule(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public static CollisionRule byName(String name) {
            for (CollisionRule r : values()) if (r.name.equals(name)) return r;
            return null;
        }
    }
}
