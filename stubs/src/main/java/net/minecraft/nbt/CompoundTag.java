// Stand-in for Minecraft's CompoundTag, holding string values only.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, String> strings = new LinkedHashMap<>();

    public String getStringOr(String key, String fallback) { return strings.getOrDefault(key, fallback); }
    public void putString(String key, String value) { strings.put(key, value); }
    public void remove(String key) { strings.remove(key); }
    public boolean contains(String key) { return strings.containsKey(key); }
}
