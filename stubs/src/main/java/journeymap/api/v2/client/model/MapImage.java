// Stand-in for JourneyMap API v2's MapImage: a texture drawn on the maps, with size, colour and anchor.
package journeymap.api.v2.client.model;

import net.minecraft.resources.Identifier;

/**
 * Only settings and a text summary; JourneyMap's MapImage also has opacity, rotation and
 * setAnchorX/setAnchorY, which are absent here.
 */
public class MapImage {
    private final Identifier imageLocation;
    private final int textureWidth, textureHeight;
    private double displayWidth, displayHeight, anchorX, anchorY;
    private int color = 0xFFFFFF;
    private boolean blur = true;

    public MapImage(Identifier imageLocation, int textureWidth, int textureHeight) {
        this.imageLocation = imageLocation;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        displayWidth = textureWidth;
        displayHeight = textureHeight;
    }

    public MapImage setDisplayWidth(double width) { displayWidth = width; return this; }
    public MapImage setDisplayHeight(double height) { displayHeight = height; return this; }
    public MapImage setColor(int color) { this.color = color; return this; }
    public MapImage setBlur(boolean blur) { this.blur = blur; return this; }
    public MapImage centerAnchors() { anchorX = displayWidth / 2; anchorY = displayHeight / 2; return this; }

    @Override
    public String toString() {
        return String.format("texture %s (%dx%d), drawn %.0fx%.0f centred at %.0f,%.0f, colour #%06X%s", imageLocation,
                textureWidth, textureHeight, displayWidth, displayHeight, anchorX, anchorY, color & 0xFFFFFF, blur ? ", blurred" : "");
    }
}
