// Stand-in for Forge's FMLClientSetupEvent: work queued here runs on the main thread once setup dispatch ends.
package net.minecraftforge.fml.event.lifecycle;

import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final Consumer<Runnable> queue;

    public FMLClientSetupEvent(Consumer<Runnable> queue) { this.queue = queue; }

    public void enqueueWork(Runnable work) { queue.accept(work); }
}
