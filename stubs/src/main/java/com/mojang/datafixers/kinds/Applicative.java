// Stand-in for DataFixerUpper: an applicative functor over F (only what record codecs need).
package com.mojang.datafixers.kinds;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> extends Kind1<F, Mu> {
    <A> App<F, A> point(A value);

    interface Mu extends Kind1.Mu {
    }
}
