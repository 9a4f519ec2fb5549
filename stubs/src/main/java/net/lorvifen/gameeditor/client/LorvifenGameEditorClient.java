// Stand-in for the game-editor core's client entry: the local editor list, each editor opening through the client registry.
package net.lorvifen.gameeditor.client;

import java.util.List;

import net.lorvifen.gameeditor.api.EditorDescriptor;
import net.lorvifen.gameeditor.api.LorvifenEditorRegistry;
import net.lorvifen.gameeditor.api.client.LorvifenClientEditorRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class LorvifenGameEditorClient {
    public static void returnToLocalEditorSelectScreen() { Minecraft.getInstance().gui.setScreen(new EditorSelectScreen()); }

    /** One button per registered editor, in order; editors without a client opener are shown disabled. */
    static final class EditorSelectScreen extends Screen {
        EditorSelectScreen() { super(Component.literal("Editors")); }

        @Override protected void init() {
            List<EditorDescriptor> editors = LorvifenEditorRegistry.all();
            for (int i = 0; i < editors.size(); i++) {
                String id = editors.get(i).id();
                Button button = addRenderableWidget(Button.builder(Component.translatable(editors.get(i).titleKey()),
                        b -> LorvifenClientEditorRegistry.open(id, null, "", -1)).bounds(width / 2 - 100, 48 + i * 24, 200, 20).build());
                button.active = LorvifenClientEditorRegistry.has(id);
            }
        }

        @Override public void renderBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
            g.fill(0, 0, width, height, 0xFF101418);
            g.centeredText(font, getTitle(), width / 2, 24, 0xFFE5EAF1);
        }
    }

    private LorvifenGameEditorClient() {}
}
