// Stand-in for NeoForge's FMLPaths: the config folder, from the system property
// mapicon.configDir (default run/config), read at each call.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() { return Path.of(System.getProperty("mapicon.configDir", "run/config")); }
}
