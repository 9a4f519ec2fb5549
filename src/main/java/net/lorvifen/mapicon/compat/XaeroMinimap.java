/*
 * Adds one renderer to the Xaero minimap's over-map handler that draws each icon marker whose
 * style enables the minimap and whose dimension matches the map being drawn. Provider walks a copy
 * of MapIconClient.markers() for each pass, Reader gives the world position, boxes and names, and
 * Renderer draws through XaeroIconTextures. All three work on the one Context made in the Renderer
 * constructor: preRender sets its dimension, and Provider.begin and end set and clear its
 * iterator.
 */
package net.lorvifen.mapicon.compat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.lorvifen.mapicon.client.MapIconClient;
import net.minecraft.client.Minecraft;

import xaero.common.HudMod;
import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;
import xaero.hud.minimap.element.render.MinimapElementGraphics;
import xaero.hud.minimap.element.render.MinimapElementReader;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;
import xaero.hud.minimap.element.render.over.MinimapElementOverMapRendererHandler;
import xaero.lib.client.graphics.XaeroBufferProvider;

public final class XaeroMinimap {
    /**
     * Set once the renderer is added, so repeated initialize calls do not register a second
     * renderer.
     */
    private static boolean installed;

    /**
     * Returns true if the renderer is installed now or was earlier, and false while HudMod or its
     * minimap is still null; a false result leaves installed unset, so a later call can try again.
     */
    public static boolean initialize() {
        if (installed) {
            return true;
        }
        HudMod mod = HudMod.INSTANCE;
        if (mod == null || mod.getMinimap() == null) {
            return false;
        }
        MinimapElementOverMapRendererHandler handler = mod.getMinimap().getOverMapRendererHandler();
        handler.add(new Renderer());
        installed = true;
        return true;
    }

    /**
     * Per-pass state shared by Provider, Reader and Renderer; the empty defaults mean no dimension
     * matches and no markers are iterated before a pass starts.
     */
    private static final class Context {
        String dimension = "";
        Iterator<MapIconClient.Marker> iterator = Collections.emptyIterator();
    }

    private static final class Provider extends MinimapElementRenderProvider<MapIconClient.Marker, Context> {
        @Override
        public void begin(MinimapElementRenderLocation location, Context context) {
            // Copies the markers into a new list, so the pass walks a fixed snapshot even if the
            // marker collection changes during rendering.
            context.iterator = new ArrayList<>(MapIconClient.markers()).iterator();
        }

        @Override
        public boolean hasNext(MinimapElementRenderLocation location, Context context) {
            return context.iterator.hasNext();
        }

        @Override
        public MapIconClient.Marker getNext(MinimapElementRenderLocation location, Context context) {
            return context.iterator.next();
        }

        @Override
        public void end(MinimapElementRenderLocation location, Context context) {
            // Resets to an empty iterator so hasNext is false outside a pass and the snapshot is
            // released.
            context.iterator = Collections.emptyIterator();
        }
    }

    private static final class Reader extends MinimapElementReader<MapIconClient.Marker, Context> {
        @Override
        public boolean isHidden(MapIconClient.Marker marker, Context context) {
            // A marker is hidden with no style, in another dimension, or with the minimap
            // disabled; renderElement repeats this test.
            return marker.icon() == null
                    || !marker.dimension().equals(context.dimension)
                    || !marker.icon().minimap;
        }

        @Override
        public double getRenderX(MapIconClient.Marker marker, Context context, float delta) {
            return marker.px();
        }

        @Override
        public double getRenderY(MapIconClient.Marker marker, Context context, float delta) {
            return marker.py();
        }

        @Override
        public double getRenderZ(MapIconClient.Marker marker, Context context, float delta) {
            return marker.pz();
        }

        @Override
        public int getInteractionBoxLeft(MapIconClient.Marker marker, Context context, float delta) {
            // Boxes extend size/2 + 2 on each side of the element's point; for size 16 that is -10
            // to 10, and for size 15 integer division gives -9 to 9.
            return marker.icon() == null ? 0 : -(marker.icon().size / 2 + 2);
        }

        @Override
        public int getInteractionBoxRight(MapIconClient.Marker marker, Context context, float delta) {
            return marker.icon() == null ? 0 : marker.icon().size / 2 + 2;
        }

        @Override
        public int getInteractionBoxTop(MapIconClient.Marker marker, Context context, float delta) {
            return marker.icon() == null ? 0 : -(marker.icon().size / 2 + 2);
        }

