// Stand-in for NeoForge's IPayloadContext: the receiving side's player and main-thread work queue (work runs at once here).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the server player for C2S, the client's player for S2C. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
