// Stand-in for Fabric Loader's Mixin host: the class loader that weaves mixins into game classes.
// Installed as the JVM's system class loader (-Djava.system.class.loader=host.WeavingClassLoader).
// Classes in the allow-listed packages (the game, Fabric API, the mod and the stand-ins that link
// against game classes) are defined here, child-first, after Mixin's transformer has run on their
// bytes; everything else is delegated to the parent as usual. Mixin boots on the first class defined.
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;

public class WeavingClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    /** Package prefixes whose classes are defined (and woven) by this loader. */
    static final List<String> WOVEN_PACKAGES = List.of(
            "net.minecraft.", "net.fabricmc.fabric.", "net.fabricmc.api.", "net.fabricmc.loader.api.",
            "com.mojang.", "me.andy.", "me.lucko.", "host.server.");

    public WeavingClassLoader(ClassLoader parent) {
        super("weaving", classPath(), parent);
    }

    private static URL[] classPath() {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) urls.add(toUrl(entry));
        }
        return urls.toArray(new URL[0]);
    }

    private static URL toUrl(String path) {
        try {
            return Path.of(path).toAbsolutePath().toUri().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("bad class path entry " + path, e);
        }
    }

    static boolean woven(String name) {
        for (String prefix : WOVEN_PACKAGES) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /** Boots Mixin (once) and returns its transformer; a program main may call it to boot early. */
    public static org.spongepowered.asm.mixin.transformer.IMixinTransformer boot() {
        return MixinBoot.transformer();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!woven(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = defineWoven(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> defineWoven(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) throw new ClassNotFoundException(name);
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + url, e);
        }
        // Errors from the transformer (a required injection that finds no target...) propagate:
        // the class then fails to load.
        byte[] woven = MixinBoot.transformer().transformClassBytes(name, name, bytes);
        return defineClass(name, woven, 0, woven.length, codeSource(url, name));
    }

    /** The jar or directory the class came from. */
    private static CodeSource codeSource(URL classUrl, String name) {
        String s = classUrl.toString();
        if (s.startsWith("jar:")) {
            s = s.substring(4, s.indexOf("!/"));
        } else {
            s = s.substring(0, s.length() - (name.replace('.', '/') + ".class").length());
        }
        try {
            return new CodeSource(URI.create(s).toURL(), (CodeSigner[]) null);
        } catch (MalformedURLException | IllegalArgumentException e) {
            throw new IllegalStateException("bad code source " + s, e);
        }
    }

    /**
     * Normal parent-first lookup, each URL once: the parent reads the same class path, so without
     * this every resource (fabric.mod.json, service files...) would be listed twice.
     */
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return Collections.enumeration(new LinkedHashSet<>(Collections.list(super.getResources(name))));
    }

    /** Called by the JVM when a java agent appends a jar to the system class path. */
    void appendToClassPathForInstrumentation(String path) {
        addURL(toUrl(path));
    }
}
