// Stand-in for NeoForge FML's FMLClientSetupEvent: mod-bus client setup event; queued work runs at once.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Runs at once; NeoForge defers enqueued work to the main thread after the event.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
