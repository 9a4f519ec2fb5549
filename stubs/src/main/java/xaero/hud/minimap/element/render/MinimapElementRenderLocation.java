// Stand-in for Xaero's Minimap MinimapElementRenderLocation: where minimap elements are drawn.
package xaero.hud.minimap.element.render;

public enum MinimapElementRenderLocation { IN_MINIMAP, OVER_MINIMAP, IN_GAME, WORLD_MAP }
