// Stand-in for the host (Minecraft 1.20.1): a boss bar (name, progress, colour, style, flags).
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    /**
     * These three flags have no accessors here, so they stay false, whereas Minecraft's BossEvent
     * has setters and getters for darkening the screen, boss music and world fog.
     */
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
        this.progress = 1.0F;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void m_142711_(float progress) {
        setProgress(progress);
    }

    public BossBarColor getColor() {
        return color;
    }

    public void setColor(BossBarColor color) {
        this.color = color;
    }

    public BossBarOverlay getOverlay() {
        return overlay;
    }

    public void setOverlay(BossBarOverlay overlay) {
        this.overlay = overlay;
    }

    public enum BossBarColor {
        PINK("pink"),
        BLUE("blue"),
        RED("red"),
        GREEN("green"),
        YELLOW("yellow"),
        PURPLE("purple"),
        WHITE("white");

        private final String name;

        BossBarColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static BossBarColor byName(String name) {
            for (BossBarColor c : values()) if (c.name.equals(name)) return c;
            return WHITE;
        }
    }

    public enum BossBarOverlay {
        PROGRESS("progress"),
        NOTCHED_6("notched_6"),
        NOTCHED_10("notched_10"),
        NOTCHED_12("notched_12"),
        NOTCHED_20("notched_20");

        private final String name;

        BossBarOverlay(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static BossBarOverlay byName(String name) {
            for (BossBarOverlay o : values()) if (o.name.equals(name)) return o;
            return PROGRESS;
        }
    }
}
