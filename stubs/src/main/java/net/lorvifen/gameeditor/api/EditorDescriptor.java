// Stand-in for the game-editor core's editor descriptor: an editor's id, title key, order, whether it is built in, and its category.
package net.lorvifen.gameeditor.api;

public record EditorDescriptor(String id, String titleKey, int order, boolean builtin, String category) {}
