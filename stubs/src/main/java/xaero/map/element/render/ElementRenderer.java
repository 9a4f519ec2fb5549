// Stand-in for Xaero's World Map ElementRenderer: draws one kind of element, with its context, provider and reader.
package xaero.map.element.render;

import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.map.element.MapElementGraphics;
import xaero.map.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

public abstract class ElementRenderer<E, C, R extends ElementRenderer<E, C, R>> {
    protected final C context;
    protected final ElementRenderProvider<E, C> provider;
    protected final ElementReader<E, C, R> reader;

    protected ElementRenderer(C context, ElementRenderProvider<E, C> provider, ElementReader<E, C, R> reader) {
        this.context = context;
        this.provider = provider;
        this.reader = reader;
    }

    public C getContext() { return context; }
    public ElementRenderProvider<E, C> getProvider() { return provider; }
    public ElementReader<E, C, R> getReader() { return reader; }

    public abstract void preRender(ElementRenderInfo info, XaeroBufferProvider bufferProvider, MultiTextureRenderTypeRendererProvider multiTextureRenderers, boolean terrain);
    public abstract void postRender(ElementRenderInfo info, XaeroBufferProvider bufferProvider, MultiTextureRenderTypeRendererProvider multiTextureRenderers, boolean terrain);
    public abstract boolean shouldRender(ElementRenderLocation location, boolean terrain);
    public abstract boolean renderElement(E element, boolean hovered, double scale, float brightness, double renderX, double renderY,
                                          ElementRenderInfo info, MapElementGraphics graphics, XaeroBufferProvider bufferProvider,
                                          MultiTextureRenderTypeRendererProvider multiTextureRenderers);
    public abstract void renderElementShadow(E element, boolean hovered, float brightness, double renderX, double renderY,
                                             ElementRenderInfo info, MapElementGraphics graphics, XaeroBufferProvider bufferProvider,
                                             MultiTextureRenderTypeRendererProvider multiTextureRenderers);
}
