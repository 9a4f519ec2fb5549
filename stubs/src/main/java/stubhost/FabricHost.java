// Fabric's part in the host: the mods' fabric.mod.json entrypoints ("main", then "client"), and Fabric API's events.
package stubhost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.fml.ModList;

final class FabricHost extends Host {
    @Override protected List<String> builtinMods() { return List.of("fabricloader", "fabric-api"); }

    @Override protected void loadMods() {
        Event.resetAll();
        PayloadTypeRegistry.reset();
        ResourceLoader.reset();
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : resources("fabric.mod.json")) {
            try (InputStream in = url.openStream()) {
                mods.add(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Cannot read " + url, e);
            }
        }
        for (JsonObject mod : mods) ModList.get().add(mod.get("id").getAsString());
        for (JsonObject mod : mods)
            if (mod.has("depends")) for (String dependency : mod.getAsJsonObject("depends").keySet()) require(mod.get("id").getAsString(), dependency);
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(kind)) continue;
                for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                    String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    // Entrypoints are built by their no-argument constructor only; Fabric Loader
                    // also honours an adapter field and Class::member values.
                    Object instance = reflect(() -> Class.forName(name, true, loader()).getConstructor().newInstance());
                    if (kind.equals("main")) ((ModInitializer) instance).onInitialize();
                    else ((ClientModInitializer) instance).onInitializeClient();
                }
            }
        }
    }

    @Override protected void joined(ClientPacketListener listener) {
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, ClientPlayNetworking::send, Minecraft.getInstance());
    }

    @Override protected void left(ClientPacketListener listener) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(listener, Minecraft.getInstance());
    }

    /**
     * Only END_SERVER_TICK fires; Fabric API also fires START_SERVER_TICK.
     */
    @Override protected void serverTick() { ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server); }

    /**
     * Only END_CLIENT_TICK fires here; Fabric API also fires START_CLIENT_TICK.
     */
    @Override protected void clientTick() {
        Minecraft.getInstance().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
    }

    @Override protected Collection<ResourceManagerReloadListener> reloadListeners() { return ResourceLoader.get(PackType.CLIENT_RESOURCES).listeners(); }

    @Override protected void stopped() { ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server); }
}
