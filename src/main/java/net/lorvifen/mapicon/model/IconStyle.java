/*
 * A mutable icon appearance holding the texture id, pixel size, RGB tint and where the icon and
 * its name are shown; defaults are the humanoid icon at 16 pixels, visible everywhere. validate
 * first rewrites textures from the old bundled icon folder onto the icon library, then enforces
 * the texture id format and numeric ranges, and throws IllegalArgumentException carrying a
 * translation key.
 */
package net.lorvifen.mapicon.model;

public final class IconStyle {
    public String texture = NikoichuIconLibrary.PREFIX + "rpg_character_humanoid.png";
    public int size = 16;
    public int color = 0x4ab7ff;
    public boolean minimap = true;
    public boolean worldmap = true;
    public boolean showName = true;

    /**
     * Field-by-field copy; all fields are primitives or immutable strings, so the copy can be
     * edited independently.
     */
    public IconStyle copy() {
        IconStyle s = new IconStyle();
        s.texture = texture; s.size = size; s.color = color; s.minimap = minimap;
        s.worldmap = worldmap; s.showName = showName;
        return s;
    }

    private void migrateBundledIcon() {
        String prefix = "lorvifen_mapicon_integration:textures/icons/";
        if (texture == null || !texture.startsWith(prefix) || !texture.endsWith(".png")) return;
        // Strips the folder and ".png", e.g. ".../icons/portal.png" gives "portal", which maps to
        // "teleporter".
        String name = texture.substring(prefix.length(), texture.length() - 4);
        String kind = switch (name) {
            case "npc", "dialogue", "quest" -> name;
            case "shop" -> "npc_shop";
            case "portal" -> "teleporter";
            case "trainer" -> "cobble_npc:trainer";
            case "pokemon" -> "cobble_npc:pokemon_itself";
            case "pokemart" -> "cobble_npc:pokemart";
            case "nurse" -> "cobble_npc:nurse_joy";
            case "starter" -> "cobble_npc:starter_selector";
            case "battle" -> "cobble_npc:battle_presentation";
            default -> "";
        };
        // Unrecognized names keep their old texture, which validate still has to accept.
        if (kind.isEmpty()) return;
        int tint = color;
        BuiltinIconStyles.apply(this, kind);
        // apply overwrote the color; the previous tint is restored unless it was pure white
        // 0xffffff, in which case the built-in color stays.
        if (tint != 0x00ffffff) color = tint;
    }

    public void validate() {
        migrateBundledIcon();
        if (texture == null || texture.length() > 256
                || !texture.matches("[a-z0-9_.-]+:textures/[a-z0-9_./-]+\\.png")
                || texture.contains(".."))
            throw new IllegalArgumentException("mapicon.error.texture");
        // Size must lie in 8..64 and color in 0..0xffffff, so no alpha byte is allowed.
        if (size < 8 || size > 64 || color < 0 || color > 0xffffff)
            throw new IllegalArgumentException("mapicon.error.style");
    }
}
