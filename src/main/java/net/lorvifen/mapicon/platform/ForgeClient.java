/*
 * Hooks the Forge client lifecycle into MapIconClient: resource reloads invalidate the icon pack
 * cache, client setup assigns the outbound sender and then calls initialize, and the game-bus
 * handlers run tick, clear and hello on each client tick, logout and login.
 */
package net.lorvifen.mapicon.platform;

import net.lorvifen.mapicon.client.ClientIconTextures;
import net.lorvifen.mapicon.client.MapIconClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Forge client event hooks: reload, setup, tick, logout, login. */
@Mod.EventBusSubscriber(modid = "lorvifen_mapicon_integration", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ForgeClient {
  @SubscribeEvent
  public static void reload(final RegisterClientReloadListenersEvent event) {
    // Defers cache invalidation to the client thread through Minecraft's execute rather than
    // running it inside the reload callback.
    event.registerReloadListener((ResourceManagerReloadListener) manager ->
        Minecraft.getInstance().execute(ClientIconTextures::invalidatePackCache));
  }

  @SubscribeEvent
  public static void setup(final FMLClientSetupEvent event) {
    // enqueueWork runs this on the main thread after parallel mod setup, so sender is assigned
    // before initialize is called.
    event.enqueueWork(() -> {
      MapIconClient.sender =
          json -> {
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            // JSON is dropped silently when there is no connection or the server lacks the
            // channel; nothing is queued for later.
            if (connection != null && ForgeEntrypoint.NETWORK.isRemotePresent(connection.getConnection())) {
              ForgeEntrypoint.NETWORK.sendToServer(new ForgeEntrypoint.Packet(json));
            }
          };
      MapIconClient.initialize();
    });
  }

  /**
   * Without a bus argument this registers on the Forge game bus, where tick and player network
   * events fire.
   */
  @Mod.EventBusSubscriber(modid = "lorvifen_mapicon_integration", value = Dist.CLIENT)
  public static final class Events {
    @SubscribeEvent
    public static void tick(final TickEvent.ClientTickEvent event) {
      // ClientTickEvent fires in both START and END phases, so filtering on END calls tick once
      // per client tick.
      if (event.phase == TickEvent.Phase.END) {
        MapIconClient.tick();
      }
    }

    @SubscribeEvent
    public static void logout(final ClientPlayerNetworkEvent.LoggingOut event) {
      MapIconClient.clear();
    }

    @SubscribeEvent
    public static void login(final ClientPlayerNetworkEvent.LoggingIn event) {
      MapIconClient.hello();
    }
  }
}
