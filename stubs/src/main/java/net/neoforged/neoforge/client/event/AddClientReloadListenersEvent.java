// Stand-in for NeoForge's AddClientReloadListenersEvent: adds listeners, by id, to the client's resource reloads.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddClientReloadListenersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, ResourceManagerReloadListener> listeners;

    public AddClientReloadListenersEvent(Map<Identifier, ResourceManagerReloadListener> listeners) { this.listeners = listeners; }

    /**
     * Only ResourceManagerReloadListener fits here; NeoForge accepts any PreparableReloadListener.
     */
    public void addListener(Identifier id, ResourceManagerReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalArgumentException("Reload listener " + id + " is already registered");
    }
}
