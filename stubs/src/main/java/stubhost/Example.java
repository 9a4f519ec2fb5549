// The example start, the host's part only: loads the mod through the loader stand-in next to the JourneyMap and Xaero
// stand-ins, builds the world of a file, logs its player in, runs server and client ticks and prints what the maps show.
package stubhost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import journeymap.client.JourneymapClient;
import net.lorvifen.gameeditor.api.npc.NpcActorRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import xaero.common.HudMod;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.map.WorldMap;
import xaero.map.element.MapElementRenderHandler;
import xaero.map.element.render.ElementRenderInfo;
import xaero.map.element.render.ElementRenderLocation;

public final class Example {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Use: stubhost.Example fabric|forge|neoforge WORLD.json");
            System.exit(2);
        }
        JsonObject world = JsonParser.parseString(Files.readString(Path.of(args[1]))).getAsJsonObject();
        HudMod.INSTANCE = new HudMod();
        WorldMap.mapElementRenderHandler = new MapElementRenderHandler();
        Host host = Host.load(args[0], "journeymap", "xaerominimap", "xaeroworldmap");
        JourneymapClient journeymap = new JourneymapClient();
        journeymap.start(args[0]);

        host.server.setClockTime(world.get("timeOfDay").getAsLong());
        ServerLevel overworld = host.server.overworld();
        for (JsonElement entry : world.getAsJsonArray("npcs")) {
            JsonObject spec = entry.getAsJsonObject();
            String name = spec.get("name").getAsString();
            LivingEntity npc = new LivingEntity(overworld, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), Component.literal(name));
            npc.setPos(spec.get("x").getAsDouble(), spec.get("y").getAsDouble(), spec.get("z").getAsDouble());
            spec.getAsJsonObject("data").entrySet().forEach(data -> npc.getPersistentData().putString(data.getKey(), data.getValue().getAsString()));
            overworld.addFreshEntity(npc);
            NpcActorRegistry.register(npc);
        }
        JsonObject you = world.getAsJsonObject("player");
        int ticks = world.get("ticks").getAsInt();
        System.out.printf("[Example] %s: %s joins %s at %s, %s, %s; time of day %d; %d NPCs; %d ticks%n", args[0], you.get("name").getAsString(),
                overworld.dimension().identifier(), you.get("x"), you.get("y"), you.get("z"), host.server.getClockTime(), world.getAsJsonArray("npcs").size(), ticks);
        ServerPlayer player = host.login(you.get("name").getAsString(), you.get("op").getAsBoolean() ? 4 : 0);
        player.setPos(you.get("x").getAsDouble(), you.get("y").getAsDouble(), you.get("z").getAsDouble());

        for (int tick = 0; tick < ticks; tick++) {
            host.tick();
            journeymap.radar();
            HudMod.INSTANCE.getMinimap().getOverMapRendererHandler().render(new MinimapElementRenderInfo(MinimapElementRenderLocation.OVER_MINIMAP,
                    player.level().dimension(), player.getX(), player.getY(), player.getZ(), 1), 64);
        }
        System.out.println("[Example] " + player.getDisplayName().getString() + " opens the world map");
        WorldMap.mapElementRenderHandler.render(new ElementRenderInfo(ElementRenderLocation.WORLD_MAP, player.level().dimension(), player.getX(), player.getZ(), 2));
        host.stop();
        System.out.println("[Example] stopped after " + ticks + " ticks");
    }

    private Example() {}
}
