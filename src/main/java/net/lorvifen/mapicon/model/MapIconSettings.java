/*
 * Holds the whole icon configuration and serializes it with a shared pretty-printing Gson
 * instance. parse caps the text length, deserializes and validates; validate checks limits and
 * formats, validates every nested style, and normalizes rule paths in place. copy produces an
 * independent deep copy through a JSON round trip.
 */
package net.lorvifen.mapicon.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapIconSettings {
    public static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    public int schemaVersion = 1;
    public long revision = 0;
    public boolean enabled = true;
    public boolean typeDefaults = true;
    public IconStyle defaultIcon = new IconStyle();
    public Map<String, IconStyle> typeIcons = new LinkedHashMap<>();
    public List<Rule> rules = new ArrayList<>();

    /**
     * A rule matches any source whose canonical kind equals the canonical sourceKind and, when
     * sourcePath is non-blank, whose path equals it exactly.
     */
    public static final class Rule {
        public String name = "";
        public String sourceKind = "npc_shop";
        public String sourcePath = "";
        public boolean enabled = true;
        public int priority = 0;
        public IconStyle icon = BuiltinIconStyles.forKind("npc_shop", new IconStyle());
    }

    public void validate() {
        // Only schema version 1 is accepted, with at most 128 rules and, below, at most 128 type
        // icons.
        if (schemaVersion != 1 || defaultIcon == null || rules == null || rules.size() > 128)
            throw new IllegalArgumentException("mapicon.error.config");
        defaultIcon.validate();
        if (typeIcons == null || typeIcons.size() > 128) throw new IllegalArgumentException("mapicon.error.config");
        for (var entry : typeIcons.entrySet()) {
            if (entry.getKey() == null || !entry.getKey().matches("[a-z0-9_.:-]{1,128}")
                    || entry.getValue() == null) throw new IllegalArgumentException("mapicon.error.config");
            entry.getValue().validate();
        }
        for (Rule rule : rules) {
            // The ".." and ':' checks run on the raw path, before it is trimmed and backslashes
            // are converted.
            if (rule == null || rule.icon == null || rule.name == null || rule.name.length() > 80 ||
                    rule.sourceKind == null || !rule.sourceKind.matches("[a-z0-9_.:-]{1,128}") ||
                    rule.sourcePath == null || rule.sourcePath.length() > 256 || rule.sourcePath.contains("..") ||
                    rule.sourcePath.indexOf(':') >= 0)
                throw new IllegalArgumentException("mapicon.error.rule");
            // Validation mutates the rule, e.g. " a\\b " is stored as "a/b", so a validated config
            // is also normalized.
            rule.sourcePath = rule.sourcePath.trim().replace('\\', '/');
            rule.icon.validate();
        }
    }

    public MapIconSettings copy() { return JSON.fromJson(JSON.toJson(this), MapIconSettings.class); }

    public static MapIconSettings parse(String text) {
        // The 65536-character cap is enforced before any parsing work.
        if (text == null || text.length() > 65536) throw new IllegalArgumentException("mapicon.error.config");
        MapIconSettings loaded = JSON.fromJson(text, MapIconSettings.class);
        // Gson yields null when the text holds no JSON value, which is rejected like any other
        // malformed config.
        if (loaded == null) throw new IllegalArgumentException("mapicon.error.config");
        loaded.validate();
        return loaded;
    }
}
