/*
 * Reflectively calls each loaded Xaero map mod's static initialize, so those compat classes load
 * only with their mod; returns false if any reports false, true when neither is loaded.
 */
package net.lorvifen.mapicon.compat;

import net.lorvifen.mapicon.platform.Platform;

public final class XaeroBootstrap {
    public static boolean initialize() throws Exception {
        boolean ready = true;
        if (Platform.loaded("xaerominimap")) ready &= (boolean) Class.forName("net.lorvifen.mapicon.compat.XaeroMinimap").getMethod("initialize").invoke(null);
        if (Platform.loaded("xaeroworldmap")) ready &= (boolean) Class.forName("net.lorvifen.mapicon.compat.XaeroWorldMap").getMethod("initialize").invoke(null);
        return ready;
    }
    private XaeroBootstrap() {}
}
