// Stand-in for Forge's RegisterClientReloadListenersEvent: adds listeners to the client's resource reloads.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final Consumer<ResourceManagerReloadListener> listeners;

    public RegisterClientReloadListenersEvent(Consumer<ResourceManagerReloadListener> listeners) { this.listeners = listeners; }

    /**
     * Accepts only a ResourceManagerReloadListener, where Forge's takes any
     * PreparableReloadListener.
     */
    public void registerReloadListener(ResourceManagerReloadListener listener) { listeners.accept(listener); }
}
