// Stand-in for JourneyMap API v2's IClientAPI: what a plugin shows on the maps.
package journeymap.api.v2.client;

import journeymap.api.v2.client.display.DisplayType;
import journeymap.api.v2.client.display.MarkerOverlay;

public interface IClientAPI {
    void show(MarkerOverlay overlay) throws Exception;
    void remove(MarkerOverlay overlay);
    boolean playerAccepts(String modId, DisplayType type);
}
