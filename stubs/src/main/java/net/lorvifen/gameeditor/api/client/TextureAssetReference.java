// Stand-in for the game-editor core's texture reference: one PNG of the core's texture folder, registered for drawing.
package net.lorvifen.gameeditor.api.client;

/** textureId is the id the image is registered under in the TextureManager; unavailable references have none. */
public record TextureAssetReference(String name, String textureId, boolean available, int width, int height) {
    public boolean hasSize() { return width > 0 && height > 0; }
}
