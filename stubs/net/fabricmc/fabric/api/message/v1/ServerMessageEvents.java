// Stand-in for Fabric API (net.fabricmc.fabric.api.message.v1): a chat message before it is sent; false drops it.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only ALLOW_CHAT_MESSAGE is here; Fabric API also has game and command message events.
 */
public final class ServerMessageEvents {
    private ServerMessageEvents() {}

    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>(listeners -> (message, sender, params) -> {
        for (AllowChatMessage l : listeners) {
            if (!l.allowChatMessage(message, sender, params)) return false;
        }
        return true;
    });

    @FunctionalInterface
    public interface AllowChatMessage {
        boolean allowChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }
}
