// Stand-in for Mojang Brigadier's Message: a piece of text a command or error can carry.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
