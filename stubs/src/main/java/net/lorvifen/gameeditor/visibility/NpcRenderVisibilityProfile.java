// Stand-in for the game-editor core's NPC visibility profile, kept in the NPC's data:
// lorvifen_rpg_maker.visibility.mode (0 always, 1 night, 2 day, 3 conditions), .inverted and .conditions (JSON).
package net.lorvifen.gameeditor.visibility;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public record NpcRenderVisibilityProfile(int mode, boolean inverted, JsonObject conditionGroup) {
    public static final String ROOT = "lorvifen_rpg_maker.visibility.";

    public static NpcRenderVisibilityProfile read(LivingEntity npc) {
        CompoundTag tag = npc.getPersistentData();
        String mode = tag.getStringOr(ROOT + "mode", "0");
        String conditions = tag.getStringOr(ROOT + "conditions", "{}");
        return new NpcRenderVisibilityProfile(Integer.parseInt(mode.isBlank() ? "0" : mode),
                Boolean.parseBoolean(tag.getStringOr(ROOT + "inverted", "false")),
                JsonParser.parseString(conditions).getAsJsonObject());
    }
}
