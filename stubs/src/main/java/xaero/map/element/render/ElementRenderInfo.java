// Stand-in for Xaero's World Map ElementRenderInfo: one render pass's location, dimension, centre (the player) and scale.
package xaero.map.element.render;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ElementRenderInfo {
    public final ElementRenderLocation location;
    public final ResourceKey<Level> mapDimension;
    public final double playerX, playerZ, scale;

    public ElementRenderInfo(ElementRenderLocation location, ResourceKey<Level> mapDimension, double playerX, double playerZ, double scale) {
        this.location = location;
        this.mapDimension = mapDimension;
        this.playerX = playerX;
        this.playerZ = playerZ;
        this.scale = scale;
    }
}
