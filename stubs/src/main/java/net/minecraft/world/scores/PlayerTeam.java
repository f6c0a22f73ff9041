// Stand-in for the host (Minecraft 1.20.1): a named team of a scoreboard with prefix, suffix and rules.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private Component playerPrefix = Component.empty();
    private Component playerSuffix = Component.empty();
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;
    private Visibility nameTagVisibility = Visibility.ALWAYS;
    private Visibility deathMessageVisibility = Visibility.ALWAYS;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public String getName() {
        return name;
    }

    public Component getDisplayName() {
        return displayName;
    }

    /**
     * Unlike the game's PlayerTeam, none of the setters here call the scoreboard's onTeamChanged,
     * so the scoreboard is never told of a change.
     */
    public void setDisplayName(Component displayName) {
        this.displayName = displayName;
    }

    public void setPlayerPrefix(Component prefix) {
        this.playerPrefix = prefix == null ? Component.empty() : prefix;
    }

    public void m_83360_(Component prefix) {
        setPlayerPrefix(prefix);
    }

    public Component getPlayerPrefix() {
        return playerPrefix;
    }

    public Component m_83370_() {
        return getPlayerPrefix();
    }

    public void setPlayerSuffix(Component suffix) {
        this.playerSuffix = suffix == null ? Component.empty() : suffix;
    }

    public void m_83365_(Component suffix) {
        setPlayerSuffix(suffix);
    }

    public Component getPlayerSuffix() {
        return playerSuffix;
    }

    public Component m_83371_() {
        return getPlayerSuffix();
    }

    @Override
    public Collection<String> getPlayers() {
        return players;
    }

    @Override
    public MutableComponent getFormattedName(Component name) {
        // The game also applies the team colour to this result when it is not RESET; this stub
        // leaves the colour off.
        return Component.empty().append(playerPrefix).append(name).append(playerSuffix);
    }

    @Override
    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }

    @Override
    public boolean canSeeFriendlyInvisibles() {
        return seeFriendlyInvisibles;
    }

    public void setSeeFriendlyInvisibles(boolean see) {
        this.seeFriendlyInvisibles = see;
    }

    public void m_83362_(boolean see) {
        setSeeFriendlyInvisibles(see);
    }

    @Override
    public Visibility getNameTagVisibility() {
        return nameTagVisibility;
    }

    public void setNameTagVisibility(Visibility visibility) {
        this.nameTagVisibility = visibility;
    }

    public void m_83346_(Visibility visibility) {
        setNameTagVisibility(visibility);
    }

    @Override
    public Visibility getDeathMessageVisibility() {
        return deathMessageVisibility;
    }

    @Override
    public CollisionRule getCollisionRule() {
        return collisionRule;
    }

    @Override
    public ChatFormatting getColor() {
        return color;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "PlayerTeam{" + name + "}";
    }
}
