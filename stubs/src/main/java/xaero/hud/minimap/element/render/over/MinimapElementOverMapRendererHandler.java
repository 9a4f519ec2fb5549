// Stand-in for Xaero's Minimap MinimapElementOverMapRendererHandler: runs its renderers' passes over the minimap.
package xaero.hud.minimap.element.render.over;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;
import xaero.hud.minimap.element.render.MinimapElementGraphics;
import xaero.hud.minimap.element.render.MinimapElementReader;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;
import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.lib.client.graphics.util.ImmediateRenderUtil;

public class MinimapElementOverMapRendererHandler {
    private final List<MinimapElementRenderer<?, ?>> renderers = new ArrayList<>();
    private final XaeroBufferProvider buffers = new XaeroBufferProvider();
    private final MultiTextureRenderTypeRendererProvider multiTexture = new MultiTextureRenderTypeRendererProvider();
    private List<String> shown = List.of();

    public void add(MinimapElementRenderer<?, ?> renderer) { renderers.add(renderer); }

    /** One pass over a square minimap of the given half-size in pixels; elements outside it are clipped. Prints what is new and returns all that was drawn. */
    public List<String> render(MinimapElementRenderInfo info, double radius) {
        List<String> drawn = new ArrayList<>();
        for (MinimapElementRenderer<?, ?> renderer : renderers) pass(renderer, info, radius, drawn);
        // Each newly drawn element is printed as a line of text to standard output and the drawn
        // lines are returned; Xaero's Minimap draws the elements on screen instead.
        drawn.stream().filter(line -> !shown.contains(line)).forEach(System.out::println);
        return shown = drawn;
    }

    private <E, C> void pass(MinimapElementRenderer<E, C> renderer, MinimapElementRenderInfo info, double radius, List<String> drawn) {
        if (!renderer.shouldRender(info.location)) return;
        MinimapElementReader<E, C> reader = renderer.getReader();
        MinimapElementRenderProvider<E, C> provider = renderer.getProvider();
        C context = renderer.getContext();
        MinimapElementGraphics graphics = new MinimapElementGraphics();
        renderer.preRender(info, buffers, multiTexture);
        provider.begin(info.location, context);
        while (provider.hasNext(info.location, context)) {
            E element = provider.getNext(info.location, context);
            if (reader.isHidden(element, context)) continue;
            // Partial ticks are fixed at 1 here, whereas Xaero's Minimap passes the frame's
            // partial tick so that moving elements are interpolated between game ticks.
            double x = reader.getRenderX(element, context, 1f), y = reader.getRenderY(element, context, 1f), z = reader.getRenderZ(element, context, 1f);
            double renderX = (x - info.playerX) * info.scale, renderY = (z - info.playerZ) * info.scale;
            boolean clipped = Math.max(Math.abs(renderX), Math.abs(renderY)) > radius;
            ImmediateRenderUtil.take();
            if (renderer.renderElement(element, false, clipped, y - info.playerY, 1f, renderX, renderY, info, graphics, buffers))
                drawn.add(graphics.report("Xaero's Minimap", reader.getMenuName(element), BlockPos.containing(x, y, z).toString(),
                        x - info.playerX, z - info.playerZ));
        }
        provider.end(info.location, context);
        renderer.postRender(info, buffers, multiTexture);
    }
}
