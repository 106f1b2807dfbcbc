// Stand-in for Fabric API (net.fabricmc.fabric.api.networking.v1): the codecs of the payload channels the server may send on.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * In Fabric API, register returns the registered type and codec; in this stub it returns nothing.
 */
public interface PayloadTypeRegistry<B> {
    static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return Clientbound.INSTANCE; }

    <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec);

    /** The play-phase clientbound channels and their codecs. */
    final class Clientbound implements PayloadTypeRegistry<RegistryFriendlyByteBuf> {
        static final Clientbound INSTANCE = new Clientbound();
        public static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> CODECS = new LinkedHashMap<>();

        @Override
        public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                             StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            if (CODECS.putIfAbsent(type.id(), codec) != null) {
                throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
            }
        }
    }
}
