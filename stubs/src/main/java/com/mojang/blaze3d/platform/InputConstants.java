// Stand-in for Minecraft's InputConstants (stubs/ is not the real game): the GLFW key codes the mod reads.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_NUMPADENTER = 335;

    private InputConstants() {
    }
}
