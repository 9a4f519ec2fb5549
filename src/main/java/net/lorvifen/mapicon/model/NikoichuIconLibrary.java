/*
 * Reads the list of bundled icon file names from a classpath JSON index when the class
 * initializes; a missing or unreadable index fails initialization with
 * ExceptionInInitializerError. ids turns each name into a full texture id under PREFIX, and label
 * turns an id into readable words. install copies every listed icon, plus an optional credits
 * file, from the classpath into a folder on disk, keeping files that already exist there.
 */
package net.lorvifen.mapicon.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class NikoichuIconLibrary {
    public static final String PREFIX = "lorvifen_rpg_maker:textures/icons/nikoichu/";
    public static final List<String> FILES = load();

    private static List<String> load() {
        try (InputStream input = NikoichuIconLibrary.class
                .getResourceAsStream("/mapicon_nikoichu.json")) {
            // A missing resource becomes an IOException so it is wrapped in the initializer error
            // like a read failure.
            if (input == null) throw new IOException("Missing Nikoichu asset index");
            return List.of(MapIconSettings.JSON.fromJson(new InputStreamReader(
                    input, StandardCharsets.UTF_8), String[].class));
        } catch (IOException exception) { throw new ExceptionInInitializerError(exception); }
    }
    public static List<String> ids() { return FILES.stream().map(name -> PREFIX + name).toList(); }
    public static String label(String id) {
        // Takes the text after the last slash, e.g. ".../rpg_teleportation_stone.png" becomes "rpg
        // teleportation stone".
        String name = id.substring(id.lastIndexOf('/') + 1);
        return name.replace(".png", "").replace('_', ' ');
    }
    public static void install(Path textureRoot) throws IOException {
        Path folder = textureRoot.resolve("icons/nikoichu");
        Files.createDirectories(folder);
        for (String file : FILES) {
            // The pattern forbids slashes, so each name resolves directly inside the folder; a bad
            // name aborts the install after earlier files were already copied.
            if (!file.matches("[a-z0-9_.-]+\\.png")) throw new IOException("Invalid bundled icon name");
            Path target = folder.resolve(file);
            if (Files.exists(target)) continue;
            try (InputStream input = NikoichuIconLibrary.class.getResourceAsStream(
                    "/assets/lorvifen_rpg_maker/textures/icons/nikoichu/" + file)) {
                if (input == null) throw new IOException("Missing bundled icon: " + file);
                // Covers a file appearing between the exists check and the copy, which then counts
                // as already installed.
                try { Files.copy(input, target); }
                catch (FileAlreadyExistsException ignored) {}
            }
        }
        Path credits = folder.resolve("NIKOICHU_CREDITS.txt");
        if (!Files.exists(credits)) {
            try (InputStream input = NikoichuIconLibrary.class
                    .getResourceAsStream("/NIKOICHU_CREDITS.txt")) {
                // Unlike the icons, a missing credits resource is skipped without an error.
                if (input != null) Files.copy(input, credits);
            }
        }
    }
    private NikoichuIconLibrary() {}
}
