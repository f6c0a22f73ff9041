// Stand-in for DataFixerUpper: marker of a type constructor with one parameter.
package com.mojang.datafixers.kinds;

public interface K1 {
}
