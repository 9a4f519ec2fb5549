// Stand-in for Xaero's Minimap HudMod: the mod instance, its minimap and the server's fair-play setting.
package xaero.common;

import xaero.hud.minimap.Minimap;

public class HudMod {
    public static HudMod INSTANCE;
    private final Minimap minimap = new Minimap();
    private boolean fairPlay;

    public Minimap getMinimap() { return minimap; }
    public boolean isFairPlay() { return fairPlay; }
    public void setFairPlay(boolean fairPlay) { this.fairPlay = fairPlay; }
}
