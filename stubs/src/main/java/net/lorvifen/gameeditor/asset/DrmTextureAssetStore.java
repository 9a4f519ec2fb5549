// Stand-in for the game-editor core's texture store: the PNG files under the core's texture folder.
package net.lorvifen.gameeditor.asset;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.lorvifen.gameeditor.LorvifenEditorPaths;

public final class DrmTextureAssetStore {
    public static final String PREFIX = "lorvifen_rpg_maker:textures/";

    /** Ids "lorvifen_rpg_maker:textures/<path>" of every PNG file under the texture folder. */
    public static List<String> list() {
        Path root = LorvifenEditorPaths.textures();
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(file -> Files.isRegularFile(file) && file.toString().endsWith(".png"))
                    .map(file -> PREFIX + root.relativize(file).toString().replace('\\', '/')).sorted().toList();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private DrmTextureAssetStore() {}
}
