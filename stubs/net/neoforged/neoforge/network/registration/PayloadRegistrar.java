// Stand-in for NeoForge's PayloadRegistrar: registers codec + handler per payload type and direction; also does the encode/decode round trip and the hand-off to the handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps codec and handler per payload id in two static maps, one per direction, shared by every
 * registrar; the version is stored but never compared, unlike NeoForge, which checks it against
 * the other side.
 */
public class PayloadRegistrar {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super ByteBuf, T> codec,
                                                                IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Accepts only codecs over a plain ByteBuf, whereas NeoForge's play registration takes codecs
     * over RegistryFriendlyByteBuf.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> reader, IPayloadHandler<T> handler) {
        add(TO_SERVER, type, reader, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> reader, IPayloadHandler<T> handler) {
        add(TO_CLIENT, type, reader, handler);
        return this;
    }

    private static <T extends CustomPacketPayload> void add(Map<ResourceLocation, Registration<?>> map,
            CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (map.containsKey(type.id())) {
            throw new IllegalStateException("Payload type " + type.id() + " is already registered");
        }
        map.put(type.id(), new Registration<>(codec, handler));
    }

    @SuppressWarnings("unchecked")
    private static Registration<CustomPacketPayload> lookup(boolean toServer, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Registration<CustomPacketPayload> registration =
                (Registration<CustomPacketPayload>) (toServer ? TO_SERVER : TO_CLIENT).get(id);
        if (registration == null) {
            throw new IllegalStateException("Payload type " + id + " is not registered to be sent "
                    + (toServer ? "to the server" : "to the client"));
        }
        return registration;
    }

    /** Stand-in mechanics: encodes the payload with its registered codec into a new Netty buffer and decodes a copy. */
    public static CustomPacketPayload roundTrip(boolean toServer, CustomPacketPayload payload) {
        StreamCodec<? super ByteBuf, CustomPacketPayload> codec = lookup(toServer, payload).codec();
        ByteBuf buffer = Unpooled.buffer();
        try {
            codec.encode(buffer, payload);
            CustomPacketPayload copy = codec.decode(buffer);
            if (buffer.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " was larger than expected, found "
                        + buffer.readableBytes() + " bytes extra");
            }
            return copy;
        } finally {
            buffer.release();
        }
    }

    /** Stand-in mechanics: hands a received payload to the handler registered for its type and direction. */
    public static void handle(boolean toServer, CustomPacketPayload payload, IPayloadContext context) {
        lookup(toServer, payload).handler().handle(payload, context);
    }
}
