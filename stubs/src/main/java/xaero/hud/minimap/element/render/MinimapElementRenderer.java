// Stand-in for Xaero's Minimap MinimapElementRenderer: draws one kind of element, with its reader, provider and context.
package xaero.hud.minimap.element.render;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;
import xaero.lib.client.graphics.XaeroBufferProvider;

public abstract class MinimapElementRenderer<E, C> {
    protected final MinimapElementReader<E, C> reader;
    protected final MinimapElementRenderProvider<E, C> provider;
    protected final C context;

    protected MinimapElementRenderer(MinimapElementReader<E, C> reader, MinimapElementRenderProvider<E, C> provider, C context) {
        this.reader = reader;
        this.provider = provider;
        this.context = context;
    }

    public MinimapElementReader<E, C> getReader() { return reader; }
    public MinimapElementRenderProvider<E, C> getProvider() { return provider; }
    public C getContext() { return context; }

    public abstract void preRender(MinimapElementRenderInfo info, XaeroBufferProvider bufferProvider, MultiTextureRenderTypeRendererProvider multiTextureRenderers);
    public abstract void postRender(MinimapElementRenderInfo info, XaeroBufferProvider bufferProvider, MultiTextureRenderTypeRendererProvider multiTextureRenderers);
    public abstract boolean shouldRender(MinimapElementRenderLocation location);
    public abstract boolean renderElement(E element, boolean hovered, boolean clipped, double optionalDepth, float brightness,
                                          double renderX, double renderY, MinimapElementRenderInfo info,
                                          MinimapElementGraphics graphics, XaeroBufferProvider bufferProvider);
}
