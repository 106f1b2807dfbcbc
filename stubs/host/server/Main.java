// Stand-in for Fabric Loader and the Minecraft dedicated server: the start. It loads the mods (their
// "main" entrypoints), builds the server with three flat levels, fires the server events and runs
// console lines from standard input until "stop" or the end of input (see README, "The console").
package host.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.andy.basicsmod.BasicsMod;
import me.andy.shopshelves.api.ShopshelvesApi;
import me.lucko.luckperms.LuckPermsStandIn;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.Commands;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;

/**
 * Startup runs in a fixed order: options, mod ids, the fixed mod starts, then either data
 * generation, which returns before any server exists, or the main entrypoints, command
 * registration, SERVER_STARTED, the console loop, SERVER_STOPPING and a scoreboard save.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Path world = Path.of("world");
        Path datagen = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--mods" -> FabricLoader.Mods.INSTANCE.ids.addAll(List.of(args[++i].split(",")));
                case "--datagen" -> datagen = Path.of(args[++i]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i] + " (--world DIR, --mods A,B, --datagen DIR)");
            }
        }
        Bootstrap.bootStrap();
        List<JsonObject> mods = readModJsons();
        // These three mods are started by direct calls rather than through entrypoints as Fabric
        // Loader does, and they run before any main entrypoint.
        if (FabricLoader.getInstance().isModLoaded("shopshelves")) ShopshelvesApi.getInstance();
        if (FabricLoader.getInstance().isModLoaded("basicsmod")) BasicsMod.onInitialize();
        if (FabricLoader.getInstance().isModLoaded("luckperms")) LuckPermsStandIn.onInitialize();
        if (datagen != null) {
            Files.createDirectories(datagen);
            FabricDataGenerator generator = new FabricDataGenerator();
            for (Object entrypoint : entrypoints(mods, "fabric-datagen")) {
                ((DataGeneratorEntrypoint) entrypoint).onInitializeDataGenerator(generator);
            }
            MinecraftServer.print("[server] Data generation done: " + generator.getPacks().size() + " pack(s) in " + datagen);
            return;
        }
        for (Object entrypoint : entrypoints(mods, "main")) ((ModInitializer) entrypoint).onInitialize();

        MinecraftServer server = new MinecraftServer(world,
                List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"));
        // The scoreboard is kept as JSON in data/scoreboard.json, whereas Minecraft stores it as
        // NBT in data/scoreboard.dat.
        Path scoreboard = world.resolve("data").resolve("scoreboard.json");
        server.getScoreboard().load(scoreboard);
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(),
                new net.minecraft.commands.CommandBuildContext() {}, Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            console.run(line.trim());
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.getScoreboard().save(scoreboard);
    }

    /** The fabric.mod.json of every mod on the class path; their ids join the loaded mods. */
    private static List<JsonObject> readModJsons() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                FabricLoader.Mods.INSTANCE.ids.add(mod.get("id").getAsString());
                mods.add(mod);
            }
        }
        return mods;
    }

    /** Instances of the entrypoint classes of that kind, loaded through the system class loader. */
    private static List<Object> entrypoints(List<JsonObject> mods, String kind) throws ReflectiveOperationException {
        List<Object> found = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(kind)) continue;
            for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                found.add(ClassLoader.getSystemClassLoader().loadClass(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return found;
    }
}
