// Stand-in for Fabric API's ClientPlayNetworking: client-side payload receivers, and sending payloads to the (integrated) server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** Returns false (and keeps the old one) if a receiver is already registered for the type. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type.id())) {
            return false;
        }
        RECEIVERS.put(type.id(), handler);
        return true;
    }

    /** Encodes and decodes the payload with its C2S codec and hands the copy to the server receiver, as the client's server player. */
    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            throw new IllegalStateException("Cannot send payloads when not in game");
        }
        CustomPacketPayload copy = PayloadTypeRegistry.roundTrip(PayloadTypeRegistry.playC2S(), payload);
        MinecraftServer server = client.getSingleplayerServer();
        ServerPlayer serverPlayer = server == null ? null : server.getPlayerList().getPlayer(client.player.getUUID());
        if (serverPlayer == null) {
            throw new IllegalStateException("The server has no player " + client.player.getUUID());
        }
        // Handed to the server receiver at once on this thread, where Fabric would send it over
        // the connection.
        ServerPlayNetworking.receive(serverPlayer, copy);
    }

    /** Stand-in mechanics: hands a decoded S2C payload to the receiver registered for its type. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler == null) {
            throw new IllegalStateException("No client receiver registered for payload type " + id);
        }
        // This context has no methods, unlike Fabric's, which gives the client, player and
        // response sender.
        handler.receive(payload, new Context() {
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** The project's client receivers use nothing of it. */
    public interface Context {
    }
}
