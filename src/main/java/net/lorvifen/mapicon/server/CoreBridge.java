/*
 * Reads NPC map-icon data from entity NBT and, where available, from the optional Core editor mod
 * through reflection. sources merges dialogue, shop, teleporter, Core binding and
 * registry-supplied references into one deduplicated, capped list. override and setOverride keep a
 * per-NPC JSON override under OVERRIDE_KEY in persistent data. visible evaluates Core's
 * render-visibility profile for a viewer, and listJson asks Core's storage for the file names of a
 * source kind.
 */
package net.lorvifen.mapicon.server;

import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.lorvifen.gameeditor.api.npc.NpcActorRegistry;
import net.lorvifen.mapicon.MapIconIntegration;
import net.lorvifen.mapicon.api.MapIconSourceRegistry;
import net.lorvifen.mapicon.model.BuiltinIconStyles;
import net.lorvifen.mapicon.model.MapIconSettings;
import net.lorvifen.mapicon.model.NpcIconOverride;
import net.lorvifen.mapicon.model.SourceRef;
import net.lorvifen.mapicon.platform.Platform;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class CoreBridge {
    public static final String OVERRIDE_KEY = "lorvifen_mapicon_integration:override";
    public static boolean isNpc(LivingEntity entity) { return entity != null && NpcActorRegistry.isNpc(entity); }

    @SuppressWarnings("unchecked")
    public static List<SourceRef> sources(ServerPlayer viewer, LivingEntity npc) {
        CompoundTag tag = Platform.tag(npc);
        List<SourceRef> out = new ArrayList<>();
        // Dialogue and shop entries fall back to the kinds dialogue and npc_shop when their NBT
        // gives no kind.
        source(tag, out, "dialogue", "dialogue"); source(tag, out, "shop", "npc_shop");
        String legacyDialogue = tag.getStringOr("dc_dialogue_json_path", "");
        // Older dialogue path key; it is skipped when blank or when the dialogue enabled flag is
        // the string false, compared case-insensitively.
        if (!legacyDialogue.isBlank()
                && !tag.getStringOr("lorvifen_rpg_maker.dialogue.enabled", "").equalsIgnoreCase("false")) {
            out.add(new SourceRef("dialogue", legacyDialogue));
        }
        String teleporter = tag.getStringOr("lorvifen_rpg_maker.teleporter.set_path", "");
        if (!teleporter.isBlank()) out.add(new SourceRef("teleporter", teleporter));
        try {
            Class<?> type = Class.forName("net.lorvifen.gameeditor.api.ApplyBindingStateRegistry");
            // Core's snapshot is fetched per viewer and entity id; only states whose applied()
            // returns TRUE and whose kind is non-blank are added.
            Object states = type.getMethod("snapshot", ServerPlayer.class, int.class).invoke(null, viewer, npc.getId());
            for (Object state : (List<Object>) states) {
                if (Boolean.TRUE.equals(state.getClass().getMethod("applied").invoke(state))) {
                    String sourceKind = (String) state.getClass().getMethod("sourceKind").invoke(state);
                    String sourcePath = (String) state.getClass().getMethod("sourcePath").invoke(state);
                    if (!sourceKind.isBlank()) out.add(new SourceRef(sourceKind, sourcePath));
                }
            }
        } catch (ClassNotFoundException absentCore) {
            // Core is optional; without it there are no addon bindings to read.
        } catch (ReflectiveOperationException ex) {
            // Other reflection failures are logged, and the sources gathered so far are still
            // returned.
            MapIconIntegration.LOG.warn("Cannot read Core addon bindings", ex);
        }
        out.addAll(MapIconSourceRegistry.collect(npc));
        // Kinds are canonicalized before distinct, so two refs whose kinds canonicalize alike and
        // share a path count as one; the result is then capped at 64 and made unmodifiable.
        return out.stream().map(source -> new SourceRef(BuiltinIconStyles.canonical(source.kind()), source.path())).distinct().limit(64).toList();
    }

    /**
     * For domain shop, keys under lorvifen_rpg_maker.shop. are read: enabled=false skips it, and
     * an entry is added only if source.path or the inline json is non-blank, e.g. a blank kind
     * with path a/b gives (npc_shop, a/b).
     */
    private static void source(CompoundTag tag, List<SourceRef> out, String domain, String fallback) {
        String root = "lorvifen_rpg_maker." + domain + ".";
        if (tag.getStringOr(root + "enabled", "").equalsIgnoreCase("false")) return;
        String kind = tag.getStringOr(root + "source.kind", ""), path = tag.getStringOr(root + "source.path", "");
        if (path.isBlank() && tag.getStringOr(root + "json", "").isBlank()) return;
        out.add(new SourceRef(kind.isBlank() ? fallback : kind, path));
    }

    public static NpcIconOverride override(LivingEntity npc) {
        String raw = Platform.tag(npc).getStringOr(OVERRIDE_KEY, "");
        try {
            // Gson returns null for an empty string, so an NPC without the key falls through to a
            // default override.
            NpcIconOverride override = MapIconSettings.JSON.fromJson(raw, NpcIconOverride.class);
            if (override != null) { override.validate(); return override; }
        } catch (RuntimeException ex) {
            // Malformed JSON or a failed validate() is logged without the stack trace and replaced
            // by the default.
            MapIconIntegration.LOG.warn("Invalid map icon override on {}", npc.getUUID());
        }
        return new NpcIconOverride();
    }

    public static void setOverride(LivingEntity npc, NpcIconOverride override) {
        override.validate();
        CompoundTag tag = Platform.tag(npc);
        // An override that inherits visibility and sets no style equals the default, so the key is
        // removed instead of stored.
        if (override.visibility == NpcIconOverride.Visibility.INHERIT && override.style == null) tag.remove(OVERRIDE_KEY);
        else tag.putString(OVERRIDE_KEY, MapIconSettings.JSON.toJson(override));
    }

    public static boolean visible(ServerPlayer viewer, LivingEntity npc) {
        try {
            Class<?> type = Class.forName("net.lorvifen.gameeditor.visibility.NpcRenderVisibilityProfile");
            Object profile = type.getMethod("read", LivingEntity.class).invoke(null, npc);
            int mode = (Integer) type.getMethod("mode").invoke(profile);
            boolean inverted = (Boolean) type.getMethod("inverted").invoke(profile);
            boolean raw = true;
            // Time is reduced to one 24000-tick day, e.g. 30000 becomes 6000; mode 1 passes from
            // 12000 on and mode 2 up to 12000, so tick 12000 passes both, while any other mode
            // leaves raw true.
            long time = Math.floorMod(viewer.level().getOverworldClockTime(), 24000L);
            if (mode == 1) raw = time >= 12000L;
            else if (mode == 2) raw = time <= 12000L;
            else if (mode == 3) {
                JsonObject group = (JsonObject) type.getMethod("conditionGroup").invoke(profile);
                Class<?> runtime = Class.forName("net.lorvifen.gameeditor.runtime.DialogueRuleRuntime");
                raw = (Boolean) runtime.getMethod("conditionsPass", ServerPlayer.class, LivingEntity.class, JsonObject.class)
                        .invoke(null, viewer, npc, group);
            }
            return inverted ? !raw : raw;
        } catch (ClassNotFoundException absentCore) {
            // Without Core, as on any evaluation error below, the NPC is treated as not visible.
            return false;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            MapIconIntegration.LOG.warn("NPC map visibility evaluation failed", ex); return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static List<String> listJson(String kind) throws ReflectiveOperationException {
        // Three kinds map to Core folder names; any other kind is used as the folder name itself.
        String folder = switch (kind) {
            case "dialogue" -> "dialogue_set";
            case "teleporter" -> "teleporter_set";
            case "shop" -> "npc_shop";
            default -> kind;
        };
        Class<?> storage = Class.forName("net.lorvifen.gameeditor.ServerJsonStorage");
        for (Method method : storage.getMethods()) {
            // Public methods are scanned for a list taking one String and invoked statically;
            // non-String elements are dropped and at most 1024 names are kept.
            if (method.getName().equals("list") && method.getParameterCount() == 1 && method.getParameterTypes()[0] == String.class) {
                Object result = method.invoke(null, folder); if (result instanceof List<?> raw) {
                    return raw.stream().filter(String.class::isInstance).map(String.class::cast).limit(1024).toList();
                }
            }
        }
        return List.of();
    }

    private CoreBridge() {
    }
}
