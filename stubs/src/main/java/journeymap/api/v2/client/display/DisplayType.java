// Stand-in for JourneyMap API v2's DisplayType: the kinds of things a plugin shows.
package journeymap.api.v2.client.display;

public enum DisplayType { Image, Marker, Polygon, Waypoint }
