/*
 * Adds one renderer to Xaero's world map element handler that draws each icon marker whose style
 * enables the world map and whose dimension matches the map on screen. Provider supplies a
 * snapshot of MapIconClient.markers() for each pass, Reader gives the X and Z position, boxes and
 * names, and Renderer draws the icon through XaeroIconTextures with the name beneath it. The
 * single Context built in the Renderer constructor carries the map dimension set in preRender and
 * the iterator that Provider.begin and end set and clear.
 */
package net.lorvifen.mapicon.compat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.lorvifen.mapicon.client.MapIconClient;
import net.minecraft.client.Minecraft;

import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.map.WorldMap;
import xaero.map.element.MapElementGraphics;
import xaero.map.element.MapElementRenderHandler;
import xaero.map.element.render.ElementReader;
import xaero.map.element.render.ElementRenderInfo;
import xaero.map.element.render.ElementRenderLocation;
import xaero.map.element.render.ElementRenderProvider;
import xaero.map.element.render.ElementRenderer;
import xaero.map.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

public final class XaeroWorldMap {
    /**
     * Guards against adding the renderer to the handler more than once.
     */
    private static boolean installed;

    /**
     * Returns false, leaving installed unset, while WorldMap has no element render handler, so the
     * call can be repeated later; once installed it returns true straight away.
     */
    public static boolean initialize() {
        if (installed) {
            return true;
        }
        MapElementRenderHandler handler = WorldMap.mapElementRenderHandler;
        if (handler == null) {
            return false;
        }
        handler.add(new Renderer());
        installed = true;
        return true;
    }

    /**
     * Mutable per-pass state; its empty defaults match no dimension and yield no markers until a
     * pass begins.
     */
    private static final class Context {
        String dimension = "";
        Iterator<MapIconClient.Marker> iterator = Collections.emptyIterator();
    }

    private static final class Provider extends ElementRenderProvider<MapIconClient.Marker, Context> {
        @Override
        public void begin(ElementRenderLocation location, Context context) {
            // Snapshots the markers into a new list so the pass iterates a fixed set even if the
            // marker collection changes mid-render.
            context.iterator = new ArrayList<>(MapIconClient.markers()).iterator();
        }

        @Override
        public boolean hasNext(ElementRenderLocation location, Context context) {
            return context.iterator.hasNext();
        }

        @Override
        public MapIconClient.Marker getNext(ElementRenderLocation location, Context context) {
            return context.iterator.next();
        }

        @Override
        public void end(ElementRenderLocation location, Context context) {
            // Clears the iterator after the pass, so no stale snapshot is kept and hasNext is
            // false until the next begin.
            context.iterator = Collections.emptyIterator();
        }
    }

    private static final class Reader extends ElementReader<MapIconClient.Marker, Context, Renderer> {
        @Override
        public boolean isHidden(MapIconClient.Marker marker, Context context) {
            // Uses the worldmap flag rather than the minimap one; renderElement repeats the same
            // test.
            return marker.icon() == null
                    || !marker.dimension().equals(context.dimension)
                    || !marker.icon().worldmap;
        }

        /**
         * Only X and Z are supplied, since the world map places elements on the horizontal plane.
         */
        @Override
        public double getRenderX(MapIconClient.Marker marker, Context context, float brightness) {
            return marker.px();
        }

        @Override
        public double getRenderZ(MapIconClient.Marker marker, Context context, float brightness) {
            return marker.pz();
        }

        /**
         * Boxes reach size/2 + 2 from the center on each side; for example, size 20 gives -12 to
         * 12, and size 0 still leaves a 2-pixel margin.
         */
        @Override
        public int getInteractionBoxLeft(MapIconClient.Marker marker, Context context, float brightness) {
            return marker.icon() == null ? 0 : -(marker.icon().size / 2 + 2);
        }

        @Override
        public int getInteractionBoxRight(MapIconClient.Marker marker, Context context, float brightness) {
            return marker.icon() == null ? 0 : marker.icon().size / 2 + 2;
        }

        @Override
        public int getInteractionBoxTop(MapIconClient.Marker marker, Context context, float brightness) {
            return marker.icon() == null ? 0 : -(marker.icon().size / 2 + 2);
        }

