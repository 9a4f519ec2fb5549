// Stand-in for NeoForge's FMLClientSetupEvent: work queued here runs on the main thread once setup dispatch ends.
package net.neoforged.fml.event.lifecycle;

import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final Consumer<Runnable> queue;

    public FMLClientSetupEvent(Consumer<Runnable> queue) { this.queue = queue; }

    public void enqueueWork(Runnable work) { queue.accept(work); }
}