        @Override
        public int getInteractionBoxBottom(MapIconClient.Marker marker, Context context, float delta) {
            return marker.icon() == null ? 0 : marker.icon().size / 2 + 2;
        }

        @Override
        public int getRenderBoxLeft(MapIconClient.Marker marker, Context context, float delta) {
            return marker.icon() == null ? 0 : -(marker.icon().size / 2 + 2);
        }

        @Override
        public int getRenderBoxRight(MapIconClient.Marker marker, Context context, float delta) {
            return marker.icon() == null ? 0 : marker.icon().size / 2 + 2;
        }

        @Override
        public int getRenderBoxTop(MapIconClient.Marker marker, Context context, float delta) {
            return marker.icon() == null ? 0 : -(marker.icon().size / 2 + 2);
        }

        @Override
        public int getRenderBoxBottom(MapIconClient.Marker marker, Context context, float delta) {
            return marker.icon() == null ? 0 : marker.icon().size / 2 + 2;
        }

        @Override
        public int getLeftSideLength(MapIconClient.Marker marker, Minecraft minecraft) {
            return 0;
        }

        @Override
        public String getMenuName(MapIconClient.Marker marker) {
            return marker.name();
        }

        @Override
        public String getFilterName(MapIconClient.Marker marker) {
            return marker.name();
        }

        @Override
        public int getMenuTextFillLeftPadding(MapIconClient.Marker marker) {
            return 0;
        }

        @Override
        public int getRightClickTitleBackgroundColor(MapIconClient.Marker marker) {
            // Opaque dark ARGB color used behind the marker's title in the right-click menu.
            return 0xFF181D26;
        }

        public boolean shouldScaleBoxWithOptionalScale() {
            return false;
        }
    }

    private static final class Renderer extends MinimapElementRenderer<MapIconClient.Marker, Context> {
        Renderer() {
            super(new Reader(), new Provider(), new Context());
        }

        public void preRender(
                MinimapElementRenderInfo info,
                XaeroBufferProvider bufferProvider,
                MultiTextureRenderTypeRendererProvider provider
        ) {
            // Reads the dimension of the map being drawn before the pass, using an empty string
            // when the map has none.
            context.dimension = info.mapDimension == null ? "" : info.mapDimension.identifier().toString();
        }

        public void postRender(
                MinimapElementRenderInfo info,
                XaeroBufferProvider bufferProvider,
                MultiTextureRenderTypeRendererProvider provider
        ) {
        }

        /**
         * Renders only in the over-minimap location, and not while HudMod reports fair-play mode.
         */
        public boolean shouldRender(MinimapElementRenderLocation location) {
            return location == MinimapElementRenderLocation.OVER_MINIMAP && !HudMod.INSTANCE.isFairPlay();
        }

        @Override
        public boolean renderElement(
                MapIconClient.Marker marker,
                boolean hovered,
                boolean clipped,
                double optionalDepth,
                float brightness,
                double renderX,
                double renderY,
                MinimapElementRenderInfo info,
                MinimapElementGraphics graphics,
                XaeroBufferProvider provider
        ) {
            // Returns false without drawing for hidden markers and for clipped ones.
            if (marker.icon() == null
                    || !marker.dimension().equals(context.dimension)
                    || !marker.icon().minimap
                    || clipped) {
                return false;
            }
            graphics.pose().pushPose();
            // Moves the origin to the element's screen position; the offsets of -size/2 then
            // center the icon, so a size of 16 spans -8 to 8.
            graphics.pose().translate(renderX, renderY, 0.0);
            // Flushes queued graphics before the immediate draw, so earlier output is emitted
            // before the icon.
            graphics.flush();
            XaeroIconTextures.draw(graphics.pose(), marker.icon(), -marker.icon().size / 2, -marker.icon().size / 2);
            // The name appears only while the marker is hovered and its style has showName; it is
            // drawn in white, centered size/2 + 2 pixels below the center.
            if (marker.icon().showName && hovered) {
                graphics.drawCenteredString(
                        Minecraft.getInstance().font,
                        marker.name(),
                        0,
                        marker.icon().size / 2 + 2,
                        0xFFFFFF
                );
            }
            // Pops the pose pushed above so the translation does not leak into later elements.
            graphics.pose().popPose();
            return true;
        }
    }

    private XaeroMinimap() {
    }
}
