// Stand-in for Xaero's XaeroBufferProvider: the batched buffers of a render pass (the stand-in batches nothing).
package xaero.lib.client.graphics;

public class XaeroBufferProvider {}
