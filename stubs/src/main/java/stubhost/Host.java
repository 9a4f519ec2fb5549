// The host's part: one JVM with the integrated server and the client side by side. It loads the mod as the chosen
// loader does, logs the client's player in and out, ticks both sides, reloads the client's resources and stops the
// server. Use: Host host = Host.load("fabric" | "forge" | "neoforge"); host.login(name, op); host.tick(); ...
package stubhost;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.fml.ModList;

public abstract class Host {
    /** The game-editor core's mod id; its stand-in is always present. */
    public static final String CORE = "lorvifen_rpg_maker";
    public final MinecraftServer server = new MinecraftServer();
    private ServerPlayer player;

    /** Starts a game on the loader with the mods on the classpath; otherMods are further mod ids reported as loaded. */
    public static Host load(String loader, String... otherMods) {
        // The event bus logs through log4j-api; without log4j-core its plain logger serves.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Host host = switch (loader) {
            case "fabric" -> new FabricHost();
            case "forge" -> new ForgeHost();
            case "neoforge" -> new NeoForgeHost();
            default -> throw new IllegalArgumentException("Unknown loader " + loader + " (fabric, forge or neoforge)");
        };
        Network.reset();
        ModList.get().clear();
        for (String id : host.builtinMods()) ModList.get().add(id);
        for (String id : List.of("minecraft", CORE)) ModList.get().add(id);
        for (String id : otherMods) ModList.get().add(id);
        host.loadMods();
        host.reload();
        return host;
    }

    /** Logs the client in as a new player in the overworld, with the op permission level given. */
    public ServerPlayer login(String name, int permissionLevel) {
        logout();
        player = new ServerPlayer(server.overworld(), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)),
                Component.literal(name), permissionLevel);
        server.getPlayerList().add(player);
        ClientPacketListener listener = Network.connect(player);
        Minecraft.getInstance().level = new ClientLevel(player.level());
        joined(listener);
        return player;
    }

    public ServerPlayer player() { return player; }

    public void logout() {
        if (player == null) return;
        left(Network.listener());
        Network.disconnect();
        Minecraft.getInstance().level = null;
        server.getPlayerList().remove(player);
        player = null;
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        serverTick();
        clientTick();
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }

    /** A client resource reload: every listener the mods registered hears of the new resources. */
    public void reload() {
        Minecraft.getInstance().reloadResourcePacks();
        for (ResourceManagerReloadListener listener : reloadListeners()) listener.onResourceManagerReload(Minecraft.getInstance().getResourceManager());
    }

    /** Stops the server: the client leaves, then the server stops; a later login is on the next start. */
    public void stop() {
        logout();
        stopped();
    }

    protected abstract List<String> builtinMods();
    protected abstract void loadMods();
    protected abstract void joined(ClientPacketListener listener);
    protected abstract void left(ClientPacketListener listener);
    protected abstract void serverTick();
    protected abstract void clientTick();
    protected abstract Collection<ResourceManagerReloadListener> reloadListeners();
    protected abstract void stopped();

    static void require(String mod, String dependency) {
        if (!ModList.get().isLoaded(dependency)) throw new IllegalStateException("Mod " + mod + " requires " + dependency + ", which is not loaded");
    }

    static List<URL> resources(String name) {
        return reflect(() -> Collections.list(loader().getResources(name)));
    }

    /** The folder or jar root holding the resource found at url. */
    static Path root(URL url, String name) {
        return reflect(() -> {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException open) {}
            Path path = Path.of(uri);
            for (int i = name.split("/").length; i > 0; i--) path = path.getParent();
            return path;
        });
    }

    static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : Host.class.getClassLoader();
    }

    public interface Reflective<T> { T run() throws Exception; }

    /** Runs reflective work, passing on what the called code throws. */
    public static <T> T reflect(Reflective<T> work) {
        try {
            return work.run();
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new IllegalStateException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
