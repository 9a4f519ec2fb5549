// NeoForge's part in the host: the @Mod classes (given the mod bus) and @EventBusSubscriber classes of the mod files
// with a META-INF/neoforge.mods.toml, on the real event bus; and NeoForge's payload registry, which both sides share.
package stubhost;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NeoForgeHost extends Host {
    private static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> CODECS = new ConcurrentHashMap<>();
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final Map<Identifier, ResourceManagerReloadListener> reloadListeners = new LinkedHashMap<>();

    @Override protected List<String> builtinMods() { return List.of("neoforge"); }

    @Override protected void loadMods() {
        // A new game bus on each load drops every listener from an earlier load, where NeoForge
        // keeps one final bus for the life of the game.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        CODECS.clear();
        for (ModFiles file : ModFiles.scan("META-INF/neoforge.mods.toml")) {
            for (Class<?> mod : file.annotated("Lnet/neoforged/fml/common/Mod;"))
                if (file.ids().contains(mod.getAnnotation(Mod.class).value())) construct(mod);
            for (Class<?> subscriber : file.annotated("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                EventBusSubscriber at = subscriber.getAnnotation(EventBusSubscriber.class);
                if ((at.modid().isEmpty() || file.ids().contains(at.modid())) && Arrays.asList(at.value()).contains(Dist.CLIENT)) subscribe(subscriber);
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
        modBus.post(new AddClientReloadListenersEvent(reloadListeners));
        List<Runnable> work = new ArrayList<>();
        modBus.post(new FMLClientSetupEvent(work::add));
        work.forEach(Runnable::run);
    }

    /** Calls the mod's constructor, giving it the mod bus and the side for the parameters that ask for them. */
    private void construct(Class<?> mod) {
        // Only the first public constructor is tried, and only IEventBus and Dist are supplied.
        // NeoForge can also pass the ModContainer, which here fails the load through fail.
        Constructor<?> constructor = mod.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> type == IEventBus.class ? modBus : type == Dist.class ? Dist.CLIENT : fail(mod, type)).toArray();
        reflect(() -> constructor.newInstance(args));
    }

    private static Object fail(Class<?> mod, Class<?> type) { throw new IllegalArgumentException("Mod constructor of " + mod.getName() + " asks for " + type.getName()); }

    /** Each static @SubscribeEvent method goes to the mod bus when its event is a mod-bus event, else to the game bus. */
    @SuppressWarnings("unchecked")
    private void subscribe(Class<?> subscriber) {
        for (Method method : subscriber.getMethods()) {
            SubscribeEvent at = method.getAnnotation(SubscribeEvent.class);
            if (at == null || !java.lang.reflect.Modifier.isStatic(method.getModifiers())) continue;
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            (IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS)
                    .addListener(at.priority(), at.receiveCanceled(), type, event -> reflect(() -> method.invoke(null, event)));
        }
    }

    @Override protected void joined(ClientPacketListener listener) { NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn()); }
    @Override protected void left(ClientPacketListener listener) { NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut()); }
    /**
     * Only ServerTickEvent.Post is posted, never the Pre that NeoForge posts before each tick, and
     * clientTick likewise posts only ClientTickEvent.Post.
     */
    @Override protected void serverTick() { NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server)); }

    @Override protected void clientTick() {
        Minecraft.getInstance().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override protected Collection<ResourceManagerReloadListener> reloadListeners() { return reloadListeners.values(); }
    @Override protected void stopped() { NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server)); }

    /** A payload type both ways; its one handler serves the server, and the client's comes from RegisterClientPayloadHandlersEvent. */
    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (CODECS.putIfAbsent(type.id(), codec) != null) throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
        Network.openOnServer(type.id(), (player, buf) -> handler.handle(Network.decode(codec, buf), new Context(player)));
    }

    public static <T extends CustomPacketPayload> void registerClient(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = codec(type);
        Network.openOnClient(type.id(), buf -> handler.handle(Network.decode(codec, buf), new Context(null)));
    }

    /** Sends the payload to the player's client, or with no player from the client to the server, which must have its channel. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        RegistryFriendlyByteBuf buf = Network.encode(codec(type), payload);
        if (player == null && Network.listener() != null && !Network.serverHas(type.id()))
            throw new UnsupportedOperationException("Payload " + type.id() + ": the server has no such channel");
        if (player == null) Network.toServer(type.id(), buf);
        else Network.toClient(player, type.id(), buf);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> StreamCodec<? super RegistryFriendlyByteBuf, T> codec(CustomPacketPayload.Type<T> type) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = CODECS.get(type.id());
        if (codec == null) throw new IllegalArgumentException("Payload " + type.id() + " is not registered");
        return (StreamCodec<? super RegistryFriendlyByteBuf, T>) codec;
    }

    /** On the server the sending player; the client's own player entity is not modelled here, so null there. */
    private record Context(Player player) implements IPayloadContext {
        /**
         * Work runs at once on the calling thread and nothing is returned, where NeoForge hands it
         * to the main thread and returns a future.
         */
        @Override public void enqueueWork(Runnable work) { work.run(); }
    }
}
