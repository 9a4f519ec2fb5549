// Stand-in for Xaero's World Map WorldMap: the mod, with its element render handler once the map is set up.
package xaero.map;

import xaero.map.element.MapElementRenderHandler;

public class WorldMap {
    public static MapElementRenderHandler mapElementRenderHandler;
}
