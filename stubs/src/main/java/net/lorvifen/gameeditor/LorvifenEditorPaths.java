// Stand-in for the game-editor core's folders: the texture folder (system property lorvifen.texturesDir)
// and the data folder (lorvifen.dataDir), read at each call, with defaults under run/.
package net.lorvifen.gameeditor;

import java.nio.file.Path;

public final class LorvifenEditorPaths {
    public static Path textures() { return Path.of(System.getProperty("lorvifen.texturesDir", "run/lorvifen_rpg_maker/textures")); }
    public static Path data() { return Path.of(System.getProperty("lorvifen.dataDir", "run/lorvifen_rpg_maker/data")); }

    private LorvifenEditorPaths() {}
}
