// Stand-in for Xaero's World Map MapElementRenderHandler: runs its renderers' passes on the world map screen.
package xaero.map.element;

import java.util.ArrayList;
import java.util.List;

import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.lib.client.graphics.util.ImmediateRenderUtil;
import xaero.map.element.render.ElementReader;
import xaero.map.element.render.ElementRenderInfo;
import xaero.map.element.render.ElementRenderProvider;
import xaero.map.element.render.ElementRenderer;
import xaero.map.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

public class MapElementRenderHandler {
    private final List<ElementRenderer<?, ?, ?>> renderers = new ArrayList<>();
    private final XaeroBufferProvider buffers = new XaeroBufferProvider();
    private final MultiTextureRenderTypeRendererProvider multiTexture = new MultiTextureRenderTypeRendererProvider();
    private List<String> shown = List.of();

    public void add(ElementRenderer<?, ?, ?> renderer) { renderers.add(renderer); }

    /** One pass over the world map, centred on the player: shadows first, then each element. Prints what is new and returns all that was drawn. */
    public List<String> render(ElementRenderInfo info) {
        List<String> drawn = new ArrayList<>();
        for (ElementRenderer<?, ?, ?> renderer : renderers) pass(renderer, info, drawn);
        // Newly drawn elements are printed as text lines to standard output here; Xaero's World
        // Map draws them on the map screen instead.
        drawn.stream().filter(line -> !shown.contains(line)).forEach(System.out::println);
        return shown = drawn;
    }

    private <E, C> void pass(ElementRenderer<E, C, ?> renderer, ElementRenderInfo info, List<String> drawn) {
        if (!renderer.shouldRender(info.location, false)) return;
        ElementReader<E, C, ?> reader = renderer.getReader();
        ElementRenderProvider<E, C> provider = renderer.getProvider();
        C context = renderer.getContext();
        MapElementGraphics graphics = new MapElementGraphics();
        renderer.preRender(info, buffers, multiTexture, false);
        provider.begin(info.location, context);
        while (provider.hasNext(info.location, context)) {
            E element = provider.getNext(info.location, context);
            if (reader.isHidden(element, context)) continue;
            // Partial ticks are fixed at 1 here, whereas Xaero's World Map passes the frame's
            // partial tick to interpolate element positions.
            double x = reader.getRenderX(element, context, 1f), z = reader.getRenderZ(element, context, 1f);
            double renderX = (x - info.playerX) * info.scale, renderY = (z - info.playerZ) * info.scale;
            renderer.renderElementShadow(element, false, 1f, renderX, renderY, info, graphics, buffers, multiTexture);
            ImmediateRenderUtil.take();
            if (renderer.renderElement(element, false, info.scale, 1f, renderX, renderY, info, graphics, buffers, multiTexture))
                drawn.add(graphics.report("Xaero's World Map", reader.getMenuName(element),
                        "x " + (int) Math.floor(x) + ", z " + (int) Math.floor(z), x - info.playerX, z - info.playerZ));
        }
        provider.end(info.location, context);
        renderer.postRender(info, buffers, multiTexture, false);
    }
}
