// Stand-in for the Minecraft client (stubs/ is not the real game): the current screen, the level, the
// font, the window, the connection to a server and the sound manager.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.SoundManager;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Screen screen;
    public ClientLevel level;
    public final Font font = new Font();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens screen (or closes the current one with null), initialised at the window's GUI-scaled size. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return window;
    }

    /** Null until the host connects to a server. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
