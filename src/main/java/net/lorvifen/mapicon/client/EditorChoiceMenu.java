/*
 * Shows one dropdown list of choices over an editor screen, anchored to a button, and keeps it in
 * static state so that only one menu is open at a time. Button handlers wrapped by action() record
 * the screen and the pressed button, and open() builds the menu only when that same screen asks
 * for it. The owning screen forwards render, click, key, wheel, drag and release, and each of
 * these returns false when no menu is active for that screen. Choosing an option closes the menu
 * and then passes the option id to apply. Mouse positions are divided by the editor scale given
 * when the menu was opened.
 */
package net.lorvifen.mapicon.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.lorvifen.gameeditor.client.DrmUiSkinRenderer;
import net.lorvifen.gameeditor.client.compat.DrmTextColor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class EditorChoiceMenu {
	public record Option(String id, String label) {
	}

	/**
	 * The owner and its size at open time let active() detect a resize or a screen change;
	 * anchorOwner and anchor are the screen and button saved by remember().
	 */
	private static Screen owner;
	private static Screen anchorOwner;
	private static Button anchor;
	private static EditorChoiceMenu menu;
	private static double scale;
	private static int ownerWidth;
	private static int ownerHeight;
	private final Font font;
	private final List<Option> options;
	private final List<Integer> tops = new ArrayList<>();
	private final List<Integer> heights = new ArrayList<>();
	private final Consumer<String> apply;
	private final String selected;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final int contentHeight;
	private int focus;
	private int scroll;
	private boolean dragging;

	private EditorChoiceMenu(Font font, Button field, List<Option> options, String selected, int sw, int sh,
			Consumer<String> apply) {
		this.font = font;
		this.options = List.copyOf(options);
		this.selected = selected;
		this.apply = apply;
		// Fits the widest label plus 30, but never narrower than the field, and capped at 420 and
		// at screen width minus 32. For example, labels 150 wide, a field 100 wide and sw 300 give
		// min(268, 180) = 180.
		width = Math.min(Math.min(420, sw - 32), Math.max(field.getWidth(),
				options.stream().mapToInt(option -> font.width(option.label()) + 30).max().orElse(80)));
		// Row tops include 4 pixels of padding at the top. Each row is at least 24 high, otherwise
		// 10 per wrapped line plus 12, with labels wrapped to width minus 28, so a three-line
		// label gives 42.
		int top = 4;
		for (int i = 0; i < options.size(); i++) {
			tops.add(top);
			int h = Math.max(24, lines(font, options.get(i).label(), width - 28).size() * 10 + 12);
			heights.add(h);
			top += h;
			// Focus starts on the selected option, or on row 0 when no id matches.
			if (options.get(i).id().equals(selected)) {
				focus = i;
			}
		}
		contentHeight = top + 4;
		// Clamps the field's x into [16, sw - width - 16]; when the screen is too narrow for that
		// range, the outer max gives 16.
		x = Math.max(16, Math.min(sw - width - 16, field.getX()));
		int below = field.getY() + field.getHeight() + 2;
		// The larger of the space below the field and the space above it.
		int room = Math.max(sh - 16 - below, field.getY() - 18);
		// Example: sh 240 and a field at y 200 with height 20 give below 222 and room max(2, 182)
		// = 182. With contentHeight 100 the height is 100, and since 222 + 100 > 224 the menu
		// opens above the field at y max(16, 98) = 98.
		height = Math.min(contentHeight, Math.max(32, Math.min(280, room)));
		y = below + height <= sh - 16 ? below : Math.max(16, field.getY() - height - 2);
		reveal();
	}

	public static void remember(Screen screen, Button field) {
		anchorOwner = screen;
		anchor = field;
	}

	/**
	 * Wraps a press handler so that the current screen and the pressed button are recorded before
	 * the handler runs, which lets an open() call inside the handler find its anchor.
	 */
	public static Button.OnPress action(Button.OnPress press) {
		return field -> {
			remember(Minecraft.getInstance().gui.screen(), field);
			press.onPress(field);
		};
	}

	public static boolean open(Screen screen, Font font, List<Option> options, String selected, int sw,
			int sh, double editorScale, Consumer<String> apply) {
		// Opens only for the screen whose button was last remembered, and only with at least one
		// option; otherwise it returns false and leaves the state unchanged.
		if (anchorOwner == screen && anchor != null && !options.isEmpty()) {
			owner = screen;
			ownerWidth = screen.width;
			ownerHeight = screen.height;
			scale = editorScale;
			menu = new EditorChoiceMenu(font, anchor, options, selected, sw, sh, apply);
			return true;
		}
		return false;
	}

	public static void openAt(Screen screen, Font font, int x, int y, int width, List<Option> options,
			String selected, int sw, int sh, double editorScale, Consumer<String> apply) {
		// Makes an invisible button, 20 high, at the given bounds to act as the anchor, but only
		// when this screen has no remembered anchor; an existing anchor takes precedence.
		if (anchorOwner != screen || anchor == null) {
			remember(screen, Button.builder(Component.empty(), button -> {
			}).bounds(x, y, width, 20).build());
		}
		open(screen, font, options, selected, sw, sh, editorScale, apply);
	}

	public static boolean active(Screen screen) {
		// A resized owner, or an owner that is no longer the displayed screen, closes the menu
		// before the check below.
		if (owner != null && (owner.width != ownerWidth || owner.height != ownerHeight
				|| Minecraft.getInstance().gui.screen() != owner)) {
			close(owner);
		}
		return owner == screen && menu != null;
	}

	/**
	 * Clears the open menu and the remembered anchor separately, each only if it belongs to the
	 * given screen.
	 */
	public static void close(Screen screen) {
		if (owner == screen) {
			owner = null;
			menu = null;
		}
		if (anchorOwner == screen) {
			anchorOwner = null;
			anchor = null;
		}
	}

	public static void render(Screen screen, GuiGraphicsExtractor g) {
		if (!active(screen)) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		// Turns the raw window cursor position into GUI-scaled units and then divides by the
		// editor scale, so it matches the units of x and y.
		int mx = (int) (mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth()
				/ mc.getWindow().getScreenWidth() / scale);
		int my = (int) (mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight()
				/ mc.getWindow().getScreenHeight() / scale);
		menu.draw(g, mx, my);
	}

	private void draw(GuiGraphicsExtractor g, int mx, int my) {
		// The pose push and the stratum changes put the panel, rows and scrollbar above earlier
		// drawing, and the outer finally pops the matrix even if drawing throws.
		g.nextStratum();
		g.pose().pushMatrix();
		g.nextStratum();
		try {
			panel(g, x, y, width, height);
			g.nextStratum();
			g.enableScissor(x + 4, y + 4, x + width - 4, y + height - 4);
			try {
				for (int i = 0; i < options.size(); i++) {
					int top = y + tops.get(i) - scroll;
					int h = heights.get(i);
					// When the list can scroll, 8 pixels are kept free on the right for the
					// scrollbar.
					int rowWidth = width - 8 - (maxScroll() > 0 ? 8 : 0);
					// Skips rows that lie entirely outside the clipped interior.
					if (top + h <= y + 4 || top >= y + height - 4) {
						continue;
					}
					boolean over = mx >= x + 4 && mx < x + 4 + rowWidth && my >= top && my < top + h;
					row(g, x + 4, top, rowWidth, h - 2, options.get(i).id().equals(selected), over || focus == i);
					// Centers the wrapped label lines vertically in the row, at 10 pixels per
					// line.
					int lineY = top + (h - lines(font, options.get(i).label(), rowWidth - 14).size() * 10) / 2;
					for (String line : lines(font, options.get(i).label(), rowWidth - 14)) {
						g.text(font, line, x + 10, lineY, DrmTextColor.legacy(0xFFE5EAF1), false);
						lineY += 10;
					}
				}
			} finally {
				g.nextStratum();
				g.disableScissor();
			}
			if (maxScroll() > 0) {
				int track = height - 8;
				// The thumb length is proportional to track²/(content - 8) and is at least 16.
				// Example: height 108 gives track 100, and contentHeight 208 then gives 10000 /
				// 200 = 50.
				int thumb = Math.max(16, track * track / Math.max(1, contentHeight - 8));
				// Continuing the example, maxScroll is 100, so scroll 50 places the thumb 50 * 50
				// / 100 = 25 pixels below the track top.
				int ty = y + 4 + scroll * (track - thumb) / Math.max(1, maxScroll());
				g.fill(x + width - 10, y + 4, x + width - 4, y + height - 4, 0xFF1B2630);
				g.fill(x + width - 9, ty, x + width - 5, ty + thumb, 0xFF8BA7B8);
			}
		} finally {
			g.nextStratum();
			g.pose().popMatrix();
		}
	}

	public static boolean click(Screen screen, double px, double py, int button) {
		if (!active(screen)) {
			return false;
		}
		EditorChoiceMenu current = menu;
		double mx = px / scale;
		double my = py / scale;
		// A non-left click, or a click outside the panel, closes the menu but is still consumed.
		if (button != 0 || mx < current.x || mx >= current.x + current.width || my < current.y
				|| my >= current.y + current.height) {
			close(screen);
			return true;
		}
		// A click in the rightmost 12 pixels starts a scrollbar drag and jumps the thumb to the
		// pointer at once.
		if (current.maxScroll() > 0 && mx >= current.x + current.width - 12) {
			current.dragging = true;
			drag(screen, py);
			return true;
		}
		// Clicks in the 4-pixel top or bottom padding are consumed without choosing a row.
		if (my < current.y + 4 || my >= current.y + current.height - 4) {
			return true;
		}
		for (int i = 0; i < current.options.size(); i++) {
			int top = current.y + current.tops.get(i) - current.scroll;
			if (my >= top && my < top + current.heights.get(i)) {
				choose(screen, i);
				break;
			}
		}
		return true;
	}

	public static boolean key(Screen screen, int code) {
		if (!active(screen)) {
			return false;
		}
		if (code == GLFW.GLFW_KEY_ESCAPE) {
			close(screen);
		} else if (code == GLFW.GLFW_KEY_DOWN) {
			// The arrow keys clamp focus to the list bounds and do not wrap around.
			menu.focus = Math.min(menu.options.size() - 1, menu.focus + 1);
		} else if (code == GLFW.GLFW_KEY_UP) {
			menu.focus = Math.max(0, menu.focus - 1);
		} else if (code == GLFW.GLFW_KEY_ENTER || code == GLFW.GLFW_KEY_KP_ENTER) {
			choose(screen, menu.focus);
		}
		// Escape and Enter close the menu, so reveal runs only while it is still open; all keys
		// are consumed while a menu is active.
		if (active(screen)) {
			menu.reveal();
		}
		return true;
	}

	private static void choose(Screen screen, int i) {
		EditorChoiceMenu current = menu;
		if (i < 0 || i >= current.options.size()) {
			return;
		}
		String id = current.options.get(i).id();
		// The id is read and the menu is closed before apply runs, so a menu that apply opens is
		// not cleared afterwards.
		close(screen);
		current.apply.accept(id);
	}

	public static boolean character(Screen screen) {
		// Returns true while a menu is active, so the screen can skip typed characters.
		return active(screen);
	}

	public static boolean wheel(Screen screen, double amount) {
		if (!active(screen)) {
			return false;
		}
		// Each unit of wheel amount moves 24 pixels, a positive amount scrolls toward the top, and
		// the result is clamped to [0, maxScroll].
		menu.scroll = Math.max(0,
				Math.min(menu.maxScroll(), menu.scroll - (int) Math.round(amount * 24)));
		return true;
	}

	public static boolean drag(Screen screen, double py) {
		if (!active(screen)) {
			return false;
		}
		if (menu.dragging) {
			int track = menu.height - 8;
			int thumb = Math.max(16, track * track / (menu.contentHeight - 8));
			// Maps the pointer so the center of the thumb follows it, scaling the thumb offset
			// within track - thumb to the range 0..maxScroll.
			menu.scroll = Math.max(0, Math.min(menu.maxScroll(), (int) Math.round((py / scale - menu.y - 4 - thumb / 2.0)
					* menu.maxScroll() / Math.max(1, track - thumb))));
		}
		return true;
	}

	public static boolean release(Screen screen) {
		if (!active(screen)) {
			return false;
		}
		menu.dragging = false;
		return true;
	}

	private int maxScroll() {
		return Math.max(0, contentHeight - height);
	}

	/**
	 * Scrolls by the least amount needed to bring the focused row into the visible area, which is
	 * height - 8 tall; the 4-pixel top padding is subtracted from the row top.
	 */
	private void reveal() {
		int top = tops.get(focus) - 4;
		int bottom = top + heights.get(focus);
		if (top < scroll) {
			scroll = top;
		} else if (bottom > scroll + height - 8) {
			scroll = bottom - height + 8;
		}
		scroll = Math.max(0, Math.min(maxScroll(), scroll));
	}

	/**
	 * Greedy wrapping: it shortens the prefix one code point at a time until it fits the width,
	 * then moves the break back to the last space unless the rest of the text already fits, and
	 * strips leading spaces from what remains. A null or empty label gives one empty line.
	 */
	private static List<String> lines(Font font, String label, int width) {
		List<String> result = new ArrayList<>();
		String rest = label == null ? "" : label;
		while (!rest.isEmpty()) {
			int end = rest.length();
			while (end > 1 && font.width(rest.substring(0, end)) > Math.max(1, width)) {
				end = rest.offsetByCodePoints(end, -1);
			}
			if (end == 0) {
				// Makes sure each line takes at least one code point, so the outer loop always
				// makes progress.
				end = rest.offsetByCodePoints(0, 1);
			}
			// The split > 0 test means a space at index 0 never becomes a break point.
			int split = rest.lastIndexOf(' ', end - 1);
			if (end < rest.length() && split > 0) {
				end = split;
			}
			result.add(rest.substring(0, end));
			rest = rest.substring(end).stripLeading();
		}
		if (result.isEmpty()) {
			result.add("");
		}
		return result;
	}

	private static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		DrmUiSkinRenderer.drawClientFlyoutPanel(g, x, y, w, h, 0xFF171B22, 0xFF617080);
	}

	private static void row(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean selected,
			boolean hovered) {
		// Uses a flat fill and outline when the skin renderer returns false.
		if (!DrmUiSkinRenderer.drawClientListCard(g, x, y, w, h, selected, hovered)) {
			g.fill(x, y, x + w, y + h, selected ? 0xFF2B4E85 : 0xFF20303B);
			g.outline(x, y, w, h, hovered ? 0xFF9DC5FF : 0xFF40515F);
		}
	}

	private EditorChoiceMenu() {
		throw new AssertionError();
	}
}
