// Stand-in for the game-editor core's NPC editor addons: panels other mods add to the core's NPC editor.
package net.lorvifen.gameeditor.api.client;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public final class NpcEditorAddonRegistry {
    /** One panel per opened NPC editor page; coordinates are the editor's logical ones. */
    public interface Panel {
        void resize(int width, int height, double scale, int left);
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);
        boolean changed();
        boolean canSave();
        boolean save();
        boolean busy();
        void reset();
        boolean modal();
        boolean click(double x, double y, int button);
        boolean drag(double x, double y, int button, double dx, double dy);
        boolean release(double x, double y, int button);
        boolean scroll(double x, double y, double horizontal, double vertical);
        boolean key(int key, int scan, int modifiers);
        boolean character(char character, int modifiers);
    }

    @FunctionalInterface public interface PanelFactory { Panel create(int entityId, Screen parent); }

    public record Entry(String id, Component title, int order, Predicate<LivingEntity> applies, PanelFactory panel) {}

    private static final List<Entry> ENTRIES = new CopyOnWriteArrayList<>();

    public static void register(Entry entry) {
        ENTRIES.removeIf(existing -> existing.id().equals(entry.id()));
        ENTRIES.add(entry);
    }

    /** The entries whose predicate takes this NPC, in order: the pages the NPC editor shows for it. */
    public static List<Entry> entries(LivingEntity npc) {
        return ENTRIES.stream().filter(entry -> entry.applies().test(npc)).sorted(Comparator.comparingInt(Entry::order)).toList();
    }

    private NpcEditorAddonRegistry() {}
}
