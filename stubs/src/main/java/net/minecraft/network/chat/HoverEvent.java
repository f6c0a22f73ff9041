// Stand-in for the host (Minecraft 1.20.1): what hovering over a piece of chat text shows.
package net.minecraft.network.chat;

import java.util.Objects;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() {
        return action;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> wanted) {
        return action == wanted ? (T) value : null;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof HoverEvent other && action == other.action && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return 31 * action.hashCode() + Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "HoverEvent{action=" + action + ", value='" + value + "'}";
    }

    public static class Action<T> {
        /**
         * Only SHOW_TEXT exists in this stub; Minecraft's HoverEvent.Action also defines SHOW_ITEM
         * and SHOW_ENTITY.
         */
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text", true);
        public static final Action<Component> f_130831_ = SHOW_TEXT;

        private final String name;
        private final boolean allowFromServer;

        public Action(String name, boolean allowFromServer) {
            this.name = name;
            this.allowFromServer = allowFromServer;
        }

        public boolean isAllowedFromServer() {
            return allowFromServer;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }
}
