// Stand-in for Minecraft's Screen: a title, widgets drawn and given input in order, one focused widget,
// Escape closing through onClose, and init(Minecraft, width, height) then init() on each open or resize.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen implements GuiEventListener {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }
    protected void init() {}
    public void tick() {}
    public void removed() {}
    public void onClose() { minecraft.gui.setScreen(null); }
    public boolean isPauseScreen() { return true; }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }
    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        setFocused(null);
    }
    public List<? extends GuiEventListener> children() { return children; }

    public void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // A flat translucent fill stands in for the game's blurred or gradient menu background.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public GuiEventListener getFocused() { return focused; }
    public void setFocused(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }
    @Override public void setFocused(boolean focused) {}
    @Override public boolean isFocused() { return minecraft != null && minecraft.gui.screen() == this; }
    public void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children))
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) setDragging(true);
                return true;
            }
        return false;
    }
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            setDragging(false);
            if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
        }
        return false;
    }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        for (GuiEventListener child : List.copyOf(children))
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, horizontal, vertical)) return true;
        return false;
    }
    /** Escape closes; Tab moves the focus to the next widget (Shift+Tab back); other keys go to the focused widget. */
    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape always closes in this stub, while the game first asks shouldCloseOnEsc, which a
        // screen can override to keep itself open.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(key, scanCode, modifiers)) return true;
        if (key == GLFW.GLFW_KEY_TAB && !children.isEmpty()) {
            int step = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? children.size() - 1 : 1;
            // Tab cycles through every child in list order, hidden or inactive ones included,
            // while the game's focus navigation skips widgets that are not active and visible.
            setFocused(children.get((children.indexOf(focused) + step + children.size()) % children.size()));
            return true;
        }
        return false;
    }
    @Override public boolean charTyped(char character, int modifiers) {
        return focused != null && focused.charTyped(character, modifiers);
    }
}
