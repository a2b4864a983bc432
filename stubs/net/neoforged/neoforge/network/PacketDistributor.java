// Stand-in for NeoForge's PacketDistributor: sends payloads through their registered codec to the other side's handler.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Each payload is encoded and decoded; the client's handler gets the copy if the player is the client's player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload other : payloads) {
            send(player, other);
        }
    }

    /** Each payload is encoded and decoded; the server's handler gets the copy, with the client's server player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(null, payload);
        for (CustomPacketPayload other : payloads) {
            send(null, other);
        }
    }

    /** target null = to the server. */
    private static void send(ServerPlayer target, CustomPacketPayload payload) {
        boolean toServer = target == null;
        Minecraft client = Minecraft.getInstance();
        if (toServer && client.player == null) {
            throw new IllegalStateException("Cannot send payloads to the server when not in game");
        }
        CustomPacketPayload copy = PayloadRegistrar.roundTrip(toServer, payload);
        Player receiver;
        if (toServer) {
            MinecraftServer server = client.getSingleplayerServer();
            receiver = server == null ? null : server.getPlayerList().getPlayer(client.player.getUUID());
            if (receiver == null) {
                throw new IllegalStateException("The server has no player " + client.player.getUUID());
            }
        } else {
            // Payloads for any other player are dropped here; NeoForge sends them over that
            // player's connection.
            if (client.player == null || !client.player.getUUID().equals(target.getUUID())) {
                return; // no client connected as this player
            }
            receiver = client.player;
        }
        PayloadRegistrar.handle(toServer, copy, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs at once on the caller's thread; NeoForge queues it for the receiving side's
            // main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
