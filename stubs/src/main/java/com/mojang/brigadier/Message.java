// Stand-in for the host (brigadier): a message that can be shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
