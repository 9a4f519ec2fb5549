// Stand-in for the game-editor core's config screen: the registered config tabs, a status line and the apply button.
package net.lorvifen.gameeditor.client;

import java.util.List;

import net.lorvifen.gameeditor.api.client.LorvifenConfigTab;
import net.lorvifen.gameeditor.api.client.LorvifenConfigTabContext;
import net.lorvifen.gameeditor.api.client.LorvifenRpgMakerClientApi;
import net.lorvifen.gameeditor.api.client.LorvifenRpgMakerClientApi.ConfigTabEntry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class LorvifenConfigScreen extends net.minecraft.client.gui.screens.Screen implements LorvifenConfigTabContext {
    private final List<ConfigTabEntry> entries = LorvifenRpgMakerClientApi.configTabs();
    private final List<LorvifenConfigTab> tabs = entries.stream().map(entry -> entry.factory().get()).toList();
    private int selected;
    private String status = "";

    public LorvifenConfigScreen() { super(Component.literal("Lorvifen Config")); }

    /** Tab buttons and the apply button come first, so a tab that rebuilds from its init leaves no duplicates. */
    @Override protected void init() {
        for (int i = 0; i < entries.size(); i++) {
            int index = i;
            Button tab = addRenderableWidget(Button.builder(Component.literal(entries.get(i).title()),
                    b -> { selected = index; status = ""; rebuild(); }).bounds(16, 40 + i * 24, 140, 20).build());
            tab.active = i != selected;
        }
        if (tabs.isEmpty()) return;
        LorvifenConfigTab tab = tabs.get(selected);
        if (tab.hasApplyButton())
            addRenderableWidget(Button.builder(Component.literal("Apply"), b -> tab.apply(this)).bounds(width - 96, height - 32, 80, 20).build());
        tab.init(this);
    }

    @Override public int contentX() { return 172; }
    @Override public int contentY() { return 40; }
    @Override public void setStatus(String status) { this.status = status == null ? "" : status; }
    @Override public void rebuild() { clearWidgets(); init(); }

    @Override public void addButton(int x, int y, int width, String label, Button.OnPress press) {
        addRenderableWidget(Button.builder(Component.literal(label), press).bounds(x, y, width, 20).build());
    }

    @Override public void addSwitch(int x, int y, int width, String label, boolean value, Button.OnPress press) {
        addRenderableWidget(new Switch(x, y, width, label, value, press));
    }

    /** The label on the left, the core's switch on the right. */
    private final class Switch extends Button {
        private final boolean on;

        Switch(int x, int y, int width, String label, boolean on, OnPress press) {
            super(x, y, width, 20, Component.literal(label), press, DEFAULT_NARRATION);
            this.on = on;
        }

        @Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float pt) {
            DrmUiSkinRenderer.drawClientSwitch(g, getX() + getWidth() - 28, getY() + 2, 28, 16, on, active);
            g.text(font, getMessage(), getX(), getY() + 6, isHovered() ? 0xFFFFFFFF : 0xFFE5EAF1, false);
        }
    }

    @Override public void renderBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, 0xFF101418);
        g.text(font, getTitle(), 16, 16, 0xFFE5EAF1, false);
        DrmUiSkinRenderer.drawClientVerticalDivider(g, 164, 40, height - 80, 0xFF3A3F4A);
        g.text(font, status, 16, height - 26, 0xFFE9CD82, false);
    }
}
