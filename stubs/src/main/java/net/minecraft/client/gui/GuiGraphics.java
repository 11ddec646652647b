// Stand-in for Minecraft's GuiGraphics, the renderer (stubs/ is not the real game). It draws nothing: it
// records each string and item drawn at its position in GUI coordinates (after the pose), so a host or a
// test can read the screen and find where to click. Fills, gradients and scissors keep no pixels.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphics {
    public record DrawnText(String text, int x, int y) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> strings = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    public List<DrawnText> strings() {
        return strings;
    }

    public List<DrawnItem> items() {
        return items;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null && !text.isEmpty()) {
            strings.add(new DrawnText(text, Math.round(pose.transformX(x)), Math.round(pose.transformY(y))));
        }
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            items.add(new DrawnItem(stack, Math.round(pose.transformX(x)), Math.round(pose.transformY(y))));
        }
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }
}
