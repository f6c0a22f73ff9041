// Stand-in for authlib: a player's profile (UUID and name).
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/**
 * Holds only an id and a name, unlike authlib's GameProfile, which also has a getProperties map.
 */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        if (id == null && (name == null || name.isBlank())) throw new IllegalArgumentException("Name and ID cannot both be blank");
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isComplete() {
        return id != null && name != null && !name.isBlank();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof GameProfile other && Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(id) + Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "GameProfile[id=" + id + ",name=" + name + "]";
    }
}
