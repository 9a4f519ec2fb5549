package net.lorvifen.mapicon.model;

import com.google.gson.JsonElement;

/** Remembers the last acknowledged NPC icon state to detect unsaved changes. */
public final class AcknowledgedNpcDraft {
    /**
     * Null until something is loaded or acknowledged, so changed() reports false before that.
     */
    private JsonElement acknowledged;

    public void loaded(NpcIconOverride value) { acknowledge(MapIconSettings.JSON.toJsonTree(value)); }
    /**
     * A deep copy keeps the baseline unchanged if the caller later mutates the tree it sent.
     */
    public void acknowledge(JsonElement sent) { acknowledged = sent.deepCopy(); }
    public boolean changed(NpcIconOverride current) {
        return acknowledged != null && !acknowledged.equals(MapIconSettings.JSON.toJsonTree(current));
    }
}
