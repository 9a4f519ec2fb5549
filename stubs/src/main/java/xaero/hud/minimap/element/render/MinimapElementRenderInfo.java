// Stand-in for Xaero's Minimap MinimapElementRenderInfo: one render pass's location, dimension, player position and scale.
package xaero.hud.minimap.element.render;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MinimapElementRenderInfo {
    public final MinimapElementRenderLocation location;
    public final ResourceKey<Level> mapDimension;
    public final double playerX, playerY, playerZ, scale;

    public MinimapElementRenderInfo(MinimapElementRenderLocation location, ResourceKey<Level> mapDimension,
                                    double playerX, double playerY, double playerZ, double scale) {
        this.location = location;
        this.mapDimension = mapDimension;
        this.playerX = playerX;
        this.playerY = playerY;
        this.playerZ = playerZ;
        this.scale = scale;
    }
}
