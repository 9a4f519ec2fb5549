// Stand-in for JourneyMap API v2's EntityRadarUpdateEvent: fired for each entity the radar is about to draw.
package journeymap.api.v2.client.event;

import journeymap.api.v2.client.entity.WrappedEntity;

public class EntityRadarUpdateEvent {
    private final WrappedEntity wrappedEntity;
    private boolean cancelled;

    public EntityRadarUpdateEvent(WrappedEntity wrappedEntity) { this.wrappedEntity = wrappedEntity; }

    public WrappedEntity getWrappedEntity() { return wrappedEntity; }
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
