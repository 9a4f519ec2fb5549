// Stand-in for Xaero's XaeroRenderType: the vertex format and render pipeline the icons use.
package xaero.lib.client.graphics;

public record XaeroRenderType(String name) {
    public static final XaeroRenderType POSITION_COLOR_TEX = new XaeroRenderType("position_color_tex");
    public static final XaeroRenderType RP_POSITION_COLOR_TEX_TRANSLUCENT_NO_DEPTH = new XaeroRenderType("position_color_tex_translucent_no_depth");
}
