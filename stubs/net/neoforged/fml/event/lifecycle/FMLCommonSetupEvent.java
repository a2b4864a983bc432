// Stand-in for NeoForge FML's FMLCommonSetupEvent: mod-bus setup event; queued work runs at once.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Runs at once; NeoForge defers enqueued work to the main thread after the event.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
