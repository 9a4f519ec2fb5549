package net.lorvifen.mapicon.client;

public final class MapIconEditorLayout {
    public static final int DEFAULT_CATEGORY_WIDTH = 184;
    public static final int DEFAULT_INSPECTOR_WIDTH = 392;

    public record Sections(int categoryRight, int workLeft, int workRight, int inspectorLeft,
                           int inspectorWidth, int bottom) {
        public int workWidth() { return workRight - workLeft; }
        public int inspectorDivider() { return inspectorLeft - 20; }
    }

    public static Sections sections(int width, int height, int contentLeft) {
        return sections(width, height, contentLeft, DEFAULT_INSPECTOR_WIDTH);
    }

    public static Sections sections(int width, int height, int contentLeft,
                                    int requestedInspectorWidth) {
        // The work area keeps at least 272 pixels unless the 320 inspector minimum forces it
        // smaller. Example: width 1000, contentLeft 206 gives an inspector of at most 452 (after the
        // 38 gap and the 32 margin), so the default 392 stays and inspectorLeft is 576.
        int minimumWork = 272;
        int maximumInspector = width - contentLeft - minimumWork - 38 - 32;
        int inspectorWidth = clamp(requestedInspectorWidth, 320, maximumInspector);
        int inspectorLeft = width - 32 - inspectorWidth;
        // workRight leaves a 38-pixel gap before the inspector. The width given back, width -
        // inspectorLeft - 32, equals the clamped inspectorWidth.
        return new Sections(DEFAULT_CATEGORY_WIDTH, contentLeft, inspectorLeft - 38,
                inspectorLeft, width - inspectorLeft - 32, height - 52);
    }

    public record ResizeBar(int x, int y, int width, int height) {
        public int centerX() { return x + width / 2; }
        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * Interactive dividers can move independently; the work panel absorbs the
     * entire change.
     */
    public static Sections resizableSections(int width, int height, int requestedCategoryWidth,
                                             int requestedInspectorWidth) {
        // Category width stays within 152 to 320 and leaves at least 652 for the rest. Example:
        // width 900 caps it at 248.
        int categoryWidth = clamp(requestedCategoryWidth, 152, Math.min(320, width - 652));
        int contentLeft = categoryWidth + 22;
        // Reserves 272 for work plus the 38-pixel gap. The work panel takes up any change in
        // either width.
        int inspectorWidth = clamp(requestedInspectorWidth, 320,
                width - contentLeft - 272 - 38);
        int inspectorLeft = width - 32 - inspectorWidth;
        return new Sections(categoryWidth, contentLeft, inspectorLeft - 38,
                inspectorLeft, inspectorWidth, height - 52);
    }

    public static ResizeBar resizeBar(int dividerX, int height) {
        // A 9-pixel hit strip centred on the divider, from dividerX-4 to dividerX+4, running from
        // y 68 to height-28.
        return new ResizeBar(dividerX - 4, 68, 9, height - 96);
    }

    private static int clamp(int value, int minimum, int maximum) {
        // When maximum is below minimum, minimum wins.
        return Math.max(minimum, Math.min(Math.max(minimum, maximum), value));
    }

    /** Geometry of the confirmation panel; the panel is widened to fit both buttons. */
    public record Confirmation(int x, int y, int width, int height,
                               int discardWidth, int cancelWidth) {
        public int textX() { return x + 18; }
        public int titleY() { return y + 16; }
        public int messageY() { return y + 44; }
        public int helpY() { return y + 62; }
        public int cancelX() { return x + width - 18 - cancelWidth; }
        public int discardX() { return cancelX() - 8 - discardWidth; }
        public int footerY() { return y + height - 34; }
    }

    public static Confirmation confirmation(int screenWidth, int screenHeight,
                                            int discardTextWidth, int cancelTextWidth) {
        int discardWidth = Math.max(92, discardTextWidth + 20);
        int cancelWidth = Math.max(88, cancelTextWidth + 20);
        // The panel is screenWidth/3 bounded to 320..420, then widened to fit both buttons plus 44
        // (18 margin each side and an 8 gap). Example: screen 900 with button widths 92 and 88
        // gives 320.
        int panelWidth = Math.max(Math.min(420, Math.max(320, screenWidth / 3)),
                discardWidth + cancelWidth + 44);
        return new Confirmation((screenWidth - panelWidth) / 2,
                (screenHeight - 128) / 2, panelWidth, 128, discardWidth, cancelWidth);
    }

    /**
     * Shrinks the complete editor when the screen is smaller than 960x540,
     * preferring a scale aligned to the GUI scale's pixel grid. At or above
     * that size the scale stays 1.0.
     */
    public static double renderScale(int width, int height, double guiScale) {
        // Width and height are floored at 1 so a zero size cannot give a zero or negative fit.
        double fit = Math.min(Math.max(1, width) / 960.0, Math.max(1, height) / 540.0);
        if (fit >= 1.0) return 1.0;
        // The epsilon keeps exact products such as 0.5 x 2 from flooring one pixel short. Example:
        // 800x450 at GUI scale 2 gives fit 0.833, 1 virtual pixel and scale 0.5.
        double virtualPixels = Math.floor(fit * Math.max(1.0, guiScale) + 1.0e-6);
        double naturalScale = virtualPixels / Math.max(1.0, guiScale);
        if (naturalScale >= 0.35) return Math.min(1.0, naturalScale);
        // Reached when the grid-aligned scale would be under 0.35. Example: fit 0.833 at GUI scale
        // 1 gives 0 virtual pixels, so the step 0.75 is used.
        return Math.max(0.35, fit >= 0.875 ? 0.875 : fit >= 0.75 ? 0.75
                : fit >= 0.625 ? 0.625 : fit >= 0.5 ? 0.5 : 0.35);
    }

    private MapIconEditorLayout() {}
}
