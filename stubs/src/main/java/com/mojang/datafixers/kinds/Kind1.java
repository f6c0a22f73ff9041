// Stand-in for DataFixerUpper: the type class witness of a one-parameter type constructor.
package com.mojang.datafixers.kinds;

public interface Kind1<F extends K1, Mu extends Kind1.Mu> {
    interface Mu extends K1 {
    }
}
