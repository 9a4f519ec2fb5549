// Stand-in for Forge's SimpleChannel: messages by index, each written as its index byte then the message's encoder.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import stubhost.Network;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final Identifier name;
    private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();

    public SimpleChannel(Identifier name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byIndex.put(index, message);
        byType.put(type, message);
        Network.openOnServer(name, (player, buf) -> receive(buf, player));
        Network.openOnClient(name, buf -> receive(buf, null));
    }

    public boolean isRemotePresent(Connection connection) { return connection.remoteHas(name); }
    public <M> void sendToServer(M message) { Network.toServer(name, encode(message)); }
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) Network.toClient(player, name, encode(message));
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf().writeByte(registered.index());
        registered.encoder().accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf, ServerPlayer sender) {
        int index = buf.readByte() & 255;
        Message<M> registered = (Message<M>) byIndex.get(index);
        if (registered == null) throw new IllegalStateException("Received invalid discriminator byte " + index + " on channel " + name);
        M message = registered.decoder().apply(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Message " + index + " on channel " + name + " left " + buf.readableBytes() + " bytes unread");
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once, inside the receiving call; Forge calls SimpleChannel handlers
        // on the network thread, which is why they use enqueueWork.
        registered.handler().accept(message, () -> context);
    }
}
