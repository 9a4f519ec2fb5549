// Stand-in for JourneyMap API v2's ClientEventRegistry: here the entity radar event.
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.EntityRadarUpdateEvent;
import journeymap.api.v2.common.event.impl.Event;

public final class ClientEventRegistry {
    public static final Event<EntityRadarUpdateEvent> ENTITY_RADAR_UPDATE_EVENT = new Event<>();

    private ClientEventRegistry() {}
}
