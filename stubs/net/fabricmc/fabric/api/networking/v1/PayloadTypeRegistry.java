// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, per direction; also does the encode/decode round trip of a sent payload.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps one codec map per direction. The play registries here take plain ByteBuf codecs, unlike
 * Fabric API, whose play registries are typed to RegistryFriendlyByteBuf.
 */
public final class PayloadTypeRegistry<B extends ByteBuf> {
    private static final PayloadTypeRegistry<ByteBuf> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");
    private static final PayloadTypeRegistry<ByteBuf> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");

    private final String name;
    private final Map<ResourceLocation, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<ByteBuf> playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<ByteBuf> playS2C() {
        return PLAY_S2C;
    }

    public <T extends CustomPacketPayload> CustomPacketPayload.Type<T> register(CustomPacketPayload.Type<T> id,
                                                                              StreamCodec<? super B, T> codec) {
        if (codecs.containsKey(id.id())) {
            throw new IllegalArgumentException("Packet type " + id.id() + " is already registered for " + name);
        }
        codecs.put(id.id(), codec);
        return id;
    }

    /** Stand-in mechanics: encodes the payload with its registered codec into a fresh buffer and decodes a copy. */
    @SuppressWarnings("unchecked")
    public CustomPacketPayload encodeDecode(CustomPacketPayload payload, B buffer) {
        ResourceLocation id = payload.type().id();
        StreamCodec<? super B, CustomPacketPayload> codec = (StreamCodec<? super B, CustomPacketPayload>) codecs.get(id);
        if (codec == null) {
            throw new IllegalStateException("Payload type " + id + " is not registered for " + name);
        }
        try {
            codec.encode(buffer, payload);
            CustomPacketPayload copy = codec.decode(buffer);
            if (buffer.isReadable()) {
                throw new IllegalStateException("Payload " + id + " was larger than expected, found "
                        + buffer.readableBytes() + " bytes extra");
            }
            return copy;
        } finally {
            buffer.release();
        }
    }

    /** Round trip through a new Netty buffer (Unpooled.buffer()). */
    public static CustomPacketPayload roundTrip(PayloadTypeRegistry<ByteBuf> registry, CustomPacketPayload payload) {
        return registry.encodeDecode(payload, Unpooled.buffer());
    }
}
