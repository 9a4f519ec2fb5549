// Stand-in for Xaero's Minimap MultiTextureRenderTypeRendererProvider: multi-texture batches (none in the stand-in).
package xaero.common.graphics.renderer.multitexture;

public class MultiTextureRenderTypeRendererProvider {}
