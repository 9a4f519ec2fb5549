/*
 * Config tab that loads the integration's settings from the server, lets the user flip the global
 * switch and open the editor, and saves the settings back. init first sends a state request and
 * adds no widgets until the reply fills draft, path and revision and rebuilds the tab. apply sends
 * the draft together with the revision it was loaded or last saved at.
 */
package net.lorvifen.mapicon.client;

import com.google.gson.JsonObject;

import net.lorvifen.gameeditor.api.client.LorvifenConfigTab;
import net.lorvifen.gameeditor.api.client.LorvifenConfigTabContext;
import net.lorvifen.mapicon.model.MapIconSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class MapIconConfigTab implements LorvifenConfigTab {
    private MapIconSettings draft;
    private String path;
    private long revision;
    /**
     * Set while a request is in flight; it blocks a second state or save request until the
     * callback clears it.
     */
    private boolean pending;

    @Override public void init(LorvifenConfigTabContext context) {
        if (draft == null) {
            if (pending) return;
            pending = true;
            MapIconClient.request(MapIconClient.operation("state", -1), response -> {
                pending = false;
                if (response.get("ok").getAsBoolean()) {
                    draft = MapIconSettings.parse(response.get("config").toString());
                    path = response.get("path").getAsString();
                    revision = response.get("baseRevision").getAsLong();
                    context.rebuild();
                } else {
                    context.setStatus(Component.translatable(response.get("message").getAsString()).getString());
                }
            });
            return;
        }
        // The switch changes only the local draft; nothing reaches the server until apply.
        context.addSwitch(context.contentX(), context.contentY(), 270,
                Component.translatable("mapicon.global").getString(), draft.enabled,
                button -> { draft.enabled = !draft.enabled; context.rebuild(); });
        context.addButton(context.contentX(), context.contentY() + 32, 270,
                Component.translatable("mapicon.editor").getString(),
                button -> Minecraft.getInstance().gui.setScreen(new MapIconEditorScreen(-1)));
    }

    @Override public boolean hasApplyButton() { return true; }
    @Override public void apply(LorvifenConfigTabContext context) {
        if (draft == null || pending) return;
        pending = true;
        JsonObject q = MapIconClient.operation("save", -1); q.addProperty("path", path);
        q.addProperty("baseRevision", revision);
        q.add("config", MapIconSettings.JSON.toJsonTree(draft));
        MapIconClient.request(q, response -> {
            pending = false;
            // Only a successful save advances revision, so the next save carries the revision the
            // server returned.
            if (response.get("ok").getAsBoolean()) revision = response.get("baseRevision").getAsLong();
            context.setStatus(Component.translatable(response.get("message").getAsString()).getString());
        });
    }
}
