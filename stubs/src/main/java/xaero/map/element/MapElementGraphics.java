// Stand-in for Xaero's World Map MapElementGraphics: drawing on the world map screen.
package xaero.map.element;

import xaero.lib.client.graphics.ElementGraphics;

public class MapElementGraphics extends ElementGraphics {}
