// Stand-in for the game-editor core's config tab: a page an addon adds to the core's config screen.
package net.lorvifen.gameeditor.api.client;

public interface LorvifenConfigTab {
    /** Adds the tab's widgets; called on each rebuild of the hosting screen. */
    void init(LorvifenConfigTabContext context);
    default boolean hasApplyButton() { return false; }
    default void apply(LorvifenConfigTabContext context) {}
}
