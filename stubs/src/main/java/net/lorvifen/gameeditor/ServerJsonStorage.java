// Stand-in for the game-editor core's JSON storage: lists the JSON files of one folder under the data folder.
package net.lorvifen.gameeditor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public final class ServerJsonStorage {
    /** The JSON files under data/folder, as paths relative to that folder with forward slashes, sorted. */
    public static List<String> list(String folder) {
        Path root = LorvifenEditorPaths.data().resolve(folder);
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(file -> Files.isRegularFile(file) && file.toString().endsWith(".json"))
                    .map(file -> root.relativize(file).toString().replace('\\', '/')).sorted().toList();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private ServerJsonStorage() {}
}
