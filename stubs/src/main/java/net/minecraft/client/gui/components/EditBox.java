// Stand-in for Minecraft's EditBox: a one-line text field with cursor, selection, maximum length and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private int displayPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorTo(value.length(), false);
        changed();
    }
    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) setValue(value);
    }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { textColor = color; }
    public void setCursorPosition(int position) { cursorPos = Math.max(0, Math.min(value.length(), position)); scrollTo(cursorPos); }
    public void setHighlightPos(int position) { highlightPos = Math.max(0, Math.min(value.length(), position)); }

    /** Replaces the selection with the text, cut to the room left under the maximum length. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        // Only control characters are removed in this stub, while the game's filter also drops the
        // section sign used for formatting codes, so text with one is kept here.
        String typed = text.replaceAll("[\\p{Cntrl}]", "");
        typed = typed.substring(0, Math.max(0, Math.min(typed.length(), maxLength - value.length() + end - start)));
        value = value.substring(0, start) + typed + value.substring(end);
        moveCursorTo(start + typed.length(), false);
        changed();
    }

    @Override public boolean charTyped(char character, int modifiers) {
        if (!isFocused() || !active || Character.isISOControl(character)) return false;
        insertText(Character.toString(character));
        return true;
    }

    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!isFocused() || !active) return false;
        boolean select = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        // No clipboard keys and no word-wise moves or deletes are handled in this stub, while the
        // game's EditBox also supports Ctrl+C, Ctrl+V and Ctrl+X and Ctrl with the arrows or
        // Backspace.
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DELETE -> {
                if (cursorPos == highlightPos) {
                    int other = key == GLFW.GLFW_KEY_BACKSPACE ? cursorPos - 1 : cursorPos + 1;
                    if (other < 0 || other > value.length()) return true;
                    highlightPos = other;
                }
                insertText("");
            }
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursorPos - 1, select);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursorPos + 1, select);
            case GLFW.GLFW_KEY_HOME -> moveCursorTo(0, select);
            case GLFW.GLFW_KEY_END -> moveCursorTo(value.length(), select);
            case GLFW.GLFW_KEY_A -> {
                if ((modifiers & GLFW.GLFW_MOD_CONTROL) == 0) return false;
                moveCursorTo(value.length(), false);
                highlightPos = 0;
            }
            default -> { return false; }
        }
        return true;
    }

    @Override public void onClick(double mouseX, double mouseY) {
        int offset = (int) mouseX - textLeft();
        String shown = value.substring(displayPos);
        moveCursorTo(displayPos + font.plainSubstrByWidth(shown, offset + Font.ADVANCE / 2).length(), false);
    }

    @Override protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        int left = textLeft(), top = bordered ? getY() + (height - 8) / 2 : getY();
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        graphics.text(font, shown, left, top, active ? textColor : 0xFF707070, true);
        int from = Math.max(0, Math.min(cursorPos, highlightPos) - displayPos), to = Math.min(shown.length(), Math.max(cursorPos, highlightPos) - displayPos);
        if (to > from) graphics.fill(left + font.width(shown.substring(0, from)), top - 1, left + font.width(shown.substring(0, to)), top + 9, 0x800000FF);
        // The cursor is drawn steadily whenever the box is focused, while the game's cursor blinks
        // over time.
        if (isFocused() && cursorPos - displayPos <= shown.length())
            graphics.fill(left + font.width(shown.substring(0, cursorPos - displayPos)), top - 1, left + font.width(shown.substring(0, cursorPos - displayPos)) + 1, top + 9, 0xFFD0D0D0);
    }

    private int textLeft() { return bordered ? getX() + 4 : getX(); }
    private int innerWidth() { return bordered ? width - 8 : width; }
    private void moveCursorTo(int position, boolean select) {
        setCursorPosition(position);
        if (!select) highlightPos = cursorPos;
    }
    private void scrollTo(int position) {
        if (position < displayPos) displayPos = position;
        while (font.width(value.substring(displayPos, position)) > innerWidth()) displayPos++;
        displayPos = Math.min(displayPos, value.length());
    }
    private void changed() { if (responder != null) responder.accept(value); }
}
