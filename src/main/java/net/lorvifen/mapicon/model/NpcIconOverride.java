/*
 * Per-NPC override: INHERIT defers to the rules, ON and OFF force visibility, and a null style
 * means no custom icon.
 */
package net.lorvifen.mapicon.model;

public final class NpcIconOverride {
    public enum Visibility { INHERIT, ON, OFF }
    public Visibility visibility = Visibility.INHERIT;
    public IconStyle style;

    public void validate() {
        if (visibility == null) throw new IllegalArgumentException("mapicon.error.style");
        if (style != null) style.validate();
    }
}
