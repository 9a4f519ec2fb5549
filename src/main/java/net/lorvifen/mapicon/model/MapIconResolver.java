/*
 * Decides which icon an NPC gets from the settings, its source references and its own override,
 * returning null when it must be hidden. The global switch and an OFF override hide it first; a
 * disabled winning rule hides it unless the override is ON. Otherwise the override style wins,
 * then the rule icon, the configured type icon, the built-in kind style, and finally the default
 * icon.
 */
package net.lorvifen.mapicon.model;

import java.util.List;

public final class MapIconResolver {
    public static IconStyle resolve(MapIconSettings config, List<SourceRef> sources, NpcIconOverride npc) {
        if (!config.enabled || npc.visibility == NpcIconOverride.Visibility.OFF) return null;
        MapIconSettings.Rule chosen = null;
        // Only a strictly higher priority replaces the current choice, so among equal priorities
        // the earliest rule wins; a blank sourcePath matches any path.
        for (MapIconSettings.Rule rule : config.rules) {
            if (sources.stream().anyMatch(s -> BuiltinIconStyles.canonical(s.kind())
                    .equals(BuiltinIconStyles.canonical(rule.sourceKind))
                    && (rule.sourcePath.isBlank() || s.path().equals(rule.sourcePath))) &&
                    (chosen == null || rule.priority > chosen.priority)) chosen = rule;
        }
        if (chosen != null && !chosen.enabled && npc.visibility != NpcIconOverride.Visibility.ON)
            return null;
        // Stored styles are returned as the same objects, not copies, so callers must not modify
        // them.
        if (npc.style != null) return npc.style;
        if (chosen != null) return chosen.icon;
        String kind = BuiltinIconStyles.preferredKind(sources);
        if (config.typeDefaults && kind != null && config.typeIcons.containsKey(kind))
            return config.typeIcons.get(kind);
        return config.typeDefaults ? BuiltinIconStyles.resolve(sources, config.defaultIcon)
                : config.defaultIcon;
    }
    private MapIconResolver() {}
}
