/*
 * Wraps each label into lines once and assigns every row a top and a height, measured in pixels
 * from the first row, for a scrollable list. Every row is at least minimum high, and rows are
 * separated by 2-pixel gaps. The caller keeps the scroll offset, and clamp, reveal and at work in
 * these content coordinates. The static helpers measure and draw any Component wrapped to a width.
 */
package net.lorvifen.mapicon.client;

import java.util.ArrayList;
import java.util.List;

import net.lorvifen.gameeditor.client.compat.DrmTextColor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class FullLabelRows {
	final List<List<FormattedCharSequence>> lines = new ArrayList<>();
	final List<Integer> tops = new ArrayList<>();
	final List<Integer> heights = new ArrayList<>();
	final int total;

	FullLabelRows(Font font, List<String> labels, int width, int minimum) {
		int y = 0;
		for (String label : labels) {
			List<FormattedCharSequence> wrapped = font.split(Component.literal(label == null ? "" : label),
					Math.max(1, width));
			// Example: two wrapped lines at lineHeight 9 give 30, unless minimum is larger.
			int h = Math.max(minimum, wrapped.size() * font.lineHeight + 12);
			lines.add(wrapped);
			tops.add(y);
			heights.add(h);
			y += h + 2;
		}
		// Subtracting 2 drops the gap after the last row; with no labels y is 0, and max gives a
		// total of 0.
		total = Math.max(0, y - 2);
	}

	int clamp(int scroll, int viewport) {
		return Math.max(0, Math.min(Math.max(0, total - viewport), scroll));
	}

	/**
	 * y must be in the same coordinates as tops; the result is -1 in the gaps between rows and
	 * beyond either end.
	 */
	int at(double y) {
		for (int i = 0; i < tops.size(); i++) {
			if (y >= tops.get(i) && y < tops.get(i) + heights.get(i)) {
				return i;
			}
		}
		return -1;
	}

	int reveal(int index, int scroll, int viewport) {
		// An index out of range only clamps the current scroll.
		if (index < 0 || index >= tops.size()) {
			return clamp(scroll, viewport);
		}
		int top = tops.get(index);
		int bottom = top + heights.get(index);
		// Scrolls up to the row's top, or down just far enough to show its bottom, and otherwise
		// keeps the scroll.
		return clamp(top < scroll ? top : bottom > scroll + viewport ? bottom - viewport : scroll, viewport);
	}

	static int textHeight(Font font, Component text, int width) {
		// Always at least one line high, even when the text wraps to no lines.
		return Math.max(font.lineHeight, font.split(text, Math.max(1, width)).size() * font.lineHeight);
	}

	static void text(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int width, int color,
			boolean centered) {
		for (FormattedCharSequence line : font.split(text, Math.max(1, width))) {
			// When centered, each line is offset by half of the unused width.
			g.text(font, line, x + (centered ? (width - font.width(line)) / 2 : 0), y,
					DrmTextColor.legacy(color), false);
			y += font.lineHeight;
		}
	}

	void text(GuiGraphicsExtractor g, Font font, int index, int x, int y, int color) {
		for (FormattedCharSequence line : lines.get(index)) {
			g.text(font, line, x, y, DrmTextColor.legacy(color), false);
			y += font.lineHeight;
		}
	}
}
