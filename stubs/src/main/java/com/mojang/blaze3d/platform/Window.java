// Stand-in for Minecraft's game window (stubs/ is not the real game): only its GUI-scaled size, settable by a host.
package com.mojang.blaze3d.platform;

public final class Window {
    private int guiScaledWidth = 960;
    private int guiScaledHeight = 540;

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}
