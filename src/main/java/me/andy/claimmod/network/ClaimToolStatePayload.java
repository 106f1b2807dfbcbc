package me.andy.claimmod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Whether the player is holding the claim tool.
 * holding = true  → held slot contains the claim tool
 * holding = false → held slot does not have the tool
 */
public record ClaimToolStatePayload(boolean holding) implements CustomPacketPayload {

    /**
     * Separate channel id from the claim sync payload, so each payload type has its own
     * registration.
     */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("claimmod", "tool_state");
    public static final Type<ClaimToolStatePayload> TYPE = new Type<>(ID);

    /**
     * The whole payload is one boolean on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClaimToolStatePayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBoolean(p.holding),
                    buf -> new ClaimToolStatePayload(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
