// Stand-in part shared by Xaero's element graphics: the pose over a map, the text drawn, and what one element showed.
package xaero.lib.client.graphics;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import org.joml.Vector3f;
import xaero.lib.client.graphics.util.ImmediateRenderUtil;

public class ElementGraphics {
    private final PoseStack pose = new PoseStack();
    protected final List<String> texts = new ArrayList<>();

    public PoseStack pose() { return pose; }
    public void flush() {}

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        texts.add(String.format("name \"%s\" %dpx wide centred at %+.0f,%+.0f, colour #%06X", text, font.width(text), at.x, at.y, color & 0xFFFFFF));
    }

    /** What one element drew since the last call (icons and text), placed relative to the player at the map centre. */
    public String report(String map, String name, String block, double east, double south) {
        StringBuilder line = new StringBuilder("[" + map + "] " + name + ":");
        for (ImmediateRenderUtil.Drawn d : ImmediateRenderUtil.take())
            line.append(String.format(" icon %.0fx%.0f centred at %+.0f,%+.0f px from the player, texture %s, colour #%06X;",
                    d.maxX() - d.minX(), d.maxY() - d.minY(), (d.minX() + d.maxX()) / 2, (d.minY() + d.maxY()) / 2, d.texture(), d.color() & 0xFFFFFF));
        texts.forEach(text -> line.append(' ').append(text).append(';'));
        texts.clear();
        line.append(String.format(" block %s (%.0f %s, %.0f %s of the player)", block,
                Math.abs(east), east < 0 ? "W" : "E", Math.abs(south), south < 0 ? "N" : "S"));
        return line.toString();
    }
}
