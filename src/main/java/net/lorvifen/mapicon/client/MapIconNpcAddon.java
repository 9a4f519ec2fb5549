/*
 * Registers an NPC editor panel, offered for ids that CoreBridge::isNpc accepts, whose every
 * method forwards to an embedded MapIconEditorScreen. The host's layout, drawing, save queries and
 * input events therefore all reach the editor screen's own logic.
 */
package net.lorvifen.mapicon.client;

import net.lorvifen.gameeditor.api.client.NpcEditorAddonRegistry;
import net.lorvifen.mapicon.server.CoreBridge;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

// Loaded only after the NPC editor addon registry has been found, so Core builds
// without it keep the standalone MapIcon editor.
final class MapIconNpcAddon {
    static void register() {
        NpcEditorAddonRegistry.register(new NpcEditorAddonRegistry.Entry(
                "lorvifen_mapicon_integration:npc", Component.translatable("mapicon.npc_icon"), 850,
                CoreBridge::isNpc,
                (id, parent) -> new NpcEditorAddonRegistry.Panel() {
                    // Each panel the registry creates gets its own screen, bound to that id and
                    // parent, so edits are not shared between panels.
                    final MapIconEditorScreen screen = new MapIconEditorScreen(id, parent, true);
                    @Override public void resize(int w, int h, double scale, int left) {
                        screen.attachArea(w, h, scale, left);
                    }
                    // Only the panel origin is passed on; the partial tick is not forwarded.
                    @Override public void render(GuiGraphicsExtractor g, int x, int y, float t) {
                        screen.renderEmbedded(g, x, y);
                    }
                    @Override public boolean changed() { return screen.hasEmbeddedChanges(); }
                    @Override public boolean canSave() { return screen.canSaveEmbedded(); }
                    @Override public boolean save() { return screen.saveEmbedded(); }
                    @Override public boolean busy() { return screen.isEmbeddedBusy(); }
                    @Override public void reset() { screen.resetEmbedded(); }
                    @Override public boolean modal() { return screen.hasModal(); }
                    // Mouse, key and character events use the screen's normal handlers with
                    // coordinates unchanged, while scrolling goes through embeddedScroll. Each one
                    // returns whether the screen consumed the event.
                    @Override public boolean click(double x, double y, int b) { return screen.mouseClicked(x, y, b); }
                    @Override public boolean drag(double x, double y, int b, double dx, double dy) {
                        return screen.mouseDragged(x, y, b, dx, dy);
                    }
                    @Override public boolean release(double x, double y, int b) { return screen.mouseReleased(x, y, b); }
                    @Override public boolean scroll(double x, double y, double hv, double vv) {
                        return screen.embeddedScroll(x, y, hv, vv);
                    }
                    @Override public boolean key(int key, int scan, int mods) { return screen.keyPressed(key, scan, mods); }
                    @Override public boolean character(char c, int mods) { return screen.charTyped(c, mods); }
                }));
    }
}
