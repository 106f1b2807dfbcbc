/*
 * Carries a snapshot of the player's current claim as a custom network payload, using a
 * hand-written codec. The encode and decode methods must read and write the fields in the same
 * order. When present is false, only that flag goes on the wire, and decode rebuilds the remaining
 * fields from absent(). Flags and toggleable names travel as an int count followed by their
 * entries.
 */
package me.andy.claimmod.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * A snapshot of the claim a player is in.
 *
 * When {@link #present} is false only that flag is written; the decoder then
 * returns {@link #absent()}.
 */
public record ClaimSyncPayload(
        boolean present,
        UUID claimId,
        String claimName,
        String ownerName,
        boolean adminClaim,
        boolean isTrusted,
        boolean hasFlags,
        boolean isOwner,
        int minX, int minZ, int maxX, int maxZ,
        String worldKey,
        String claimToolId,
        String adminToolId,
        int toolModelData,
        Map<String, Boolean> flags,
        Set<String> toggleableFlags
) implements CustomPacketPayload {

    /**
     * The payload is registered and matched under the claimmod:sync identifier through TYPE.
     */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("claimmod", "sync");
    public static final Type<ClaimSyncPayload> TYPE = new Type<>(ID);

    /** Payload for "not in a claim". */
    public static ClaimSyncPayload absent() {
        // Null strings are fine here because encode stops after the present flag, so claimId,
        // names and worldKey are never written for this case.
        return new ClaimSyncPayload(false, null, null, null, false, false, false, false, 0,0,0,0, null,
                "minecraft:golden_shovel",
                "minecraft:copper_shovel",
                0,
                Map.of(), Set.of());
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, ClaimSyncPayload> CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p),
            buf -> decode(buf)
    );

    /**
     * When present is true, every field is written, so the UUID, all strings and both collections
     * must be set.
     */
    private static void encode(RegistryFriendlyByteBuf buf, ClaimSyncPayload p) {
        buf.writeBoolean(p.present);
        if (!p.present) return;
        buf.writeUUID(p.claimId);
        buf.writeUtf(p.claimName);
        buf.writeUtf(p.ownerName);
        buf.writeBoolean(p.adminClaim);
        buf.writeBoolean(p.isTrusted);
        buf.writeBoolean(p.hasFlags);
        buf.writeBoolean(p.isOwner);
        buf.writeInt(p.minX); buf.writeInt(p.minZ);
        buf.writeInt(p.maxX); buf.writeInt(p.maxZ);
        buf.writeUtf(p.worldKey);
        buf.writeUtf(p.claimToolId);
        buf.writeUtf(p.adminToolId);
        buf.writeInt(p.toolModelData);
        // Each collection is prefixed with its size so that decode knows how many entries to read:
        // flags {pvp=false, fire_spread=true} becomes 2, "pvp", false, "fire_spread", true.
        buf.writeInt(p.flags.size());
        for (Map.Entry<String, Boolean> e : p.flags.entrySet()) {
            buf.writeUtf(e.getKey());
            buf.writeBoolean(e.getValue());
        }
        buf.writeInt(p.toggleableFlags.size());
        for (String name : p.toggleableFlags) {
            buf.writeUtf(name);
        }
    }

    private static ClaimSyncPayload decode(RegistryFriendlyByteBuf buf) {
        boolean present = buf.readBoolean();
        // The tool ids and model data of an absent payload always come from absent() on the
        // receiving side, not from the sender.
        if (!present) return absent();

        UUID claimId = buf.readUUID();
        String name = buf.readUtf();
        String owner = buf.readUtf();
        boolean adminClaim = buf.readBoolean();
        boolean trusted = buf.readBoolean();
        boolean hasFlags = buf.readBoolean();
        boolean isOwner = buf.readBoolean();
        int minX = buf.readInt(); int minZ = buf.readInt();
        int maxX = buf.readInt(); int maxZ = buf.readInt();
        String worldKey = buf.readUtf();
        String claimToolId = buf.readUtf();
        String adminToolId = buf.readUtf();
        int modelData      = buf.readInt();

        int count = buf.readInt();
        // A LinkedHashMap keeps the flags in the order they were written, and count presizes it.
        Map<String, Boolean> flags = new LinkedHashMap<>(count);
        for (int i = 0; i < count; i++) flags.put(buf.readUtf(), buf.readBoolean());

        int tCount = buf.readInt();
        Set<String> toggleable = new LinkedHashSet<>(tCount);
        for (int i = 0; i < tCount; i++) toggleable.add(buf.readUtf());

        // Both collections are wrapped read-only, so callers cannot change the decoded snapshot.
        return new ClaimSyncPayload(true, claimId, name, owner, adminClaim, trusted, hasFlags, isOwner,
                minX, minZ, maxX, maxZ, worldKey,
                claimToolId, adminToolId, modelData,
                Collections.unmodifiableMap(flags), Collections.unmodifiableSet(toggleable));
    }

    /**
     * The networking layer uses this to pair the payload with ID and CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
