// Stand-in for the game's key codes (GLFW numbering); only the keys the mod binds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_G = 71;
    public static final int KEY_F7 = 296;
    public static final int KEY_F8 = 297;

    public enum Type {
        KEYSYM
    }

    private InputConstants() {
    }
}
