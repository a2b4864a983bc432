// Stand-in for Fabric API's PacketSender: only named as a parameter type of the JOIN callback here.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Empty here, while Fabric's PacketSender has methods for sending packets.
 */
public interface PacketSender {
}
