// Stand-in for the game-editor core's editor topbar: the toolbar slots every editor screen shares.
package net.lorvifen.gameeditor.client;

public final class EditorTopbarLayout {
    static final int Y = 16;
    static final int ICON_SIZE = 20;
    static final int BACK_X = 16;
    static final int EDITORS_X = 72;
    static final int CREATE_NEW_X = 104;
    static final int LOAD_X = 128;
    static final int SAVE_X = 152;
    static final int SAVE_AS_X = 176;
    static final int RESET_X = 200;
    static final int ACTION_X = 236;
    static final int DIVIDER_Y = 48;

    private EditorTopbarLayout() {}
}
