/*
 * Maps texture names to client icon textures through one lazily created texture asset client, and
 * opens the editor selection screen. The client is kept in a static field that later lookups and
 * clearing reuse.
 */
package net.lorvifen.mapicon.platform;

import net.lorvifen.gameeditor.api.client.LorvifenRpgMakerClientApi;
import net.lorvifen.gameeditor.api.client.TextureAssetClient;
import net.lorvifen.gameeditor.api.client.TextureAssetReference;
import net.lorvifen.gameeditor.client.LorvifenGameEditorClient;
import net.lorvifen.mapicon.client.ClientIconTextures;

public final class PlatformClient {
    private static TextureAssetClient assets;

    public static void openEditors(){ LorvifenGameEditorClient.returnToLocalEditorSelectScreen(); }
    public static ClientIconTextures.Texture texture(String name){
        // Creation is retried on each call for as long as it keeps returning null.
        if(assets == null) assets = LorvifenRpgMakerClientApi.createTextureAssetClient("lorvifen_mapicon_integration");
        if(assets == null) return null;
        TextureAssetReference ref = assets.texture(name);
        // Missing, unsized or oversized textures give null: 1024x1024 passes, 1025x16 does not.
        if(ref == null || !ref.available() || !ref.hasSize() || ref.width() > 1024 || ref.height() > 1024) return null;
        return new ClientIconTextures.Texture(Platform.resource(ref.textureId()), ref.width(), ref.height(), false);
    }
    /**
     * Does nothing until texture() has created the client.
     */
    public static void clearTextures(){ if(assets != null) assets.clear(); }
    private PlatformClient() {}
}
