// Stand-in for Minecraft's Font: fixed metrics (every character 6 wide, lines 9 high); split wraps at spaces.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE; }
    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(text.text()); }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int width) {
        int count = Math.max(0, Math.min(text.codePointCount(0, text.length()), width / ADVANCE));
        return text.substring(0, text.offsetByCodePoints(0, count));
    }

    /** Breaks at the last space that fits, a word longer than the width at the width; newlines always break. */
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            do {
                String fit = plainSubstrByWidth(rest, Math.max(width, ADVANCE));
                if (fit.length() < rest.length()) {
                    int space = rest.lastIndexOf(' ', fit.length());
                    if (space > 0) fit = rest.substring(0, space);
                }
                lines.add(FormattedCharSequence.forward(fit));
                rest = rest.substring(fit.length()).stripLeading();
            } while (!rest.isEmpty());
        }
        return lines;
    }
}
