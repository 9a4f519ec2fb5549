// Stand-in for JourneyMap API v2's MarkerOverlay: an icon at a block, with title, label, dimension and map views.
package journeymap.api.v2.client.display;

import java.util.EnumSet;
import java.util.Set;

import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.common.Context;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Holds only these settings; JourneyMap's overlays also carry a zoom range, display order and text
 * properties, which are absent here.
 */
public class MarkerOverlay {
    private final String modId;
    private BlockPos point;
    private MapImage icon;
    private ResourceKey<Level> dimension;
    private String title = "", label = "";
    private Set<Context.UI> activeUIs = EnumSet.of(Context.UI.Any);
    private boolean rerender = true;

    public MarkerOverlay(String modId, BlockPos point, MapImage icon) {
        this.modId = modId;
        this.point = point;
        this.icon = icon;
    }

    public MarkerOverlay setPoint(BlockPos point) { this.point = point; return this; }
    public MarkerOverlay setIcon(MapImage icon) { this.icon = icon; return this; }
    public MarkerOverlay setDimension(ResourceKey<Level> dimension) { this.dimension = dimension; return this; }
    public MarkerOverlay setTitle(String title) { this.title = title; return this; }
    public MarkerOverlay setLabel(String label) { this.label = label; return this; }
    public MarkerOverlay setActiveUIs(Context.UI... uis) { activeUIs = EnumSet.of(uis[0], uis); return this; }
    public void flagForRerender() { rerender = true; }

    /** Called by JourneyMap when it draws the overlay again; true if it was flagged since. */
    public boolean takeRerender() { boolean was = rerender; rerender = false; return was; }
    public String getModId() { return modId; }
    public BlockPos getPoint() { return point; }
    public MapImage getIcon() { return icon; }
    public ResourceKey<Level> getDimension() { return dimension; }
    public String getTitle() { return title; }
    public Set<Context.UI> getActiveUIs() { return activeUIs; }
}
