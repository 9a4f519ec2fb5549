/*
 * Builds the map-icon panel that the NPC editor addon registry offers for an NPC, types a new
 * colour into it and saves. It then checks that the colour is stored as the override in the NPC's
 * persistent data.
 */
package net.lorvifen.mapicon.client;

import static org.junit.jupiter.api.Assertions.*;

import net.lorvifen.gameeditor.api.client.NpcEditorAddonRegistry;
import net.lorvifen.mapicon.server.CoreBridge;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class MapIconNpcAddonTest extends ClientServerJoin {
    @Test
    void panelSavesAnNpcStyleIntoTheNpcsData() {
        LivingEntity npc = npc("Trader", 10);
        NpcEditorAddonRegistry.Panel panel = NpcEditorAddonRegistry.entries(npc).stream()
                .filter(entry -> entry.id().equals("lorvifen_mapicon_integration:npc")).findFirst().orElseThrow()
                .panel().create(npc.getId(), null);
        panel.resize(960, 540, 1, 244);
        assertFalse(panel.changed());
        // The colour field shows the colour the NPC's icon resolves to; a click there focuses it.
        int[] field = texts(g -> panel.render(g, -1000, -1000, 0)).get("4AB7FF");
        assertTrue(panel.click(field[0] + 1, field[1] + 1, 0));
        panel.key(GLFW.GLFW_KEY_A, 0, GLFW.GLFW_MOD_CONTROL);
        for (char c : "00FF00".toCharArray()) panel.character(c, 0);
        // A valid six-digit colour marks the panel as changed and savable, and the save clears the
        // changed flag.
        assertTrue(panel.changed() && panel.canSave());
        assertTrue(panel.save());
        assertFalse(panel.changed());
        assertTrue(npc.getPersistentData().contains(CoreBridge.OVERRIDE_KEY));
        assertEquals(0x00FF00, CoreBridge.override(npc).style.color);
    }
}
