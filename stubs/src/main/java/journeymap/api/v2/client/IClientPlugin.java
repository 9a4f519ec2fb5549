// Stand-in for JourneyMap API v2's IClientPlugin: a mod's plugin, initialized by JourneyMap.
package journeymap.api.v2.client;

public interface IClientPlugin {
    void initialize(IClientAPI api);
    String getModId();
}
