// Stand-in for Fabric Loader's Mixin host: boots the real Mixin library the way Fabric Loader does
// (side SERVER, the "mixins" configs of every fabric.mod.json on the class path, phases INIT then
// DEFAULT) and creates the single transformer that host.WeavingClassLoader runs on each class.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinBoot {
    private static IMixinTransformer transformer;
    private static boolean booting;
    private static Throwable bootFailure;

    private MixinBoot() {
    }

    /** The transformer; boots Mixin on the first call. */
    public static synchronized IMixinTransformer transformer() {
        if (transformer != null) return transformer;
        if (bootFailure != null) throw new IllegalStateException("Mixin failed to boot", bootFailure);
        if (booting) throw new IllegalStateException("a woven class was requested while Mixin boots");
        booting = true;
        try {
            transformer = boot();
        } catch (RuntimeException | Error e) {
            bootFailure = e;
            throw e;
        } finally {
            booting = false;
        }
        return transformer;
    }

    private static IMixinTransformer boot() {
        // Name our service outright: the sponge-mixin jar also lists LaunchWrapper's and ModLauncher's,
        // and when its entry comes first on the class path, the ServiceLoader lookup dies with a
        // NoClassDefFoundError (net/minecraft/launchwrapper/LaunchClassLoader) before reaching ours.
        System.setProperty("mixin.service", MixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        Set<String> configs = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("mixins")) continue;
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        configs.add(config.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        MixinService service = MixinService.instance();
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        return service.transformerFactory().createTransformer();
    }
}
