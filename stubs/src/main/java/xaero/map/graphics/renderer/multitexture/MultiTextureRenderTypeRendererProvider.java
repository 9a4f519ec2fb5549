// Stand-in for Xaero's World Map MultiTextureRenderTypeRendererProvider: multi-texture batches (none in the stand-in).
package xaero.map.graphics.renderer.multitexture;

public class MultiTextureRenderTypeRendererProvider {}
