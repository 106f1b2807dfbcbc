// Stand-in for Minecraft (net.minecraft): a parsed player selector: a name, @a, @p, @r or @s.
package net.minecraft.commands.arguments.selector;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public record EntitySelector(String text) {
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        return switch (text) {
            case "@a" -> List.copyOf(online);
            case "@p", "@r", "@s" -> source.getPlayer() != null ? List.of(source.getPlayer())
                    : online.stream().limit(1).toList();
            default -> online.stream().filter(p -> p.getName().getString().equalsIgnoreCase(text)).toList();
        };
    }
}
