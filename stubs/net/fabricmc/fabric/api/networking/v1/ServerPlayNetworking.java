// Stand-in for Fabric API's ServerPlayNetworking: server-side payload receivers, and sending payloads to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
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

    /** Encodes and decodes the payload with its S2C codec; the client's receiver gets the copy if the player is the client's player. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = PayloadTypeRegistry.roundTrip(PayloadTypeRegistry.playS2C(), payload);
        Minecraft client = Minecraft.getInstance();
        // A player with no matching client silently gets nothing, where Fabric would send over
        // that player's connection.
        if (client.player == null || !client.player.getUUID().equals(player.getUUID())) {
            return; // no client connected as this player
        }
        ClientPlayNetworking.receive(copy);
    }

    /** Stand-in mechanics: hands a decoded C2S payload from the client to the receiver registered for its type. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler == null) {
            throw new IllegalStateException("No server receiver registered for payload type " + id);
        }
        MinecraftServer server = player.server;
        handler.receive(payload, new Context() {
            @Override
            public MinecraftServer server() {
                return server;
            }

            @Override
            public ServerPlayer player() {
                return player;
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's context also has responseSender(), which this one lacks.
     */
    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }
}
