// Stand-in for Minecraft's InputConstants (not the real game): key codes used by SolmeDex and the stand-in launcher.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /**
     * Lacks the game's SCANCODE and MOUSE types.
     */
    public enum Type { KEYSYM }

    public static final int KEY_W = 87, KEY_A = 65, KEY_S = 83, KEY_D = 68, KEY_E = 69;
    public static final int KEY_SPACE = 32, KEY_LSHIFT = 340, KEY_ESCAPE = 256, KEY_F3 = 292, KEY_F8 = 297;
    public static final int MOUSE_BUTTON_LEFT = 0, MOUSE_BUTTON_RIGHT = 1;

    private InputConstants() {
    }
}
