// The host's network: the client and the integrated server side by side in one JVM. A send encodes into bytes and
// the other end decodes them; a channel reaches the other end only when that end opened it.
package stubhost;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class Network {
    private static final Map<Identifier, BiConsumer<ServerPlayer, RegistryFriendlyByteBuf>> SERVER = new ConcurrentHashMap<>();
    private static final Map<Identifier, Consumer<RegistryFriendlyByteBuf>> CLIENT = new ConcurrentHashMap<>();
    private static final Map<ServerPlayer, Connection> LINKS = new ConcurrentHashMap<>();
    private static ServerPlayer clientPlayer;
    private static ClientPacketListener listener;

    /** Opens a channel on the server: its bytes from a client go to the receiver with the sending player. */
    public static void openOnServer(Identifier channel, BiConsumer<ServerPlayer, RegistryFriendlyByteBuf> receiver) { SERVER.put(channel, receiver); }
    /** Closes a channel on the server, as on a server without the mod that opened it. */
    public static void closeOnServer(Identifier channel) { SERVER.remove(channel); }
    public static void openOnClient(Identifier channel, Consumer<RegistryFriendlyByteBuf> receiver) { CLIENT.put(channel, receiver); }

    /** Connects the client as the player; each end learns the channels the other opened. */
    static ClientPacketListener connect(ServerPlayer player) {
        LINKS.put(player, new Connection(CLIENT.keySet()));
        clientPlayer = player;
        return listener = new ClientPacketListener(new Connection(SERVER.keySet()));
    }

    static void disconnect() {
        if (clientPlayer != null) LINKS.remove(clientPlayer);
        clientPlayer = null;
        listener = null;
    }

    static void reset() { disconnect(); LINKS.clear(); SERVER.clear(); CLIENT.clear(); }

    /** The client's connection, null while it is not in a game. */
    public static ClientPacketListener listener() { return listener; }
    public static boolean clientHas(ServerPlayer player, Identifier channel) { Connection c = LINKS.get(player); return c != null && c.remoteHas(channel); }
    public static boolean serverHas(Identifier channel) { return listener != null && listener.getConnection().remoteHas(channel); }

    public static void toClient(ServerPlayer player, Identifier channel, FriendlyByteBuf data) {
        if (clientHas(player, channel)) CLIENT.get(channel).accept(new RegistryFriendlyByteBuf(data.toByteArray()));
    }

    public static void toServer(Identifier channel, FriendlyByteBuf data) {
        if (listener == null) throw new IllegalStateException("Cannot send packets when not in game!");
        if (serverHas(channel)) SERVER.get(channel).accept(clientPlayer, new RegistryFriendlyByteBuf(data.toByteArray()));
    }

    public static <T> RegistryFriendlyByteBuf encode(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, value);
        return buf;
    }

    /** Decodes a whole packet; bytes left over mean the codecs of the two sides disagree. */
    public static <T> T decode(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, RegistryFriendlyByteBuf buf) {
        T value = codec.decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Packet was larger than I expected, found " + buf.readableBytes() + " bytes extra");
        return value;
    }

    private Network() {}
}
