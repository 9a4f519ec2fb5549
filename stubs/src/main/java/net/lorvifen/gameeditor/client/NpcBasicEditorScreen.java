// Stand-in for the game-editor core's basic NPC editor: five tabs of the NPC's basic data, saved on the NPC through the core.
package net.lorvifen.gameeditor.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import org.lwjgl.glfw.GLFW;

/** Drawn at a design size of at least 960x540 scaled to the window; tabs, save, back and help are styled buttons it draws itself. */
public class NpcBasicEditorScreen extends Screen {
    /** Where the core keeps an NPC's basic data. */
    public static final String DATA_KEY = "lorvifen_rpg_maker.npc.basic";
    private static final String[] TABS = {"Basic", "Model", "Dialogue", "Shop", "Visibility"};
    private static final String[][] FIELDS = {{"name", "title"}, {"model", "skin"}, {"dialogue"}, {"shop"}, {"visibility"}};
    private final int entityId;
    private JsonObject data;
    private int tab;
    private int activeHelpStep = -1;
    private String savedSnapshot = "";
    private String status = "";
    private boolean saving;
    private boolean confirmLeave;

    /** A negative id opens the editor with no entity: nothing to load or save. */
    public NpcBasicEditorScreen(int entityId) {
        super(Component.literal("NPC"));
        this.entityId = entityId;
        if (entityId >= 0) sendToCore(null);
    }

    @Override protected void init() { addModelWidgets(); }

    private void addModelWidgets() {
        if (data == null || tab >= FIELDS.length) return;
        for (int i = 0; i < FIELDS[tab].length; i++) {
            String key = FIELDS[tab][i];
            EditBox box = new EditBox(font, 244, 112 + i * 40, 320, 20, Component.literal(key));
            box.setValue(data.has(key) ? data.get(key).getAsString() : "");
            box.setResponder(value -> data.addProperty(key, value));
            addRenderableWidget(box);
        }
    }

    private boolean editorCustomizationLocked() { return data != null && data.has("locked") && data.get("locked").getAsBoolean(); }
    private boolean modalOpen() { return confirmLeave; }
    private double renderScale() { return Math.max(1, Math.min(width / 960.0, height / 540.0)); }
    private int editorWidth() { return (int) Math.round(width / renderScale()); }
    private int editorHeight() { return (int) Math.round(height / renderScale()); }
    private boolean hasUnsavedChanges() { return data != null && !data.toString().equals(savedSnapshot); }

