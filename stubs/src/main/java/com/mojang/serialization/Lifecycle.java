// Stand-in for DataFixerUpper: the stability of a registry entry or a decoded value.
package com.mojang.serialization;

public class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("Stable");
    private static final Lifecycle EXPERIMENTAL = new Lifecycle("Experimental");

    private final String name;

    private Lifecycle(String name) {
        this.name = name;
    }

    public static Lifecycle stable() {
        return STABLE;
    }

    public static Lifecycle experimental() {
        return EXPERIMENTAL;
    }

    public static Lifecycle deprecated(int since) {
        return new Lifecycle("Deprecated[" + since + "]");
    }

    public Lifecycle add(Lifecycle other) {
        if (this == EXPERIMENTAL || other == EXPERIMENTAL) return EXPERIMENTAL;
        // Two deprecated values keep this one here, while DataFixerUpper keeps the smaller since.
        return this == STABLE ? other : this;
    }

    @Override
    public String toString() {
        return name;
    }
}
