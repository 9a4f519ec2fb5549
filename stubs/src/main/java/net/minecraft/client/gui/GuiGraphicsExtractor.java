// Stand-in for Minecraft's GuiGraphicsExtractor: draws at once into an in-memory java.awt image (GUI units,
// one pixel each), which can be written as a PNG.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    /**
     * Glyphs come from a plain AWT monospaced font at size 8, not from the game's font textures,
     * so text drawn here will not match the game's pixels.
     */
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Shape> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        canvas = image.createGraphics();
        canvas.setComposite(AlphaComposite.SrcOver);
        canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        canvas.setFont(GLYPHS);
    }

    public BufferedImage image() { return image; }
    public void writePng(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        ImageIO.write(image, "png", file.toFile());
    }
    public Matrix3x2fStack pose() { return pose; }
    /** Drawing happens at once, in call order, so strata need no sorting and nothing is queued to flush. */
    public void nextStratum() {}
    public void flush() {}

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Shape area = transform().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)).getBounds();
        if (!scissors.isEmpty()) area = ((Rectangle) area).intersection((Rectangle) scissors.peek());
        scissors.push(area);
    }
    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = begin(color);
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0 || text == null) return;
        if (shadow) glyphs(font, text, x + 1, y + 1, (color & 0xFF000000) | (color & 0xFCFCFC) >> 2);
        glyphs(font, text, x, y, color);
    }
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { text(font, text.text(), x, y, color, shadow); }
    public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color, true); }
    public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, text.getString(), x, y, color); }
    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** Draws the texture's region (u, v, regionWidth, regionHeight) of a textureWidth x textureHeight texture into
     *  width x height, each pixel multiplied by the ARGB colour. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        BufferedImage source = Minecraft.getInstance().getTextureManager().getTexture(texture).getPixels().image();
        int sx = Math.round(u * source.getWidth() / textureWidth), sy = Math.round(v * source.getHeight() / textureHeight);
        int sw = Math.max(1, regionWidth * source.getWidth() / textureWidth), sh = Math.max(1, regionHeight * source.getHeight() / textureHeight);
        BufferedImage tinted = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < sh; py++)
            for (int px = 0; px < sw; px++) {
                int p = source.getRGB(Math.min(source.getWidth() - 1, sx + px), Math.min(source.getHeight() - 1, sy + py));
                int mixed = 0;
                for (int shift = 0; shift < 32; shift += 8) mixed |= ((p >>> shift & 255) * (color >>> shift & 255) / 255) << shift;
                tinted.setRGB(px, py, mixed);
            }
        // The pipeline argument is ignored in this stub, and the tinted region is simply scaled
        // onto the canvas; the game draws blits through the render pipeline it is given.
        begin(0xFFFFFFFF).drawImage(tinted, x, y, width, height, null);
    }

    private void glyphs(Font font, String text, int x, int y, int color) {
        Graphics2D g = begin(color);
        int column = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1), column++) {
            String glyph = text.substring(i, text.offsetByCodePoints(i, 1));
            if (!glyph.isBlank()) g.drawString(glyph, x + column * Font.ADVANCE, y + 7);
        }
    }

    private Graphics2D begin(int color) {
        canvas.setTransform(new AffineTransform());
        canvas.setClip(scissors.peek());
        canvas.setTransform(transform());
        canvas.setColor(new Color(color, true));
        return canvas;
    }

    private AffineTransform transform() {
        Matrix3x2f m = pose;
        return new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21);
    }
}
