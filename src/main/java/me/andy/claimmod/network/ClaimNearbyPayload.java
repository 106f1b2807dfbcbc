package me.andy.claimmod.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S2C payload carrying ALL claims within the player's border view range.
 *
 * <p><strong>Wire-format versioning:</strong> the first byte of the wire data is the
 * {@code WIRE_VERSION} byte. On the receiving end, if the version does not match
 * the locally-known version the payload is discarded and an empty payload is returned.
 * This prevents stale clients from mis-parsing data when the field layout changes.</p>
 *
 * <p>Sent via {@link ClaimNetworkHandler#sendNearbySync(net.minecraft.server.level.ServerPlayer)}
 * once the player has moved far enough, or explicitly via
 * {@link ClaimNetworkHandler#sendNearbySyncForce(net.minecraft.server.level.ServerPlayer)}.
 * The client uses this to render border particles for every claim near the player.</p>
 */
public record ClaimNearbyPayload(
        int borderSpacing,
        String tooltipTitle,
        List<Entry> entries
) implements CustomPacketPayload {

    /**
     * Explicit version of this wire-format. Bump when the payload gains or
     * loses fields so stale clients auto-discard instead of mis-parsing.
     */
    public static final byte WIRE_VERSION = 2;
    /**
     * Peers identify this payload by this ID, so changing it makes it a different payload type to
     * them.
     */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("claimmod", "nearby");
    public static final Type<ClaimNearbyPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, ClaimNearbyPayload> CODEC =
            StreamCodec.of(ClaimNearbyPayload::encode, ClaimNearbyPayload::decode);

    /**
     * A spacing of 8 and an empty title are what the receiver gets on a version mismatch or when
     * no data manager exists.
     */
    public static ClaimNearbyPayload empty() {
        return new ClaimNearbyPayload(8, "", List.of());
    }

    public record Entry(UUID claimId, String claimName, String ownerName, boolean adminClaim,
                        boolean isOwner, boolean isTrusted, boolean hasFlags,
                        int minX, int minZ, int maxX, int maxZ) {}

    /**
     * The write order here must mirror decode exactly, with the version byte first. Adding,
     * removing or reordering fields requires bumping WIRE_VERSION.
     */
    private static void encode(RegistryFriendlyByteBuf buf, ClaimNearbyPayload p) {
        buf.writeByte(WIRE_VERSION);
        buf.writeInt(p.borderSpacing);
        buf.writeUtf(p.tooltipTitle);
        // The entry count is written as a 4-byte int, and decode reads exactly this many entries.
        buf.writeInt(p.entries.size());
        for (Entry e : p.entries) {
            buf.writeUUID(e.claimId);
            buf.writeUtf(e.claimName);
            buf.writeUtf(e.ownerName);
            buf.writeBoolean(e.adminClaim);
            buf.writeBoolean(e.isOwner);
            buf.writeBoolean(e.isTrusted);
            buf.writeBoolean(e.hasFlags);
            buf.writeInt(e.minX);
            buf.writeInt(e.minZ);
            buf.writeInt(e.maxX);
            buf.writeInt(e.maxZ);
        }
    }

    private static ClaimNearbyPayload decode(RegistryFriendlyByteBuf buf) {
        byte version = buf.readByte();
        // The version byte is read before anything else. On a mismatch, every remaining byte is
        // skipped so nothing is left unread in the buffer.
        if (version != WIRE_VERSION) {
            // Incompatible wire format — drain any remaining bytes and return empty.
            buf.skipBytes(buf.readableBytes());
            return empty();
        }
        int spacing = buf.readInt();
        String title = buf.readUtf();
        int count = buf.readInt();
        List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, which matches the write order: UUID, name,
            // owner, then adminClaim, isOwner, isTrusted and hasFlags, then minX, minZ, maxX,
            // maxZ.
            entries.add(new Entry(
                    buf.readUUID(), buf.readUtf(), buf.readUtf(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()
            ));
        }
        // The decoded entry list cannot be modified.
        return new ClaimNearbyPayload(spacing, title, Collections.unmodifiableList(entries));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
