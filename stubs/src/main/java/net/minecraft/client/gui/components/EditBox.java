// Stand-in for Minecraft's EditBox (stubs/ is not the real game): a one-line text field with a max
// length, a filter, a responder and a hint. It types at the end of its text only.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private Component hint;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            change(value.substring(0, maxLength));
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            change(text.length() > maxLength ? text.substring(0, maxLength) : text);
        }
    }

    private boolean canConsumeInput() {
        return isVisible() && isFocused() && editable;
    }

    private void change(String next) {
        value = next;
        if (responder != null) {
            responder.accept(next);
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Any character is appended here, whereas Minecraft's EditBox drops characters that are
        // not allowed in chat.
        String next = value + codePoint;
        if (next.length() <= maxLength && filter.test(next)) {
            change(next);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled here; Minecraft's EditBox also handles Delete, the arrow keys,
        // Home and End, and the select-all, copy, cut and paste shortcuts.
        if (keyCode != InputConstants.KEY_BACKSPACE || !canConsumeInput()) {
            return false;
        }
        if (!value.isEmpty()) {
            change(value.substring(0, value.length() - 1));
        }
        return true;
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (!isVisible()) {
            return;
        }
        String shown = value.isEmpty() && hint != null && !isFocused() ? hint.getString() : value;
        gui.drawString(font, font.plainSubstrByWidth(shown, width - 8), x + 4, y + (height - 8) / 2, -1);
    }
}
