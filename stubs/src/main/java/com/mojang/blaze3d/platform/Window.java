// Stand-in for Blaze3D's Window: the window's size in pixels and the GUI scale.
package com.mojang.blaze3d.platform;

/**
 * No native window behind it; sizes change only via setScreenSize, not resize callbacks.
 */
public class Window {
    private int screenWidth;
    private int screenHeight;
    private int guiScale;

    public Window(int screenWidth, int screenHeight, int guiScale) {
        setScreenSize(screenWidth, screenHeight);
        setGuiScale(guiScale);
    }

    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (screenWidth + guiScale - 1) / guiScale; }
    public int getGuiScaledHeight() { return (screenHeight + guiScale - 1) / guiScale; }
    public void setGuiScale(int scale) { guiScale = Math.max(1, scale); }
    public void setScreenSize(int width, int height) { screenWidth = width; screenHeight = height; }
}
