// Stand-in for Xaero's Minimap MinimapElementGraphics: drawing over the minimap.
package xaero.hud.minimap.element.render;

import xaero.lib.client.graphics.ElementGraphics;

public class MinimapElementGraphics extends ElementGraphics {}
