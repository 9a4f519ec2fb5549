// Stand-in for the game-editor core's text colour bridge: legacy RGB text colours become opaque ARGB.
package net.lorvifen.gameeditor.client.compat;

public final class DrmTextColor {
    /** A colour without alpha bits is drawn opaque, as older versions did. */
    public static int legacy(int color) { return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color; }

    private DrmTextColor() {}
}
