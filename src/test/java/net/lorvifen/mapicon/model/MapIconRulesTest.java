/*
 * Tests MapIconResolver's precedence and the validation of IconStyle and MapIconSettings. From
 * lowest to highest, resolution uses the preferred source kind's built-in style, a type icon for
 * that kind, the default icon when type defaults are off, the highest-priority matching rule, and
 * the NPC's own style. A disabled config gives null. Validation migrates old bundled textures,
 * normalizes rule paths, and rejects bad values with error keys.
 */
package net.lorvifen.mapicon.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class MapIconRulesTest {
    static MapIconSettings.Rule rule(String kind, String path, int priority, int color) {
        MapIconSettings.Rule rule = new MapIconSettings.Rule();
        rule.sourceKind = kind;
        rule.sourcePath = path;
        rule.priority = priority;
        rule.icon.color = color;
        return rule;
    }

    @Test
    void resolverPriorities() {
        MapIconSettings config = new MapIconSettings();
        List<SourceRef> sources = List.of(new SourceRef("shop", "shops/a.json"), new SourceRef("dialogue", "d.json"));
        NpcIconOverride npc = new NpcIconOverride();
        // No rule: the preferred kind's built-in style, then the type icon when one is set.
        assertEquals(0xffc34d, MapIconResolver.resolve(config, sources, npc).color);
        IconStyle typeIcon = new IconStyle();
        // The source kind "shop" is looked up under the type "npc_shop".
        config.typeIcons.put("npc_shop", typeIcon);
        assertSame(typeIcon, MapIconResolver.resolve(config, sources, npc));
        config.typeDefaults = false;
        // With typeDefaults false, the type icon is skipped and defaultIcon is used.
        assertSame(config.defaultIcon, MapIconResolver.resolve(config, sources, npc));
        // The matching rule of highest priority wins; a rule for another path does not match.
        config.rules.add(rule("npc_shop", "", 1, 0x111111));
        config.rules.add(rule("dialogue_set", "d.json", 5, 0x222222));
        config.rules.add(rule("npc_shop", "shops/other.json", 9, 0x333333));
        // The rule at priority 9 names another path and does not match. Of the two that match, the
        // dialogue rule at priority 5 beats the shop rule at 1, so priority outweighs the
        // preferred kind.
        assertEquals(0x222222, MapIconResolver.resolve(config, sources, npc).color);
        // The NPC's own style beats the rule; a disabled config shows nothing.
        npc.style = new IconStyle();
        assertSame(npc.style, MapIconResolver.resolve(config, sources, npc));
        config.enabled = false;
        assertNull(MapIconResolver.resolve(config, sources, npc));
    }

    @Test
    void disabledRuleAgainstNpcVisibility() {
        MapIconSettings config = new MapIconSettings();
        MapIconSettings.Rule rule = rule("npc_shop", "", 0, 0x123456);
        rule.enabled = false;
        config.rules.add(rule);
        List<SourceRef> sources = List.of(new SourceRef("npc_shop", "a.json"));
        NpcIconOverride npc = new NpcIconOverride();
        // A disabled rule matching the only source hides the icon under the default visibility,
        // while Visibility.ON shows it anyway with that rule's style.
        assertNull(MapIconResolver.resolve(config, sources, npc));
        npc.visibility = NpcIconOverride.Visibility.ON;
        assertEquals(0x123456, MapIconResolver.resolve(config, sources, npc).color);
        npc.visibility = NpcIconOverride.Visibility.OFF;
        assertNull(MapIconResolver.resolve(config, List.of(), npc));
    }

    @Test
    void styleValidationAndMigration() {
        IconStyle old = new IconStyle();
        old.texture = "lorvifen_mapicon_integration:textures/icons/portal.png";
        old.color = 0xffffff;
        old.validate();
        // The old bundled texture path is rewritten to a library icon, and its colour 0xffffff is
        // replaced too.
        assertEquals(NikoichuIconLibrary.PREFIX + "rpg_teleportation_stone.png", old.texture);
        assertEquals(0xb588ff, old.color);
        IconStyle tinted = new IconStyle();
        tinted.texture = "lorvifen_mapicon_integration:textures/icons/shop.png";
        tinted.color = 0x010203;
        tinted.validate();
        // Here, with colour 0x010203, migration keeps the colour.
        assertEquals(0x010203, tinted.color);

        IconStyle bad = new IconStyle();
        // A ".." segment in the texture path is rejected with the texture error.
        bad.texture = "minecraft:textures/../secret.png";
        assertEquals("mapicon.error.texture", assertThrows(IllegalArgumentException.class, bad::validate).getMessage());
        IconStyle small = new IconStyle();
        small.size = 4;
        assertEquals("mapicon.error.style", assertThrows(IllegalArgumentException.class, small::validate).getMessage());
        small.size = 16;
        // 0x1000000 is one above the largest RGB value, 0xFFFFFF, so it fails.
        small.color = 0x1000000;
        assertThrows(IllegalArgumentException.class, small::validate);
    }

    @Test
    void settingsValidation() {
        MapIconSettings config = new MapIconSettings();
        config.rules.add(rule("npc_shop", " shops\\a.json ", 0, 0));
        MapIconSettings parsed = MapIconSettings.parse(MapIconSettings.JSON.toJson(config));
        // The parse round trip trims the spaces and turns the backslash into a slash.
        assertEquals("shops/a.json", parsed.rules.get(0).sourcePath);

        config.rules.get(0).sourcePath = "../a.json";
        assertEquals("mapicon.error.rule", assertThrows(IllegalArgumentException.class, config::validate).getMessage());
        config.rules.get(0).sourcePath = "";
        config.rules.get(0).sourceKind = "Bad Kind";
        assertEquals("mapicon.error.rule", assertThrows(IllegalArgumentException.class, config::validate).getMessage());
        assertEquals("mapicon.error.config", assertThrows(IllegalArgumentException.class,
                () -> MapIconSettings.parse("{\"schemaVersion\":2}")).getMessage());
        assertEquals("mapicon.error.config", assertThrows(IllegalArgumentException.class,
                () -> MapIconSettings.parse("{\"typeIcons\":{\"Bad\":{}}}")).getMessage());
    }
}