        @Override
        public int getInteractionBoxBottom(MapIconClient.Marker marker, Context context, float brightness) {
            return marker.icon() == null ? 0 : marker.icon().size / 2 + 2;
        }

        @Override
        public int getRenderBoxLeft(MapIconClient.Marker marker, Context context, float brightness) {
            return marker.icon() == null ? 0 : -(marker.icon().size / 2 + 2);
        }

        @Override
        public int getRenderBoxRight(MapIconClient.Marker marker, Context context, float brightness) {
            return marker.icon() == null ? 0 : marker.icon().size / 2 + 2;
        }

        @Override
        public int getRenderBoxTop(MapIconClient.Marker marker, Context context, float brightness) {
            return marker.icon() == null ? 0 : -(marker.icon().size / 2 + 2);
        }

        @Override
        public int getRenderBoxBottom(MapIconClient.Marker marker, Context context, float brightness) {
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
            // Opaque dark ARGB background for the marker's title in the right-click menu.
            return 0xFF181D26;
        }

        public boolean shouldScaleBoxWithOptionalScale() {
            return false;
        }
    }

    private static final class Renderer extends ElementRenderer<MapIconClient.Marker, Context, Renderer> {
        Renderer() {
            super(new Context(), new Provider(), new Reader());
        }

        public void preRender(
                ElementRenderInfo info,
                XaeroBufferProvider bufferProvider,
                MultiTextureRenderTypeRendererProvider provider,
                boolean terrain
        ) {
            // Captures the dimension of the map being drawn, using an empty string when there is
            // none, so isHidden and renderElement can compare against it.
            context.dimension = info.mapDimension == null ? "" : info.mapDimension.identifier().toString();
        }

        /**
         * Nothing needs undoing after the pass, since each element pushes and pops its own pose.
         */
        public void postRender(
                ElementRenderInfo info,
                XaeroBufferProvider bufferProvider,
                MultiTextureRenderTypeRendererProvider provider,
                boolean terrain
        ) {
        }

        /**
         * Draws only in the world-map location.
         */
        public boolean shouldRender(ElementRenderLocation location, boolean terrain) {
            return location == ElementRenderLocation.WORLD_MAP;
        }

        @Override
        public boolean renderElement(
                MapIconClient.Marker marker,
                boolean hovered,
                double scale,
                float brightness,
                double renderX,
                double renderY,
                ElementRenderInfo info,
                MapElementGraphics graphics,
                XaeroBufferProvider bufferProvider,
                MultiTextureRenderTypeRendererProvider provider
        ) {
            // Returns false without drawing when the marker has no style, belongs to another
            // dimension or has the world map disabled; unlike the minimap renderer, there is no
            // clipping test here.
            if (marker.icon() == null
                    || !marker.dimension().equals(context.dimension)
                    || !marker.icon().worldmap) {
                return false;
            }
            graphics.pose().pushPose();
            // Translates to the element's screen position so the icon can be drawn centered at
            // -size/2; for example, a size of 12 spans -6 to 6.
            graphics.pose().translate(renderX, renderY, 0.0);
            // Flushes batched graphics so they are emitted before XaeroIconTextures issues its
            // immediate draw.
            graphics.flush();
            XaeroIconTextures.draw(graphics.pose(), marker.icon(), -marker.icon().size / 2, -marker.icon().size / 2);
            // The name is shown whenever the style has showName, hovered or not, in white and
            // centered size/2 + 2 pixels below the icon center.
            if (marker.icon().showName) {
                graphics.drawCenteredString(
                        Minecraft.getInstance().font,
                        marker.name(),
                        0,
                        marker.icon().size / 2 + 2,
                        0xFFFFFF
                );
            }
            // Restores the pose so the translation does not carry over to the next element.
            graphics.pose().popPose();
            return true;
        }

        @Override
        public void renderElementShadow(
                MapIconClient.Marker marker,
                boolean hovered,
                float brightness,
                double renderX,
                double renderY,
                ElementRenderInfo info,
                MapElementGraphics graphics,
                XaeroBufferProvider bufferProvider,
                MultiTextureRenderTypeRendererProvider provider
        ) {
        }
    }

    private XaeroWorldMap() {
    }
}
