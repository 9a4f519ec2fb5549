/*
 * Keeps settings profiles as JSON files in one folder, one of them active. Construction reads the
 * active name from the marker file and loads that profile when it exists, otherwise keeping the
 * defaults. write saves a profile, makes it active and updates the cached active and settings
 * fields. Every file name goes through path, which keeps it inside the folder.
 */
package net.lorvifen.mapicon.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import net.lorvifen.mapicon.model.MapIconSettings;

/** The settings profiles: JSON files in one folder, one of them active; the active name is kept in ACTIVE_FILE. */
final class SettingsStore {
    private static final String ACTIVE_FILE = "active_profile.txt";
    private final Path root;
    String active = "default.json";
    MapIconSettings settings = new MapIconSettings();

    SettingsStore(Path root) throws IOException {
        // Normalized and absolute, so that path's startsWith test compares two normalized absolute
        // paths.
        this.root = root.toAbsolutePath().normalize();
        Path marker = this.root.resolve(ACTIVE_FILE);
        if (Files.exists(marker)) active = Files.readString(marker, StandardCharsets.UTF_8).trim();
        // A missing profile file leaves the default settings, while a marker naming a path outside
        // the folder makes path throw and construction fail.
        if (Files.exists(path(active))) settings = read(active);
    }

    List<String> list() throws IOException {
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> files = Files.list(root)) {
            return files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".json")).sorted().toList();
        }
    }

    MapIconSettings read(String name) throws IOException {
        return MapIconSettings.parse(Files.readString(path(name), StandardCharsets.UTF_8));
    }

    void write(String name, MapIconSettings config) throws IOException {
        Path target = path(name);
        Files.createDirectories(root);
        Path temp = root.resolve(ACTIVE_FILE + ".tmp");
        Files.writeString(temp, MapIconSettings.JSON.toJson(config), StandardCharsets.UTF_8);
        // Writing to a temp file and then moving it atomically means the target holds either the
        // old or the new complete JSON.
        Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Files.writeString(root.resolve(ACTIVE_FILE), name, StandardCharsets.UTF_8);
        active = name;
        settings = config;
    }

    Path path(String name) {
        Path resolved = root.resolve(name).normalize();
        // Example: "../x.json" normalizes to the folder's parent and fails startsWith, and ""
        // resolves to the folder itself; both throw.
        if (!resolved.startsWith(root) || resolved.equals(root)) throw new IllegalArgumentException("mapicon.error.config");
        return resolved;
    }
}
