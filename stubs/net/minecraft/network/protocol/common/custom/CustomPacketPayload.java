// Stand-in for Minecraft's CustomPacketPayload: a mod packet, known by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** A payload type: its id; equal by id. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