    @Override public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        double s = renderScale();
        int mx = (int) (mouseX / s), my = (int) (mouseY / s);
        g.pose().pushMatrix();
        g.pose().scale((float) s, (float) s);
        g.fill(0, 0, editorWidth(), editorHeight(), 0xF0101418);
        g.text(font, getTitle().getString() + " #" + entityId, 16, 12, 0xFFE5EAF1, false);
        drawLabels(g, mx, my, partialTick);
        for (var child : children()) if (child instanceof Renderable r) r.extractRenderState(g, mx, my, partialTick);
        drawStyledButtons(g, mx, my);
        g.text(font, status, 16, editorHeight() - 24, 0xFFE9CD82, false);
        if (activeHelpStep >= 0) g.text(font, "Tab " + TABS[activeHelpStep] + ": click to go on", 16, 180, 0xFFFFFFFF, false);
        if (confirmLeave) {
            int x = editorWidth() / 2 - 110, y = editorHeight() / 2 - 30;
            g.fill(x, y, x + 220, y + 60, 0xFF202830);
            g.text(font, "Discard unsaved changes?", x + 8, y + 8, 0xFFFFFFFF, false);
            button(g, x + 8, y + 32, 100, "Discard", false, mx, my);
            button(g, x + 112, y + 32, 100, "Cancel", false, mx, my);
        }
        g.pose().popMatrix();
    }

    private void drawLabels(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        if (data != null && tab < FIELDS.length)
            for (int i = 0; i < FIELDS[tab].length; i++) g.text(font, FIELDS[tab][i], 244, 100 + i * 40, 0xFFDDDDDD, false);
    }

    private void drawStyledButtons(GuiGraphicsExtractor g, int mx, int my) {
        for (int i = 0; i < TABS.length; i++) button(g, 16 + i * 112, 40, 108, TABS[i], i == tab, mx, my);
        button(g, 16, 100, 200, "Save", false, mx, my);
        button(g, 16, 126, 200, "Back", false, mx, my);
        button(g, 16, 152, 200, "Help", activeHelpStep >= 0, mx, my);
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, String label, boolean selected, int mx, int my) {
        g.fill(x, y, x + w, y + 20, selected ? 0xFF3D6B52 : in(mx, my, x, y, w) ? 0xFF4F6C79 : 0xFF2A333D);
        g.text(font, label, x + 6, y + 6, 0xFFE5EAF1, false);
    }

    private static boolean in(double mx, double my, int x, int y, int w) { return mx >= x && mx < x + w && my >= y && my < y + 20; }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) { return handleMouseClicked(mouseX, mouseY, button); }

    private boolean handleMouseClicked(double sx, double sy, int button) {
        double x = sx / renderScale(), y = sy / renderScale();
        if (activeHelpStep >= 0) {
            activeHelpStep = activeHelpStep + 1 < TABS.length ? activeHelpStep + 1 : -1;
            return true;
        }
        if (confirmLeave) {
            int cx = editorWidth() / 2 - 110, cy = editorHeight() / 2 + 2;
            if (in(x, y, cx + 8, cy, 100)) minecraft.gui.setScreen(null);
            else if (in(x, y, cx + 112, cy, 100)) confirmLeave = false;
            return true;
        }
        for (int i = 0; i < TABS.length; i++) if (in(x, y, 16 + i * 112, 40, 108)) { tab = i; init(minecraft, width, height); return true; }
        if (in(x, y, 16, 100, 200)) save();
        else if (in(x, y, 16, 126, 200)) requestLeaveEditor();
        else if (in(x, y, 16, 152, 200)) activeHelpStep = 0;
        else return super.mouseClicked(x, y, button);
        return true;
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX / renderScale(), mouseY / renderScale(), button);
    }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        double s = renderScale();
        return super.mouseDragged(mouseX / s, mouseY / s, button, dragX / s, dragY / s);
    }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        return super.mouseScrolled(mouseX / renderScale(), mouseY / renderScale(), horizontal, vertical);
    }
    /** Escape asks to leave (or closes the confirmation), Ctrl+S saves. */
    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (confirmLeave) confirmLeave = false;
            else requestLeaveEditor();
            return true;
        }
        if (key == GLFW.GLFW_KEY_S && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) { save(); return true; }
        return super.keyPressed(key, scanCode, modifiers);
    }
    @Override public boolean charTyped(char character, int modifiers) { return super.charTyped(character, modifiers); }

    private void save() {
        if (data == null) return;
        saving = true;
        status = "Saving...";
        sendToCore(data);
    }

    /** The core's round trip, in one JVM: it stores the data given on the NPC, then replies with the NPC's basic data. */
    private void sendToCore(JsonObject basic) {
        Minecraft mc = Minecraft.getInstance();
        Entity npc = mc.level == null ? null : mc.level.getEntity(entityId);
        if (npc == null) { status = "No such NPC"; return; }
        CompoundTag tag = npc.getPersistentData();
        if (basic != null) tag.putString(DATA_KEY, basic.toString());
        JsonObject reply = JsonParser.parseString(tag.getStringOr(DATA_KEY, "{}")).getAsJsonObject();
        if (!reply.has("name")) reply.addProperty("name", npc.getDisplayName().getString());
        mc.execute(() -> receiveNpcBasicData(entityId, reply.toString()));
    }

    public void receiveNpcBasicData(int id, String json) {
        if (id != entityId) return;
        data = JsonParser.parseString(json).getAsJsonObject();
        savedSnapshot = json;
        status = saving ? "Saved" : "";
        saving = false;
    }

    /** Leaving with unsaved changes asks first. */
    private void requestLeaveEditor() {
        if (hasUnsavedChanges()) confirmLeave = true;
        else minecraft.gui.setScreen(null);
    }
}
