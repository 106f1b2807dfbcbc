/*
 * Keeps one ClaimSession per player UUID in a concurrent map: getOrCreate makes it lazily, remove
 * discards it, and get and hasSession only read.
 */
package me.andy.claimmod.claim;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClaimSessionManager {
    private final Map<UUID, ClaimSession> sessions = new ConcurrentHashMap<>();

    public ClaimSession getOrCreate(UUID playerUuid) {
        // Atomic in ConcurrentHashMap, so concurrent callers share one session.
        return sessions.computeIfAbsent(playerUuid, ClaimSession::new);
    }

    public Optional<ClaimSession> get(UUID playerUuid) {
        return Optional.ofNullable(sessions.get(playerUuid));
    }

    public void remove(UUID playerUuid) {
        sessions.remove(playerUuid);
    }

    public boolean hasSession(UUID playerUuid) {
        return sessions.containsKey(playerUuid);
    }
}
