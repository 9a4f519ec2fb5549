// Stand-in for the game-editor core's editor navigation: back to the editor list, forward to the editor left.
package net.lorvifen.gameeditor.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public final class EditorNavigationButtons {
    /** Makes (and adds to the screen) one toolbar button. */
    @FunctionalInterface public interface Factory { Button create(int x, int y, int width, String label, Button.OnPress action); }

    private static Screen left;

    /** Back and forward buttons at backX and backX+24; each moves only when check passes. */
    public static void addChecked(Screen screen, Factory factory, BooleanSupplier check, int backX, int y) {
        factory.create(backX, y, 20, "Back", b -> {
            if (!check.getAsBoolean()) return;
            left = screen;
            LorvifenGameEditorClient.returnToLocalEditorSelectScreen();
        });
        Screen next = left;
        Button forward = factory.create(backX + 24, y, 20, "Forward", b -> {
            if (check.getAsBoolean()) Minecraft.getInstance().gui.setScreen(next);
        });
        forward.active = next != null && next != screen;
    }

    private EditorNavigationButtons() {}
}
