// Stand-in for the host (Minecraft 1.20.1): the parameters of one loot roll (level, origin, tool, ...).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    public LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = params;
        this.luck = luck;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(LootContextParam<T> param) {
        T value = (T) params.get(param);
        if (value == null) throw new java.util.NoSuchElementException(param.toString());
        return value;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            return withParameter(param, value);
        }

        /** Sets the parameter, or removes it when the value is null. */
        public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) {
            if (value == null) params.remove(param);
            else params.put(param, value);
            return this;
        }

        public <T> Builder m_287289_(LootContextParam<T> param, T value) {
            return withOptionalParameter(param, value);
        }

        @SuppressWarnings("unchecked")
        public <T> T getParameter(LootContextParam<T> param) {
            T value = (T) params.get(param);
            if (value == null) throw new IllegalArgumentException("No parameter " + param);
            return value;
        }

        /**
         * Takes no parameter set and checks nothing, while the game's create(LootContextParamSet)
         * throws on a missing required or disallowed parameter; luck stays 0, as nothing here sets
         * it.
         */
        public LootParams create() {
            return new LootParams(level, Map.copyOf(params), luck);
        }
    }
}
