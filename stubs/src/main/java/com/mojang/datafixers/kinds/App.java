// Stand-in for DataFixerUpper: a value of type F<A> (higher-kinded encoding).
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
