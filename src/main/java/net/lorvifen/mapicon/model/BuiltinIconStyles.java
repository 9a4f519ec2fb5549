/*
 * A fixed table maps each built-in source kind to a bundled texture, a label translation key and
 * an RGB tint, and canonical translates legacy kind names before every lookup. preferredKind picks
 * one kind out of an NPC's sources by a fixed precedence. resolve and forKind then copy a base
 * style and overwrite only its texture and color from the matching entry, so size and visibility
 * flags come from the base.
 */
package net.lorvifen.mapicon.model;

import java.util.List;

public final class BuiltinIconStyles {
    public record Entry(String kind, String icon, String label, int color) {}

    public static final List<Entry> ENTRIES = List.of(
            new Entry("npc", "rpg_character_humanoid.png", "mapicon.kind.npc", 0x4ab7ff),
            new Entry("dialogue", "software_speech_bubble_three_dots_dialogue.png", "mapicon.kind.dialogue", 0x63ddb9),
            new Entry("npc_shop", "map_markers_building_shop_storefront.png", "mapicon.kind.npc_shop", 0xffc34d),
            new Entry("teleporter", "rpg_teleportation_stone.png", "mapicon.kind.teleporter", 0xb588ff),
            new Entry("quest", "software_speech_bubble_exclaimation_mark_quest_new.png", "mapicon.kind.quest", 0xff776a),
            new Entry("cobble_npc:trainer", "hats_baseball_cap_1.png", "mapicon.kind.trainer", 0xee8855),
            new Entry("cobble_npc:pokemon_itself", "rpg_creature_archetypes_dragon.png", "mapicon.kind.pokemon", 0xec6e9c),
            new Entry("cobble_npc:pokemart", "map_markers_store_shopping_bag_1.png", "mapicon.kind.pokemart", 0x55bbe8),
            new Entry("cobble_npc:nurse_joy", "map_markers_building_hospital_clinic.png", "mapicon.kind.nurse", 0xf697bc),
            new Entry("cobble_npc:starter_selector", "weather_nature_leaf_autumn_fall_element.png", "mapicon.kind.starter", 0x91cf60),
            new Entry("cobble_npc:battle_presentation", "rpg_crossed_swords_duel_pvp_combat_battle_war.png", "mapicon.kind.battle", 0xd3a0f8));

    public static String canonical(String kind) {
        // Maps older kind names to their current ones.
        return switch (kind) {
            case "dialogue_set" -> "dialogue";
            case "shop" -> "npc_shop";
            case "teleporter_set" -> "teleporter";
            default -> kind;
        };
    }
    /**
     * Returns the translation key of the matching entry, or the kind itself when nothing matches,
     * e.g. "shop" gives "mapicon.kind.npc_shop" while "custom" gives "custom".
     */
    public static String label(String kind) {
        return ENTRIES.stream().filter(e -> e.kind.equals(canonical(kind))).map(Entry::label)
                .findFirst().orElse(kind);
    }

    /**
     * Mutates the given style in place, and an unknown kind falls back to the first entry (npc),
     * so a texture and color are always written.
     */
    public static void apply(IconStyle style, String kind) {
        var entry = ENTRIES.stream().filter(e -> e.kind.equals(canonical(kind)))
                .findFirst().orElse(ENTRIES.get(0));
        style.texture = NikoichuIconLibrary.PREFIX + entry.icon;
        style.color = entry.color;
    }
    public static IconStyle forKind(String kind, IconStyle base) {
        // Works on a copy so the caller's base, often the configured default icon, is never
        // changed.
        IconStyle style = base.copy();
        apply(style, kind);
        return style;
    }
    public static IconStyle resolve(List<SourceRef> sources, IconStyle base) {
        String kind = preferredKind(sources);
        // Unlike the lookups above, this match is exact, so a fallback kind outside the table
        // returns the base untouched; sources of only kind "npc" reach here through the
        // alphabetical fallback and do get the npc entry.
        return kind == null || ENTRIES.stream().noneMatch(e -> e.kind.equals(kind)) ? base :
                forKind(kind, base);
    }
    public static String preferredKind(List<SourceRef> sources) {
        // Known kinds are tried in this order; otherwise the alphabetically first kind is used.
        for (String kind : List.of("cobble_npc:nurse_joy", "cobble_npc:pokemart",
                "cobble_npc:starter_selector", "cobble_npc:trainer",
                "cobble_npc:pokemon_itself", "cobble_npc:battle_presentation",
                "quest", "teleporter", "npc_shop", "dialogue")) {
            // Source kinds are canonicalized first, so a source of kind "shop" selects "npc_shop".
            if (sources.stream().anyMatch(source -> canonical(source.kind()).equals(kind))) return kind;
        }
        // This fallback returns the raw kind, not a canonical one; for ["zeta", "alpha"] it yields
        // "alpha", and an empty list yields null.
        return sources.stream().map(SourceRef::kind).sorted().findFirst().orElse(null);
    }

    private BuiltinIconStyles() {}
}
