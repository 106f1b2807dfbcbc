// Stand-in for Minecraft (net.minecraft): a player's game mode; a change sets and sends the flight abilities it brings.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameType; }

    /** Creative may fly (and keeps flying as it was), spectators fly, the other modes may not. */
    public void changeGameModeForPlayer(GameType gameType) {
        this.gameType = gameType;
        Abilities abilities = player.getAbilities();
        abilities.mayfly = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        abilities.flying = gameType == GameType.SPECTATOR || abilities.mayfly && abilities.flying;
        player.onUpdateAbilities();
    }
}
