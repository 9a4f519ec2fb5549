// Stand-in for Xaero's Minimap Minimap: the minimap and its over-map element handler.
package xaero.hud.minimap;

import xaero.hud.minimap.element.render.over.MinimapElementOverMapRendererHandler;

public class Minimap {
    private final MinimapElementOverMapRendererHandler overMapRendererHandler = new MinimapElementOverMapRendererHandler();

    public MinimapElementOverMapRendererHandler getOverMapRendererHandler() { return overMapRendererHandler; }
}
