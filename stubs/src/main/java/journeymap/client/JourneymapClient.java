// Stand-in for JourneyMap itself (the host's part): finds the plugins, keeps and prints the overlays they show, runs the entity radar.
package journeymap.client;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.entity.WrappedEntity;
import journeymap.api.v2.client.event.EntityRadarUpdateEvent;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.ClientEventRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class JourneymapClient implements IClientAPI {
    private static final String ANNOTATION = "L" + JourneyMapPlugin.class.getName().replace('.', '/') + ";";
    private final Map<MarkerOverlay, String> shown = new LinkedHashMap<>();
    private final Map<Integer, Boolean> dotHidden = new HashMap<>();
    private final Set<String> refused = new HashSet<>();

    /** Finds the plugins as JourneyMap does: "journeymap" entrypoints on Fabric, the annotation on Forge and NeoForge. */
    public List<IClientPlugin> start(String loader) throws Exception {
        List<IClientPlugin> plugins = new ArrayList<>();
        ClassLoader loaderClasses = Thread.currentThread().getContextClassLoader();
        // JourneyMap itself draws overlays on its maps; this host prints each overlay change to
        // standard output and draws nothing.
        for (String name : loader.equals("fabric") ? entrypoints(loaderClasses) : annotated(loaderClasses)) {
            Class<?> type = Class.forName(name, true, loaderClasses);
            if (!loader.equals("fabric") && !type.isAnnotationPresent(JourneyMapPlugin.class)) continue;
            IClientPlugin plugin = (IClientPlugin) type.getDeclaredConstructor().newInstance();
            print("plugin " + plugin.getModId() + " (" + name + ")");
            plugin.initialize(this);
            plugins.add(plugin);
        }
        return plugins;
    }

    private static List<String> entrypoints(ClassLoader classes) throws Exception {
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(classes.getResources("fabric.mod.json"))) {
            try (var in = url.openStream()) {
                JsonObject entrypoints = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("journeymap")) continue;
                for (JsonElement entry : entrypoints.getAsJsonArray("journeymap"))
                    names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        return names;
    }

    /** Reads the class files of each mod (a root with a mods.toml) for the plugin annotation, as the loader's scan does. */
    private static List<String> annotated(ClassLoader classes) throws Exception {
        List<String> names = new ArrayList<>();
        for (String toml : List.of("META-INF/mods.toml", "META-INF/neoforge.mods.toml")) {
            for (URL url : Collections.list(classes.getResources(toml))) {
                String root = url.toString().substring(0, url.toString().length() - toml.length());
                FileSystem zip = root.startsWith("jar:") ? FileSystems.newFileSystem(Path.of(new URL(root.substring(4, root.length() - 2)).toURI())) : null;
                Path base = zip != null ? zip.getPath("/") : Path.of(new URL(root).toURI());
                try (zip; Stream<Path> files = Files.walk(base)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String rel = base.relativize(file).toString().replace('\\', '/');
                        // The loaders' scans read annotation metadata, but this looks for the
                        // annotation's type descriptor in the raw class bytes, so start checks
                        // isAnnotationPresent to drop classes that only mention it.
                        if (rel.endsWith(".class") && new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(ANNOTATION))
                            names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                    }
                }
            }
        }
        return names.stream().distinct().toList();
    }

    @Override
    public void show(MarkerOverlay overlay) {
        boolean flagged = overlay.takeRerender();
        // takeRerender clears the flag, so an overlay already shown is described again only if
        // flagForRerender was called since the last show, and is printed only when its description
        // changed.
        if (shown.containsKey(overlay) && !flagged) return;
        String now = describe(overlay);
        String before = shown.put(overlay, now);
        if (!now.equals(before)) print((before == null ? "overlay shown: " : "overlay changed: ") + now);
    }

    @Override
    public void remove(MarkerOverlay overlay) {
        String before = shown.remove(overlay);
        if (before != null) print("overlay removed: " + before);
    }

    @Override
    public boolean playerAccepts(String modId, DisplayType type) { return !refused.contains(modId + "/" + type); }

    /** The player's option to turn off one mod's displays of a type. */
    public void refuse(String modId, DisplayType type) { refused.add(modId + "/" + type); }

    public Set<MarkerOverlay> overlays() { return Collections.unmodifiableSet(shown.keySet()); }

    /** One radar pass over the client level's living entities but players; a dot is hidden when a listener disables it or cancels. */
    public void radar() {
        // Every pass fires the event anew for each non-player living entity and prints only when a
        // dot's hidden state differs from the last pass; ids are never removed from dotHidden.
        for (Entity entity : Minecraft.getInstance().level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living) || entity instanceof Player) continue;
            EntityRadarUpdateEvent event = ClientEventRegistry.ENTITY_RADAR_UPDATE_EVENT.fire(new EntityRadarUpdateEvent(new WrappedEntity(living)));
            boolean hidden = event.isCancelled() || event.getWrappedEntity().isDisable();
            Boolean before = dotHidden.put(entity.getId(), hidden);
            if (before == null || before != hidden)
                print("radar dot " + (hidden ? "hidden" : "shown") + " for " + entity.getDisplayName().getString()
                        + " at block " + BlockPos.containing(entity.getX(), entity.getY(), entity.getZ()));
        }
    }

    public boolean dotHidden(Entity entity) { return Boolean.TRUE.equals(dotHidden.get(entity.getId())); }

    private static String describe(MarkerOverlay overlay) {
        return "\"" + overlay.getTitle() + "\" at block " + overlay.getPoint() + " in "
                + (overlay.getDimension() == null ? "any dimension" : overlay.getDimension().identifier())
                + ", " + overlay.getIcon() + ", on " + overlay.getActiveUIs();
    }

    private static void print(String line) { System.out.println("[JourneyMap] " + line); }
}
