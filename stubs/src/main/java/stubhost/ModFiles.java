// How Forge and NeoForge see a mod file: the mods its TOML names (their required dependencies checked) and its
// classes' annotations, read from the class files without loading the classes: a mixin class must never be loaded.
package stubhost;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.neoforged.fml.ModList;

record ModFiles(Set<String> ids, Map<String, Set<String>> annotations) {
    private static final String TABLE = "[[";

    /** The mod files holding the TOML resource, their mods added to the loaded ones. */
    static List<ModFiles> scan(String toml) {
        List<ModFiles> files = new ArrayList<>();
        List<Map<String, String>> dependencies = new ArrayList<>();
        for (var url : Host.resources(toml)) {
            Path root = Host.root(url, toml);
            Set<String> ids = new LinkedHashSet<>();
            for (Map<String, String> table : tables(Host.reflect(() -> Files.readString(root.resolve(toml))))) {
                if (table.get(TABLE).equals("mods")) ids.add(table.get("modId"));
                if (table.get(TABLE).startsWith("dependencies.") && !"false".equals(table.get("mandatory"))
                        && table.getOrDefault("type", "required").equals("required")) dependencies.add(table);
            }
            ids.forEach(ModList.get()::add);
            files.add(new ModFiles(ids, Host.reflect(() -> annotations(root))));
        }
        // Only the required mod's presence reaches Host.require: a versionRange in the table is
        // never passed on, unlike Forge and NeoForge, which also check the version. The 13 is the
        // length of "dependencies.", so a header dependencies.mymod yields mymod.
        for (Map<String, String> dependency : dependencies) Host.require(dependency.get(TABLE).substring(13), dependency.get("modId"));
        return files;
    }

    /** The classes carrying the annotation (a type descriptor such as Lpkg/Mod;), loaded now. */
    List<Class<?>> annotated(String descriptor) {
        List<Class<?>> classes = new ArrayList<>();
        annotations.forEach((name, found) -> { if (found.contains(descriptor)) classes.add(Host.reflect(() -> Class.forName(name, true, Host.loader()))); });
        return classes;
    }

    /** Tables of a plain TOML file, each with its [[header]] under the key "[[" and its key = value lines. */
    private static List<Map<String, String>> tables(String text) {
        // Only one-line key = value pairs are read, with a quote dropped from each end of the
        // value. Unlike the full TOML parser the loaders use, this reads no arrays, inline tables,
        // multi-line strings or escapes, and a single [table] header opens a table just as an
        // [[array]] one does.
        List<Map<String, String>> tables = new ArrayList<>();
        Map<String, String> table = new HashMap<>(Map.of(TABLE, ""));
        tables.add(table);
        for (String line : text.split("\n")) {
            line = line.strip();
            if (line.startsWith("[")) tables.add(table = new HashMap<>(Map.of(TABLE, line.replaceAll("[\\[\\]\\s]", ""))));
            else if (!line.startsWith("#") && line.contains("="))
                table.put(line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('=') + 1).strip().replaceAll("^\"|\"$", ""));
        }
        return tables;
    }

    private static Map<String, Set<String>> annotations(Path root) throws IOException {
        Map<String, Set<String>> found = new TreeMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace('\\', '/').replaceAll("\\.class$", "").replace('/', '.');
                found.put(name, classAnnotations(new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file)))));
            }
        }
        return found;
    }

    /** The descriptors of a class file's runtime-visible class annotations. */
    private static Set<String> classAnnotations(DataInputStream in) throws IOException {
        in.skipBytes(8);
        String[] utf8 = new String[in.readUnsignedShort()];
        for (int i = 1; i < utf8.length; i++) {
            switch (in.readUnsignedByte()) {
                case 1 -> utf8[i] = in.readUTF();
                case 5, 6 -> { in.skipBytes(8); i++; }
                case 7, 8, 16, 19, 20 -> in.skipBytes(2);
                case 15 -> in.skipBytes(3);
                default -> in.skipBytes(4);
            }
        }
        in.skipBytes(6);
        in.skipBytes(2 * in.readUnsignedShort());
        for (int members = 0; members < 2; members++) {
            for (int n = in.readUnsignedShort(); n > 0; n--) {
                in.skipBytes(6);
                for (int a = in.readUnsignedShort(); a > 0; a--) { in.skipBytes(2); in.skipBytes(in.readInt()); }
            }
        }
        Set<String> found = new HashSet<>();
        for (int a = in.readUnsignedShort(); a > 0; a--) {
            String attribute = utf8[in.readUnsignedShort()];
            int length = in.readInt();
            if (!attribute.equals("RuntimeVisibleAnnotations")) in.skipBytes(length);
            else for (int n = in.readUnsignedShort(); n > 0; n--) found.add(annotation(in, utf8));
        }
        return found;
    }

    private static String annotation(DataInputStream in, String[] utf8) throws IOException {
        String type = utf8[in.readUnsignedShort()];
        for (int n = in.readUnsignedShort(); n > 0; n--) { in.skipBytes(2); elementValue(in, utf8); }
        return type;
    }

    private static void elementValue(DataInputStream in, String[] utf8) throws IOException {
        switch (in.readUnsignedByte()) {
            case 'e' -> in.skipBytes(4);
            case '@' -> annotation(in, utf8);
            case '[' -> { for (int n = in.readUnsignedShort(); n > 0; n--) elementValue(in, utf8); }
            default -> in.skipBytes(2);
        }
    }
}
