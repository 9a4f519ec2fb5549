// Stand-in for JourneyMap API v2's Context: the map views.
package journeymap.api.v2.common;

public interface Context {
    enum UI { Any, Fullscreen, Minimap, Webmap }
}
