// Stand-in for Minecraft's Component: literal text, or a translation key resolved from the
// assets/*/lang/en_us.json files on the classpath (the key itself when none has it).
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A final class here, while Minecraft's Component is an interface whose text is made of styled
 * parts and siblings, none of which this keeps.
 */
public final class Component {
    private static Map<String, String> language;
    private final String literal;
    private final String key;
    private final Object[] args;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, null, new Object[0]); }
    public static Component empty() { return literal(""); }
    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }

    public String getString() {
        if (literal != null) return literal;
        String pattern = language().getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        // Uses Java's String.format, so specifiers other than %s and %n$s work here, unlike
        // Minecraft's translation formatting, which rejects them.
        try { return String.format(pattern, shown); } catch (java.util.IllegalFormatException e) { return pattern; }
    }

    @Override public String toString() { return getString(); }

    /**
     * Read once per run and never reloaded, unlike the game's language, which is rebuilt on each
     * resource reload and follows the chosen language.
     */
    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        Map<String, String> texts = new HashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // The lang files sit at assets/<namespace>/lang/en_us.json; each namespace is found through its folder.
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    java.io.File[] spaces = new java.io.File(root.toURI()).listFiles();
                    if (spaces != null) for (java.io.File space : spaces) read(new java.io.File(space, "lang/en_us.json").toURI().toURL(), texts);
                } else if (root.getProtocol().equals("jar")) {
                    String jar = root.getPath().substring(5, root.getPath().indexOf('!'));
                    try (var file = new java.util.jar.JarFile(java.net.URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
                        for (var entry : java.util.Collections.list(file.entries()))
                            if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) read(loader.getResource(entry.getName()), texts);
                    }
                }
            }
        } catch (Exception e) { throw new IllegalStateException("Cannot read language files", e); }
        return language = texts;
    }

    private static void read(URL url, Map<String, String> texts) {
        try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            for (var entry : object.entrySet()) texts.put(entry.getKey(), entry.getValue().getAsString());
        } catch (java.io.FileNotFoundException missing) {
            // This namespace has no English texts.
        } catch (java.io.IOException e) { throw new IllegalStateException("Cannot read " + url, e); }
    }
}
