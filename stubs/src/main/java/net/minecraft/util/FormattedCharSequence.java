// Stand-in for Minecraft's FormattedCharSequence: one line of display text, as Font.split gives it.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    public static FormattedCharSequence forward(String text) { return new FormattedCharSequence(text); }
}
