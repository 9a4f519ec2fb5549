// Stand-in for JourneyMap API v2's WrappedEntity: the radar's view of one entity.
package journeymap.api.v2.client.entity;

import java.lang.ref.WeakReference;

import net.minecraft.world.entity.LivingEntity;

public class WrappedEntity {
    private final WeakReference<LivingEntity> entityRef;
    private boolean disable;

    public WrappedEntity(LivingEntity entity) { entityRef = new WeakReference<>(entity); }

    public WeakReference<LivingEntity> getEntityRef() { return entityRef; }
    public void setDisable(boolean disable) { this.disable = disable; }
    public boolean isDisable() { return disable; }
}
