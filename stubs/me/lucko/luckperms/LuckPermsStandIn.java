// Stand-in for the LuckPerms mod (its implementation; the API is the served net.luckperms:api): keeps
// permission nodes per user, set with its console command "lp user NAME permission set NODE [true|false]"
// or "... unset NODE", and answers the API calls ClaimMod makes through proxies of the API interfaces.
package me.lucko.luckperms;

import static com.mojang.brigadier.arguments.BoolArgumentType.bool;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class LuckPermsStandIn {
    private LuckPermsStandIn() {}

    /** Each user's nodes: true or false; a node that is not here is undefined. */
    private static final Map<UUID, Map<String, Boolean>> NODES = new ConcurrentHashMap<>();

    /** Registers the API instance with LuckPermsProvider (its register method is package-private) and the lp command. */
    public static void onInitialize() throws ReflectiveOperationException {
        LuckPerms api = proxy(LuckPerms.class, "getUserManager", a -> proxy(UserManager.class, "getUser",
                b -> proxy(User.class, "getCachedData", c -> proxy(CachedDataManager.class, "getPermissionData",
                        d -> proxy(CachedPermissionData.class, "checkPermission", e -> check((UUID) b[0], (String) e[0]))))));
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, api);
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(literal("lp")
                .then(literal("user").then(argument("name", word()).then(literal("permission")
                        .then(literal("set").then(argument("node", word()).executes(ctx -> set(ctx, true))
                                .then(argument("value", bool()).executes(ctx -> set(ctx, BoolArgumentType.getBool(ctx, "value"))))))
                        .then(literal("unset").then(argument("node", word()).executes(ctx -> set(ctx, null)))))))));
    }

    private static Tristate check(UUID user, String node) {
        Boolean value = NODES.getOrDefault(user, Map.of()).get(node);
        return value == null ? Tristate.UNDEFINED : Tristate.of(value);
    }

    /** Sets the node to the value, or unsets it when the value is null. */
    private static int set(CommandContext<CommandSourceStack> ctx, Boolean value) {
        String name = StringArgumentType.getString(ctx, "name");
        String node = StringArgumentType.getString(ctx, "node");
        ServerPlayer player = ctx.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (player == null) {
            ctx.getSource().sendSystemMessage(Component.literal("A user for " + name + " could not be found."));
            return 0;
        }
        Map<String, Boolean> nodes = NODES.computeIfAbsent(player.getUUID(), u -> new ConcurrentHashMap<>());
        if (value == null) nodes.remove(node);
        else nodes.put(node, value);
        ctx.getSource().sendSystemMessage(Component.literal(value == null ? "Unset " + node + " for " + name + "."
                : "Set " + node + " to " + value + " for " + name + "."));
        return 1;
    }

    /** An instance of the interface whose one method answers with the arguments; any other method is not offered. */
    private static <T> T proxy(Class<T> type, String method, Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
            if (m.getName().equals(method)) return answer.apply(args);
            throw new UnsupportedOperationException(type.getSimpleName() + "." + m.getName() + " is not offered by the stand-in");
        }));
    }
}
