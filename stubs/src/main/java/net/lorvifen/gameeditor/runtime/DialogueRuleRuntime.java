// Stand-in for the game-editor core's condition runtime, with one rule of its own: a group
// {"conditions":[{"type":"player_name","value":"..."}]} passes when every condition holds.
package net.lorvifen.gameeditor.runtime;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class DialogueRuleRuntime {
    public static boolean conditionsPass(ServerPlayer viewer, LivingEntity npc, JsonObject group) {
        if (group == null || !group.has("conditions")) return true;
        for (JsonElement element : group.getAsJsonArray("conditions")) {
            JsonObject condition = element.getAsJsonObject();
            String type = condition.get("type").getAsString();
            if (!type.equals("player_name")) return false;
            if (!viewer.getDisplayName().getString().equals(condition.get("value").getAsString())) return false;
        }
        return true;
    }

    private DialogueRuleRuntime() {}
}
