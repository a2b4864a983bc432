// Stand-in for Minecraft's CustomPacketPayload (class_8710): a mod packet, known by its Type.
// Implementers override one of type()/method_56479(); each default calls the other.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    default Type<? extends CustomPacketPayload> type() {
        return method_56479();
    }

    default Type<? extends CustomPacketPayload> method_56479() {
        return type();
    }

    /** A payload type: its id; equal by id. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
