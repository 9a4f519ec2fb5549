// Stand-in for the game-editor core's client API: config tabs for the core's config screen, and texture clients.
package net.lorvifen.gameeditor.api.client;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class LorvifenRpgMakerClientApi {
    public record ConfigTabEntry(String id, String title, int order, Supplier<LorvifenConfigTab> factory) {}

    private static final List<ConfigTabEntry> TABS = new CopyOnWriteArrayList<>();

    public static void registerConfigTab(String id, String title, int order, Supplier<LorvifenConfigTab> factory) {
        TABS.removeIf(tab -> tab.id().equals(id));
        TABS.add(new ConfigTabEntry(id, title, order, factory));
    }

    /** The registered tabs, in order: what the core's config screen hosts. */
    public static List<ConfigTabEntry> configTabs() { return TABS.stream().sorted(Comparator.comparingInt(ConfigTabEntry::order)).toList(); }

    /** A client for the PNG files of the core's texture folder, registering them under the owner's namespace. */
    public static TextureAssetClient createTextureAssetClient(String ownerId) { return new TextureAssetClient(ownerId); }

    private LorvifenRpgMakerClientApi() {}
}
