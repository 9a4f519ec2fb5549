// Forge's part in the host: the @Mod classes and @Mod.EventBusSubscriber classes of the mod files with a
// META-INF/mods.toml, the mod bus (setup, reload listeners) and MinecraftForge.EVENT_BUS (ticks, login, stop).
package stubhost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

final class ForgeHost extends Host {
    private final IEventBus modBus = new IEventBus();
    private final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();

    @Override protected List<String> builtinMods() { return List.of("forge"); }

    @Override protected void loadMods() {
        MinecraftForge.EVENT_BUS = new IEventBus();
        for (ModFiles file : ModFiles.scan("META-INF/mods.toml")) {
            for (Class<?> mod : file.annotated("Lnet/minecraftforge/fml/common/Mod;"))
                if (file.ids().contains(mod.getAnnotation(Mod.class).value())) reflect(() -> mod.getConstructor().newInstance());
            for (Class<?> subscriber : file.annotated("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) {
                Mod.EventBusSubscriber at = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
                if ((at.modid().isEmpty() || file.ids().contains(at.modid())) && Arrays.asList(at.value()).contains(Dist.CLIENT))
                    (at.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
            }
        }
        modBus.post(new RegisterClientReloadListenersEvent(reloadListeners::add));
        List<Runnable> work = new ArrayList<>();
        // Posted on this one thread, whereas Forge dispatches setup events to mods in parallel;
        // queued work runs after, as in Forge.
        modBus.post(new FMLClientSetupEvent(work::add));
        work.forEach(Runnable::run);
    }

    @Override protected void joined(ClientPacketListener listener) { MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn()); }
    @Override protected void left(ClientPacketListener listener) { MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut()); }

    @Override protected void serverTick() {
        // START and END follow each other with nothing between; in Forge the server's tick runs
        // between them.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    @Override protected void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        net.minecraft.client.Minecraft.getInstance().tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    @Override protected Collection<ResourceManagerReloadListener> reloadListeners() { return reloadListeners; }
    @Override protected void stopped() { MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server)); }
}
