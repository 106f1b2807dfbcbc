// Stand-in for Minecraft (net.minecraft): the dedicated server: its levels, players, scoreboard, commands and save folder.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    private final Path worldPath;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldPath, List<String> dimensions) {
        this.worldPath = worldPath;
        for (String dimension : dimensions) levels.add(new ServerLevel(this, new ResourceKey<>(Identifier.parse(dimension))));
    }

    /** Every line the server shows goes through here, in order, to standard output. */
    public static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    public Iterable<ServerLevel> getAllLevels() { return levels; }

    public ServerLevel getLevel(String dimension) {
        return levels.stream().filter(l -> l.dimension().identifier().toString().equals(dimension)).findFirst().orElse(null);
    }

    /**
     * Returns the first listed dimension, whatever it is, unlike Minecraft, which returns the
     * level keyed minecraft:overworld.
     */
    public ServerLevel overworld() { return levels.get(0); }

    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.path()); }

    /**
     * Fixed text in this stub; Minecraft returns the motd configured for the server.
     */
    public String getMotd() { return "A Minecraft Server"; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    /** The console's source: no player, all permissions. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }
}
