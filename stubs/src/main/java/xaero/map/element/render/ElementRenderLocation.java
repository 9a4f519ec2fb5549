// Stand-in for Xaero's World Map ElementRenderLocation: where world map elements are drawn.
package xaero.map.element.render;

public enum ElementRenderLocation { WORLD_MAP, WORLD_MAP_MENU }
