// Stand-in for Minecraft's Identifier (namespace:path).
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public Identifier {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
    }

    /**
     * A leading colon leaves an empty namespace and throws here, while Minecraft reads ":stone" as
     * minecraft:stone.
     */
    public static Identifier parse(String value) {
        int colon = value.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", value) : new Identifier(value.substring(0, colon), value.substring(colon + 1));
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
}
