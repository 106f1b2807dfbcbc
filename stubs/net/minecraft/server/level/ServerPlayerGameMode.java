// Stand-in for Minecraft (net.minecraft): a player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() { return gameType; }

    public void changeGameModeForPlayer(GameType gameType) { this.gameType = gameType; }
}
