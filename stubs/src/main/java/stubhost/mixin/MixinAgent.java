// Stand-in for the loader's Mixin launch: a Java agent that boots the real Mixin library and applies the mods' mixin configs.
package stubhost.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

/** premain: boot Mixin over the application class loader, add the configs, enter DEFAULT, transform classes as they load. */
public final class MixinAgent implements ClassFileTransformer {
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
            "com/google/common/", "stubhost/mixin/"};
    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) { this.transformer = transformer; }

    public static void premain(String args, Instrumentation inst) throws Exception {
        System.setProperty("mixin.service", MixinAgentService.class.getName());
        MixinBootstrap.init();
        // The side is always CLIENT, where a loader sets it from the environment it was launched
        // in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : args == null || args.isBlank() ? fabricConfigs() : List.of(args.split(","))) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformerFactory factory = MixinAgentService.instance().transformerFactory();
        inst.addTransformer(new MixinAgent(factory.createTransformer()));
    }

    /** The configs the mods name in their fabric.mod.json "mixins" (a name, or an object with "config"). */
    static List<String> fabricConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (InputStream in = url.openStream()) {
                JsonElement mixins = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get("mixins");
                if (mixins == null) continue;
                // An object entry's "environment" is ignored, so a server-only config is applied
                // too, unlike Fabric Loader, which adds a config only on the side it names.
                for (JsonElement e : mixins.getAsJsonArray())
                    configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        }
        return configs;
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || name == null) return null;
        for (String prefix : SKIP) if (name.startsWith(prefix)) return null;
        try {
            String dotted = name.replace('/', '.');
            byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            // The JVM would swallow this and load the class unchanged: report it and stop the run instead.
            PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
            err.println("Mixin transformation of " + name + " failed");
            t.printStackTrace(err);
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
