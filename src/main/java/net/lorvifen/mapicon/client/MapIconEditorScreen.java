/*
 * Hosts the map icon profile editor, either as a full screen or embedded in another screen with
 * only the NPC panel. A profile draft comes from the `MapIconClient` request helper on first init.
 * Widget callbacks edit it in place, and saves send it back with the revision the server last
 * reported. Every state change funnels through rebuild(), which recreates all widgets from fields
 * such as tab, selected and modal, so widgets hold no state of their own beyond the current frame.
 * The inspector column scrolls by moving its widgets, and the whole screen renders at a separate
 * scale, so mouse input is divided by that scale first.
 */
package net.lorvifen.mapicon.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import net.lorvifen.gameeditor.api.client.ApplyTargetRegistry;
import net.lorvifen.gameeditor.api.client.EditorFlyoutUi;
import net.lorvifen.gameeditor.api.client.EditorHoverTextController;
import net.lorvifen.gameeditor.client.DrmUiSkinRenderer;
import net.lorvifen.gameeditor.client.EditorNavigationButtons;
import net.lorvifen.gameeditor.client.compat.DrmInput;
import net.lorvifen.gameeditor.client.compat.DrmScreen;
import net.lorvifen.gameeditor.client.compat.DrmTextColor;
import net.lorvifen.gameeditor.client.compat.EditBox;
import net.lorvifen.mapicon.model.AcknowledgedNpcDraft;
import net.lorvifen.mapicon.model.BuiltinIconStyles;
import net.lorvifen.mapicon.model.IconStyle;
import net.lorvifen.mapicon.model.MapIconResolver;
import net.lorvifen.mapicon.model.MapIconSettings;
import net.lorvifen.mapicon.model.NikoichuIconLibrary;
import net.lorvifen.mapicon.model.NpcIconOverride;
import net.lorvifen.mapicon.model.SourceRef;
import net.lorvifen.mapicon.platform.PlatformClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class MapIconEditorScreen extends DrmScreen {
    /**
     * Operation target sent with every load and save; a negative value leaves the NPC tab inactive
     * and keeps NPC fields out of save requests.
     */
    private final int target;
    /**
     * Stays null until the first successful load reply, so widget building, rendering, validation
     * and picking all check it first.
     */
    private MapIconSettings draft;
    /**
     * While set, a plain save opens the save-as modal instead of writing, because the draft has no
     * file yet.
     */
    private boolean newProfile;
    private NpcIconOverride npc = new NpcIconOverride();
    /**
     * Holds the NPC override the server last confirmed; hasEmbeddedChanges() compares the live
     * override against it.
     */
    private final AcknowledgedNpcDraft acknowledgedNpc = new AcknowledgedNpcDraft();
    /**
     * Set only by saves made in NPC-only mode and cleared by the reply, letting a host screen wait
     * for that save.
     */
    private boolean npcSavePending;
    /**
     * JSON of the NPC override as loaded or as last returned by a save reply, sent back as baseNpc
     * so the server can compare against it.
     */
    private String baseNpc = "";
    private String uuid = "";
    /**
     * Profile file used for load and save; a successful load or save reply overwrites it with the
     * server's path.
     */
    private String path = "default.json";
    private String activePath = "";
    private String status = "";
    private String ruleSearch = "";
    private String pickerSearch = "";
    private String saveName = "";
    /**
     * Last baseRevision reported by the server, echoed in each profile save.
     */
    private long revision;
    private List<SourceRef> bindings = List.of();
    /**
     * 0 shows type defaults, 1 shows rules, 2 shows the NPC override; NPC-only mode starts and
     * stays on 2.
     */
    private int tab;
    private final boolean npcOnly;
    /**
     * Raw index into draft.rules, not a position in the filtered list, or -1 when no rule is
     * selected.
     */
    private int selected = -1;
    /**
     * Pixel offset of the work list, clamped against workRows().total each frame in renderList().
     */
    private int scroll;
    private int pickerScroll;
    private double scale = 1;
    private boolean busy;
    private boolean dirty;
    private boolean dragging;
    /**
     * Pointer offset inside a scrollbar thumb, shared by the picker list drag and the work list
     * drag because only one of them runs at a time.
     */
    private int grab;
    private IconStyle pickerStyle;
    /**
     * Countdown, in ticks, before the profile picker opens on its own after a load that asked for
     * it.
     */
    private int openPickerTicks;
    private boolean draggingRules;
    private boolean draggingBindings;
    private int categoryWidth = MapIconEditorLayout.DEFAULT_CATEGORY_WIDTH;
    private int inspectorWidth = MapIconEditorLayout.DEFAULT_INSPECTOR_WIDTH;
    /**
     * 0 when no divider is being dragged, 1 for the category divider, 2 for the inspector divider.
     */
    private int resizingPanel;
    private int resizeGrab;
    /**
     * Last text typed into each field, keyed like errors, so an invalid entry survives a rebuild
     * instead of snapping back to the model value.
     */
    private final Map<String, String> rawFields = new HashMap<>();
    /**
     * Empty when no modal is open; otherwise "save", "confirm", "color", "profiles", "sources",
     * "icons" or "images", and it picks both the overlay drawing and the widget set.
     */
    private String modal = "";
    private List<String> pickerEntries = List.of();
    private String picked = "";
    /**
     * Start index of the external image page, moved in steps of 20 and compared against
     * imageTotal.
     */
    private int imageOffset;
    private int imageTotal;
    private EditBox search;
    /**
     * Maps a field key to a message key; insertion order makes valid() report the oldest remaining
     * error.
     */
    private final Map<String, String> errors = new LinkedHashMap<>();
    /**
     * Snapshot of the editor's renderables taken before modal widgets replace the children, so the
     * editor still draws beneath an open modal.
     */
    private List<Renderable> editorWidgets = List.of();
    private final EditorHoverTextController hover = new EditorHoverTextController();
    private final List<Label> labels = new ArrayList<>();
    private record Label(String key, int x, int y, int width) {}
    private record Help(Button button, Supplier<String> text) {}
    private final List<Help> helpRegions = new ArrayList<>();
    /**
     * Identity map from each inspector widget to its Y before scrolling; moveInspector() shifts
     * every widget from this stored Y, not from its current one.
     */
    private final Map<AbstractWidget, Integer> inspectorWidgets = new IdentityHashMap<>();
    private int inspectorScroll;
    private int inspectorTotal;
    private int inspectorGrab;
    private int imageQueryTicks;
    /**
     * Top of the work list, pushed down by defaultWidgets() and ruleWidgets() to sit below their
     * search box and buttons.
     */
    private int workListTop = 146;
    private boolean draggingInspector;
    private int inspectorTop() { return 100; }
    /**
     * Leaves 164 pixels for the chrome, for example 376 tall on a 540-high screen, and never less
     * than 40.
     */
    private int inspectorHeight() { return Math.max(40, height - 164); }
    private boolean inspectorContains(double x, double y) { return x >= sections().inspectorLeft() && x < width - 16 && y >= inspectorTop() && y < inspectorTop() + inspectorHeight(); }
    private int captionHeight(String key, int width) {
        return FullLabelRows.textHeight(font, Component.translatable(key), width);
    }
    private void label(String key, int x, int y, int width) { labels.add(new Label(key, x, y, Math.max(1, width))); }
    /**
     * Collects every widget right of the inspector edge and below its top, then measures the
     * lowest widget or caption plus 4 pixels. The result becomes inspectorTotal, and the scroll is
     * clamped so the content cannot move past its end after a rebuild.
     */
    private void layoutInspector() {
        inspectorWidgets.clear(); int bottom = inspectorTop();
        for (var child : children()) if (child instanceof AbstractWidget w && (w.getX() >= sections().inspectorLeft() && w.getY() >= inspectorTop())) { inspectorWidgets.put(w, w.getY()); bottom = Math.max(bottom, w.getY() + w.getHeight() + 4); }
        // Captions are text rather than widgets, so they stretch the content height on their own;
        // a long wrapped caption at the bottom would otherwise be cut off.
        for (Label l : labels) if (l.x >= sections().inspectorLeft()) bottom = Math.max(bottom, l.y + captionHeight(l.key, l.width) + 4);
        inspectorTotal = bottom - inspectorTop();
        inspectorScroll = Math.max(0, Math.min(Math.max(0, inspectorTotal - inspectorHeight()), inspectorScroll));
        moveInspector();
    }
    /**
     * Hover regions are built from widget positions, so they must be rebuilt after every scroll or
     * they would point at the old places.
     */
    private void moveInspector() { for (var e : inspectorWidgets.entrySet()) e.getKey().setY(e.getValue() - inspectorScroll); refreshHelp(); }
    /**
     * Clips an inspector button's hover region to the visible inspector band. For example, a
     * button at y 90 with height 20 against a top of 100 gets a region from 100 with height 10,
     * and a button fully outside gets none.
     */
    private void refreshHelp() { hover.clearRegions(); for (Help h : helpRegions) { var w = h.button; int y = w.getY(), visibleHeight = w.getHeight(); if (inspectorWidgets.containsKey(w)) { int bottom = Math.min(y + visibleHeight, inspectorTop() + inspectorHeight()); y = Math.max(y, inspectorTop()); visibleHeight = Math.max(0, bottom - y); } if (visibleHeight > 0) hover.addRegion(w.getX(), y, w.getWidth(), visibleHeight, h.text); } }
    private void help(Button w, Supplier<String> text) { helpRegions.add(new Help(w, text)); }
    /**
     * Widgets outside the inspector accept clicks anywhere, while scrolled inspector widgets
     * accept them only inside the visible band, so hidden parts cannot be clicked.
     */
    private boolean widgetAt(AbstractWidget w, double x, double y) { return !inspectorWidgets.containsKey(w) || inspectorContains(x, y); }
    /**
     * Inspector captions are clipped and shifted by the scroll like the widgets, while captions in
     * other columns draw unclipped at fixed positions.
     */
    private void drawLabels(GuiGraphicsExtractor g) {
        scissor(g, sections().inspectorLeft(), inspectorTop(), width - 20, inspectorTop() + inspectorHeight());
        for (Label l : labels) if (l.x >= sections().inspectorLeft()) FullLabelRows.text(g, font, Component.translatable(l.key), l.x, l.y - inspectorScroll, l.width, 0xDDDDDD, false);
        g.nextStratum(); g.disableScissor();
        for (Label l : labels) if (l.x < sections().inspectorLeft()) FullLabelRows.text(g, font, Component.translatable(l.key), l.x, l.y, l.width, 0xDDDDDD, false);
    }
    // Inspector widgets are clipped; outside the inspector area they get an off-screen mouse so they show no hover.
    private void drawEditorWidgets(GuiGraphicsExtractor g, int mx, int my, float pt) {
        for (Renderable w : editorWidgets) {
            boolean clip = w instanceof AbstractWidget aw && inspectorWidgets.containsKey(aw);
            if (clip) scissor(g, sections().inspectorLeft(), inspectorTop(), width - 20, inspectorTop() + inspectorHeight());
            w.extractRenderState(g, clip && !inspectorContains(mx, my) ? -1000 : mx, clip && !inspectorContains(mx, my) ? -1000 : my, pt);
            if (clip) { g.nextStratum(); g.disableScissor(); }
        }
        // The scrollbar is drawn after the widgets so the widgets cannot cover it.
        var bar = inspectorBar();
        if (bar.visible()) DrmUiSkinRenderer.drawClientScrollbar(g, bar.x(), bar.y(), bar.width(), bar.height(), bar.thumbY(), bar.thumbHeight(), true, draggingInspector);
    }
    /**
     * Thumb length is height squared over content height, at least 16 and at most the track. With
     * a track of 376 and content of 752, the thumb is 188, the maximum scroll is 376, and a scroll
     * of 188 puts the thumb 94 below the top.
     */
    private EditorFlyoutUi.Scrollbar inspectorBar() {
        int h = inspectorHeight(), thumb = Math.min(h, Math.max(16, h * h / Math.max(1, inspectorTotal))), max = Math.max(0, inspectorTotal - h);
        return new EditorFlyoutUi.Scrollbar(width - 20, inspectorTop(), 4, h, inspectorTop() + (h - thumb) * inspectorScroll / Math.max(1, max), thumb, max > 0);
    }
    /**
     * Converts the pointer, less the grab offset, into a scroll by scaling the free track onto the
     * maximum scroll. For example, with a free track of 188 and a maximum of 376, each pixel of
     * movement scrolls 2.
     */
    private void dragInspector(double y) {
        var bar = inspectorBar(); int max = Math.max(0, inspectorTotal - inspectorHeight());
        inspectorScroll = Math.max(0, Math.min(max, (int)Math.round((y - bar.y() - inspectorGrab) * max / Math.max(1, bar.height() - bar.thumbHeight()))));
        moveInspector();
    }
    public MapIconEditorScreen(int target){this(target,null,false);}
    /**
     * The source mode is read once by the first successful load and then cleared; see load().
     */
    public static MapIconEditorScreen fromSource(int target,String source){var screen=new MapIconEditorScreen(target);screen.initialSourceMode=source;return screen;}
    private String initialSourceMode="";
    /**
     * NPC-only screens start on tab 2 and keep the NPC title.
     */
    public MapIconEditorScreen(int target,Screen returnScreen,boolean npcOnly){super(Component.translatable(npcOnly?"mapicon.npc_icon":"mapicon.editor"));this.target=target;this.returnScreen=returnScreen;this.npcOnly=npcOnly;if(npcOnly)tab=2;}
    private final Screen returnScreen;
    /**
     * Embedded screens use a fixed body left edge given by the host, while full screens use the
     * category width dragged by the user.
     */
    private MapIconEditorLayout.Sections sections() { return embedded ? MapIconEditorLayout.sections(width,height,embeddedBodyLeft,inspectorWidth) : MapIconEditorLayout.resizableSections(width,height,categoryWidth,inspectorWidth); }
    private int listX() { return sections().workLeft(); }
    private int listWidth() { return sections().workWidth(); }
    private int listTop() { return workListTop; }
    /**
     * Leaves 224 pixels under the list for the preview and status text.
     */
    private int listBottom() { return height - 224; }
    /**
     * Type rows show the type label; rule rows show the rule name, or kind and path with "*" for
     * an empty path when the rule has no name.
     */
    private String rowText(int i) { return tab == 0 ? typeLabel(kinds().get(i)) : draft.rules.get(ruleIndices().get(i)).name.isEmpty() ? draft.rules.get(ruleIndices().get(i)).sourceKind + ": " + (draft.rules.get(ruleIndices().get(i)).sourcePath.isEmpty() ? "*" : draft.rules.get(ruleIndices().get(i)).sourcePath) : draft.rules.get(ruleIndices().get(i)).name; }
    private int listSize() { return tab == 0 ? kinds().size() : ruleIndices().size(); }
    /**
     * Builds a fresh row layout on every call, wrapping labels to the list width minus 40 for the
     * thumbnail and scrollbar. Callers such as rowAt() and maxListScroll() therefore always match
     * the current filter.
     */
    private FullLabelRows workRows() {
        return new FullLabelRows(font,
                IntStream.range(0, listSize()).mapToObj(this::rowText).toList(),
                listWidth() - 40, 24);
    }
    private int rowHeight(int i) { return workRows().heights.get(i); }
    /**
     * Zero when all rows fit between listTop() and listBottom().
     */
    private int maxListScroll() { return Math.max(0, workRows().total - (listBottom() - listTop())); }
    /**
     * Turns a screen Y into a content offset by adding the scroll; callers treat a negative result
     * as no row.
     */
    private int rowAt(double y) { return workRows().at(y - listTop() + scroll); }
    /**
     * Entry points for a host screen. A reset is ignored while a request or an NPC save is still
     * pending, so a late reply cannot overwrite freshly reloaded state.
     */
    private int embeddedBodyLeft=244; public void attachArea(int w,int h,double s,int left){embeddedBodyLeft=left;attach(w,h,s);} public boolean isEmbeddedBusy(){return busy||npcSavePending;} public void resetEmbedded(){if(!isEmbeddedBusy()){errors.clear();modal="";load("state",path);}} public boolean embeddedScroll(double x,double y,double h,double v){return mouseScrolled(x,y,h,v);}
    /**
     * Marks the screen embedded before calling init(), which then skips its own scaling. Pending
     * changes count as either an NPC override different from the acknowledged one or any
     * outstanding field error.
     */
    public void attach(int logicalWidth,int logicalHeight,double ownerScale){embedded=true;embeddedScale=ownerScale;init(Minecraft.getInstance(),logicalWidth,logicalHeight);} public boolean hasEmbeddedChanges(){return acknowledgedNpc.changed(npc)||!errors.isEmpty();} public boolean isNpcSavePending(){return npcSavePending;} public boolean hasModal(){return !modal.isEmpty();}
    /**
     * saveEmbedded() reports success without a request when nothing changed, and failure when it
     * is busy or invalid. renderEmbedded() calls tick() itself, at most once per 50 ms of wall
     * time, so the delayed picker and image queries still run when embedded.
     */
    public boolean canSaveEmbedded(){return !hasEmbeddedChanges()||(!busy&&draft!=null&&valid());} public boolean saveEmbedded(){if(!hasEmbeddedChanges())return true;if(!busy&&draft!=null&&valid()){save(path,false);return true;}return false;} public void renderEmbedded(GuiGraphicsExtractor g,int mx,int my){ if(System.currentTimeMillis()-embeddedTick>=50){embeddedTick=System.currentTimeMillis();tick();} drawContentDividers(g,mx,my); text(g,"mapicon.npc_icon",sections().inspectorLeft(),76); drawLabels(g); renderPreview(g); renderBindingScrollbar(g); g.textWithWordWrap(font, Component.literal(busy?tr("mapicon.working"):status), sections().workLeft(), height-76, sections().workWidth(), DrmTextColor.legacy(0xFFE9CD82)); drawEditorWidgets(g,hasModal()?-1000:mx,hasModal()?-1000:my,0); renderOverlay(g,mx,my,0); hover.render(g,font,mx,my,width,height,hasModal()||resizingPanel!=0); g.nextStratum(); } private long embeddedTick;
    private static String tr(String key) { return Component.translatable(key).getString(); }
    /**
     * Converts raw window coordinates into the screen's scaled layout coordinates.
     */
    private double mouse(double value) { return value / scale; }
    private boolean embedded;
    /**
     * A full screen lays out at least 960 by 540 logical pixels and scales the drawing to fit the
     * GUI-scaled window. Both modes load the current state only when no draft exists and no
     * request is pending, so a resize keeps unsaved edits.
     */
    @Override protected void init() {resizingPanel=0; if(embedded){scale=1;rebuild();if(draft==null&&!busy)load("state",path);return;} int sw=minecraft.getWindow().getGuiScaledWidth(),sh=minecraft.getWindow().getGuiScaledHeight(); scale=MapIconEditorLayout.renderScale(sw,sh,minecraft.getWindow().getGuiScale()); width=Math.max(960,(int)Math.round(sw/scale)); height=Math.max(540,(int)Math.round(sh/scale)); rebuild(); if(draft==null&&!busy)load("state",path); }
    private double embeddedScale=1;
    // Image queries and the profile picker run a few ticks late so typing and loading can settle first.
    @Override public void tick() { if(imageQueryTicks>0&&--imageQueryTicks==0&&modal.equals("images"))loadImages(); if(openPickerTicks>0&&--openPickerTicks==0&&draft!=null&&!busy)pick("profiles"); }
    /**
     * Order matters here. Editor widgets are built and measured first, then snapshotted for
     * drawing. With a modal open the children are then replaced by the modal's own widgets, so
     * input reaches only the modal while the editor stays drawn from the snapshot.
     */
    private void rebuild() { clearWidgets(); labels.clear(); helpRegions.clear(); hover.clearRegions(); draggingRules=false; dragging=false; buildEditorWidgets(); layoutInspector(); editorWidgets=children().stream().filter(Renderable.class::isInstance).map(Renderable.class::cast).toList(); if(!modal.isEmpty()){clearWidgets(); modalWidgets();} }
    /**
     * An embedded screen shows only the NPC inspector, and only once a draft has loaded.
     */
    private void buildEditorWidgets(){
        if(embedded){if(draft!=null)npcWidgets(); return;}
        // Back and forward navigation are gated on valid(), so the user cannot leave with field
        // errors or a failing draft.
        EditorNavigationButtons.addChecked(this,(x,y,w,l,a)->toolbar(x,y,x==MapIconTopbarLayout.BACK_X?DrmUiSkinRenderer.ToolbarIcon.BACK:DrmUiSkinRenderer.ToolbarIcon.FORWARD,l,a),this::valid,MapIconTopbarLayout.BACK_X,MapIconTopbarLayout.Y);
        toolbar(MapIconTopbarLayout.EDITORS_X,MapIconTopbarLayout.Y,DrmUiSkinRenderer.ToolbarIcon.EDITORS,tr("mapicon.editors"),b->{if(valid())PlatformClient.openEditors();});
        // Replaces the draft with empty settings and marks it as new, so the next plain save asks
        // for a file name.
        toolbar(MapIconTopbarLayout.CREATE_NEW_X,MapIconTopbarLayout.Y,DrmUiSkinRenderer.ToolbarIcon.CREATE_NEW,tr("mapicon.new"),b->{draft=new MapIconSettings();newProfile=true;npc=new NpcIconOverride();selected=-1;errors.clear();dirty=true;rebuild();});
        toolbar(MapIconTopbarLayout.LOAD_X,MapIconTopbarLayout.Y,DrmUiSkinRenderer.ToolbarIcon.LOAD,tr("mapicon.load"),b->{if(valid())pick("profiles");});
        toolbar(MapIconTopbarLayout.SAVE_X,MapIconTopbarLayout.Y,DrmUiSkinRenderer.ToolbarIcon.SAVE,tr(npcOnly?"mapicon.save":"mapicon.save_apply"),b->save(path,false));
        toolbar(MapIconTopbarLayout.SAVE_AS_X,MapIconTopbarLayout.Y,DrmUiSkinRenderer.ToolbarIcon.SAVE_AS,tr("mapicon.save_as_apply"),b->{if(valid()){modal="save";saveName="";status="";rebuild();}});
        toolbar(MapIconTopbarLayout.RESET_X,MapIconTopbarLayout.Y,DrmUiSkinRenderer.ToolbarIcon.RESET,tr("mapicon.reset"),b->{errors.clear();load("state",path);});
        // In NPC-only mode only the back, forward, save and reset toolbar buttons stay usable.
        if(npcOnly)for(var w:children())if(w instanceof SkinButton b&&b.icon!=null&&b.icon!=DrmUiSkinRenderer.ToolbarIcon.BACK&&b.icon!=DrmUiSkinRenderer.ToolbarIcon.FORWARD&&b.icon!=DrmUiSkinRenderer.ToolbarIcon.SAVE&&b.icon!=DrmUiSkinRenderer.ToolbarIcon.RESET)b.active=false;
        if(draft==null)return;
        if(npcOnly){ navigationRow(100,"mapicon.npc",2); npcWidgets(); return; }
        // Navigation rows stack by their real heights, which grow with wrapped labels; the NPC row
        // is active only for a non-negative target.
        int navY=100; navY+=navigationRow(navY,"mapicon.defaults",0).getHeight()+4; navY+=navigationRow(navY,"mapicon.rules",1).getHeight()+4; navigationRow(navY,"mapicon.npc",2).active=target>=0;
        if(tab==1)ruleWidgets();else if(tab==2)npcWidgets();else defaultWidgets();
    }
    /**
     * Puts "npc" first, then adds each registered server JSON kind in canonical form; the set
     * drops duplicates. Filtering matches the search text against both the label and the raw kind,
     * ignoring case.
     */
    private List<String> kinds() { Set<String> kinds=new LinkedHashSet<>(); kinds.add("npc"); for(var target:ApplyTargetRegistry.all())if(target.hasServerJson())kinds.add(BuiltinIconStyles.canonical(target.serverJsonKind())); return kinds.stream().filter(k->(typeLabel(k)+" "+k).toLowerCase(Locale.ROOT).contains(typeSearch.toLowerCase(Locale.ROOT))).toList(); }
    /**
     * Prefers the button label of the registered target with the same canonical kind, and falls
     * back to the built-in style label.
     */
    private static String typeLabel(String kind) { return ApplyTargetRegistry.all().stream().filter(t->BuiltinIconStyles.canonical(t.serverJsonKind()).equals(BuiltinIconStyles.canonical(kind))).findFirst().map(t->tr(t.buttonLabel())).orElseGet(()->tr(BuiltinIconStyles.label(kind))); }
    /**
     * Viewing a type inserts a copy of its built-in style into draft.typeIcons on first access, so
     * the map grows as types are opened. "npc" always maps to the default icon.
     */
    private IconStyle typeStyle(String kind) { if(kind.equals("npc"))return draft.defaultIcon; return draft.typeIcons.computeIfAbsent(kind,k->BuiltinIconStyles.resolve(List.of(new SourceRef(k,"")),draft.defaultIcon).copy()); }
    private String typeSearch=""; private String selectedKind="npc";
    /**
     * Adding a type rule copies the type's current style into a new rule, caps the list at 128
     * rules, and switches to the rules tab with the new rule selected. The restore button resets
     * the type style to its built-in values and drops any color error, since the restored color is
     * valid.
     */
    private void defaultWidgets(){ MapIconEditorLayout.Sections l=sections(); int x=l.inspectorLeft(); var search=field(listX(),100,listWidth(),"mapicon.search",typeSearch,v->{typeSearch=v;scroll=0;}); workListTop=search.getY()+search.getHeight()+14; int y=114; Button global=toggle(x,y,l.inspectorWidth(),"mapicon.global",()->draft.enabled,v->draft.enabled=v); y+=global.getHeight()+6; Button defaults=toggle(x,y,l.inspectorWidth(),"mapicon.type_defaults",()->draft.typeDefaults,v->draft.typeDefaults=v); y+=defaults.getHeight()+16; y=styleWidgets(typeStyle(selectedKind),x,y); Button rule=button(x,y+10,l.inspectorWidth(),tr("mapicon.add_type_rule"),b->{if(valid()&&draft.rules.size()<128){var r=new MapIconSettings.Rule();r.sourceKind=selectedKind;r.name=typeLabel(selectedKind);r.icon=typeStyle(selectedKind).copy();draft.rules.add(r);selected=draft.rules.size()-1;tab=1;scroll=0;dirty=true;rebuild();}});rule.active=!selectedKind.equals("npc"); help(rule,"mapicon.help.add_type_rule"); int cw=Math.max(48,font.width(tr("mapicon.reset_type"))+20); Button restore=button(width-16-cw,16,cw,tr("mapicon.reset_type"),b->{BuiltinIconStyles.apply(typeStyle(selectedKind),selectedKind);errors.remove("mapicon.color");dirty=true;rebuild();});help(restore,"mapicon.help.restore"); }
    /**
     * Navigation rows span the category column less 44 pixels and show the selected state when
     * their index matches the current tab.
     */
    private Button navigationRow(int y,String key,int index){var b=new SkinButton(30,y,sections().categoryRight()-44,20,tr(key),null,x->changeTab(index));b.navigation=true;b.selectedState=tab==index;return addRenderableWidget(b);}
    private void help(Button b,String key){help(b,()->tr(key));}
    /**
     * Closes any open choice menu owned by this screen before the screen goes away.
     */
    @Override public void removed(){EditorChoiceMenu.close(this);super.removed();}
    /**
     * Non-icon buttons grow taller to fit their label wrapped to the width minus 16, plus 10
     * pixels. Drawing has three styles: toolbar icon, dropdown-like choice with a trailing arrow,
     * and a plain control or navigation row.
     */
    private class SkinButton extends Button { private final DrmUiSkinRenderer.ToolbarIcon icon; private boolean selectedState; private boolean navigation; private boolean choice; SkinButton(int x,int y,int w,int h,String text,DrmUiSkinRenderer.ToolbarIcon icon,OnPress action){super(x,y,w,icon!=null?h:Math.max(h,FullLabelRows.textHeight(font,Component.literal(text),w-16)+10),Component.literal(text),EditorChoiceMenu.action(action),DEFAULT_NARRATION);this.icon=icon;} @Override public ScreenRectangle getRectangle(){return new ScreenRectangle(getX(),getY(),getWidth(),getHeight());} public void extractContents(GuiGraphicsExtractor g,int mx,int my,float pt){if(icon!=null){DrmUiSkinRenderer.drawClientToolbarButton(g,font,getX(),getY(),getWidth(),getHeight(),icon,getMessage().getString(),active,isHovered(),false);return;}if(choice){if(isHoveredOrFocused())g.fill(getX(),getY(),getX()+width,getY()+height,0x334F6C79);g.fill(getX(),getY()+height-1,getX()+width,getY()+height,0xFF617080);FullLabelRows.text(g,font,getMessage(),getX()+4,getY()+(height-FullLabelRows.textHeight(font,getMessage(),width-20))/2,width-20,0xFFE5EAF1,false);g.text(font,"▾",getX()+width-10,getY()+(height-font.lineHeight)/2,DrmTextColor.legacy(0xFFE5EAF1),false);return;}if(navigation)MapIconEditorSkin.row(g,getX(),getY(),width,height,selectedState,isHoveredOrFocused());else MapIconEditorSkin.control(g,getX(),getY(),width,height,active,isHoveredOrFocused());FullLabelRows.text(g,font,getMessage(),getX()+6,getY()+(height-FullLabelRows.textHeight(font,getMessage(),width-12))/2,width-12,active?(selectedState?0xFFE5F3EB:0xFFE5EAF1):0xFF84909C,true);} }
    /**
     * The toolbar label doubles as the hover help text.
     */
    private Button toolbar(int x,int y,DrmUiSkinRenderer.ToolbarIcon icon,String label,Button.OnPress action){var b=addRenderableWidget(new SkinButton(x,y,20,20,label,icon,action));help(b,()->label);return b;}
    /**
     * Sized to the text plus 20 pixels, at least 48 and never wider than w; for example, text 60
     * wide in w 100 gives 80.
     */
    private Button button(int x,int y,int w,String text,Button.OnPress action){return addRenderableWidget(new SkinButton(x,y,Math.min(w,Math.max(48,font.width(text)+20)),20,text,null,action));}
    /**
     * Adds 28 pixels to the text width to leave room for the arrow glyph.
     */
    private Button choice(int x,int y,int w,String text,Button.OnPress action){var b=new SkinButton(x,y,Math.min(w,font.width(text)+28),20,text,null,action);b.choice=true;return addRenderableWidget(b);}
    /**
     * Width is the caption plus 40 for the switch, capped at w. Height fits the caption wrapped to
     * that width minus 36. Clicking flips the value, marks the draft dirty and rebuilds so every
     * dependent control refreshes.
     */
    private Button toggle(int x,int y,int w,String key,BooleanSupplier get,Consumer<Boolean> set){return addRenderableWidget(new SkinButton(x,y,Math.min(w,font.width(tr(key))+40),Math.max(20,captionHeight(key,Math.min(w,font.width(tr(key))+40)-36)+8),tr(key),null,b->{set.accept(!get.getAsBoolean());dirty=true;rebuild();})
    { @Override public void extractContents(GuiGraphicsExtractor g,int mx,int my,float pt){int sx=getX()+getWidth()-28,sy=getY()+(getHeight()-16)/2;boolean on=get.getAsBoolean();if(!DrmUiSkinRenderer.drawClientSwitch(g,sx,sy,28,16,on,active)){g.fill(sx,sy,sx+28,sy+16,on?0xFF487B69:0xFF354052);g.fill(sx+(on?16:2),sy+2,sx+(on?26:12),sy+14,0xFFA8E7C4);}FullLabelRows.text(g,font,getMessage(),getX(),getY()+(getHeight()-FullLabelRows.textHeight(font,getMessage(),getWidth()-36))/2,getWidth()-36,active?0xFFE5EAF1:0xFF84909C,false);}});}
    /**
     * The caption sits above the box, which starts 5 pixels below the wrapped caption. While the
     * key has an error, the box shows the raw typed text. Each edit stores the raw text, calls the
     * setter, and marks the draft dirty even if the setter rejects the value.
     */
    private EditBox field(int x,int y,int w,String key,String value,Consumer<String> set){label(key,x,y,w);var box=new MapIconTextField(font,x,y+captionHeight(key,w)+5,w,18,Component.translatable(key));box.setMaxLength(256);box.setValue(errors.containsKey(key)?rawFields.getOrDefault(key,value):value);box.setCursorPosition(0);box.setHighlightPos(0);box.setResponder(v->{rawFields.put(key,v);set.accept(v);dirty=true;});addRenderableWidget(box);return box;}
    /**
     * Any parse failure or out-of-range value records a style error and leaves the model
     * unchanged. For example, size "70" against the range 8 to 64 fails, while "32" is written and
     * clears the error.
     */
    private void numeric(int x,int y,int w,String key,int value,int minimum,int maximum,IntConsumer set){field(x,y,w,key,Integer.toString(value),v->{try{int i=Integer.parseInt(v);if(i<minimum||i>maximum)throw new IllegalArgumentException();set.accept(i);errors.remove(key);}catch(Exception ignored){errors.put(key,"mapicon.error.style");}});}
    /**
     * Returns the Y just below the last toggle so callers can stack further controls. The color
     * field takes exactly six hex digits with no leading '#'. The swatch opens the color modal
     * seeded with the current color and its hue. The three toggles pick their getter and setter by
     * key suffix.
     */
    private int styleWidgets(IconStyle s,int x,int y){ int w=sections().inspectorWidth(); EditBox texture=field(x,y,w-28,"mapicon.texture",s.texture,v->s.texture=v); compact(MapIconEditorControls.find(x+w-20,texture.getY(),Component.translatable("mapicon.choose_icon"),b->{pickerStyle=s;pickerEntries=NikoichuIconLibrary.ids();pickerSearch="";pickerScroll=0;picked="";modal="icons";rebuild();})); y=texture.getY()+texture.getHeight()+12; numeric(x,y,64,"mapicon.size",s.size,8,64,v->s.size=v); EditBox color=field(x+80,y,96,"mapicon.color",String.format("%06X",s.color),v->{try{if(!v.matches("[0-9a-fA-F]{6}"))throw new IllegalArgumentException();s.color=Integer.parseInt(v,16);errors.remove("mapicon.color");}catch(Exception ignored){errors.put("mapicon.color","mapicon.error.style");}}); compact(MapIconEditorControls.swatch(x+184,color.getY(),()->s.color,Component.translatable("mapicon.color_picker"),b->{pickerStyle=s;colorDraft=s.color;colorHue=Color.RGBtoHSB(s.color>>16&255,s.color>>8&255,s.color&255,null)[0];modal="color";rebuild();})); y+=Math.max(captionHeight("mapicon.size",64),captionHeight("mapicon.color",96))+18+18; for(String key:List.of("mapicon.minimap","mapicon.worldmap","mapicon.show_name")){BooleanSupplier read=key.endsWith("minimap")?()->s.minimap:key.endsWith("worldmap")?()->s.worldmap:()->s.showName;Consumer<Boolean> write=key.endsWith("minimap")?set->s.minimap=set:key.endsWith("worldmap")?set->s.worldmap=set:set->s.showName=set;var b=toggle(x,y,w,key,read,write);y+=b.getHeight()+6;} return y; }
    /**
     * Find buttons get no hover text from their message; other compact buttons use their message
     * as help.
     */
    private Button compact(Button b){if(!MapIconEditorControls.isFind(b))help(b,()->b.getMessage().getString());return addRenderableWidget(b);}
    /**
     * Tab changes are refused while the draft is invalid, and they reset both list and inspector
     * scroll.
     */
    private void changeTab(int next){if(valid()){tab=next;scroll=0;inspectorScroll=0;rebuild();}}
    /**
     * Reports the first field error first, then refuses while no draft is loaded or a request is
     * pending. Validation exceptions carry a translation key as their message, which becomes the
     * status.
     */
    private boolean valid() { if(!errors.isEmpty()){status=tr(errors.values().iterator().next());return false;} if(draft==null||busy)return false; try{draft.validate();npc.validate();return true;}catch(Exception e){status=tr(e.getMessage());return false;}}
    /**
     * On success, replaces the draft, keeps the selected kind if it still exists, and reads NPC
     * data and bindings only when the reply has them. It then applies the one-shot source mode:
     * "load_existing" opens the profile picker 3 ticks later, while "create_new" or "use_default"
     * swap in a fresh unsaved draft. The acknowledged NPC is updated only after rebuild() and only
     * on success.
     */
    private void load(String action,String value) { busy=true; var q=MapIconClient.operation(action,target); q.addProperty("path",value); MapIconClient.request(q,p->{busy=false; if(p.get("ok").getAsBoolean()){draft=MapIconSettings.parse(p.get("config").toString());if(!kinds().contains(selectedKind)&&!kinds().isEmpty())selectedKind=kinds().get(0);path=p.get("path").getAsString();activePath=p.has("activePath")?p.get("activePath").getAsString():"";newProfile=false;revision=p.get("baseRevision").getAsLong();if(p.has("npc")){npc=MapIconSettings.JSON.fromJson(p.get("npc"),NpcIconOverride.class);uuid=p.get("uuid").getAsString();baseNpc=MapIconSettings.JSON.toJson(npc);if(p.has("bindings"))bindings=Arrays.asList(MapIconSettings.JSON.fromJson(p.get("bindings"),SourceRef[].class));}selected=-1;dirty=false;errors.clear();status=tr(action.equals("load")?"mapicon.loaded_draft":"mapicon.loaded");if(initialSourceMode.equals("load_existing"))openPickerTicks=3;else if(initialSourceMode.equals("create_new")||initialSourceMode.equals("use_default")){draft=new MapIconSettings();newProfile=true;dirty=true;}initialSourceMode="";} else status=tr(p.get("message").getAsString());rebuild();if(p.get("ok").getAsBoolean())acknowledgedNpc.loaded(npc);});}
    private void save(String name,boolean saveAs){
        if(!valid())return;
        // A brand-new profile has no path yet, so a plain save is turned into the save-as modal.
        if(!npcOnly&&newProfile&&!saveAs){modal="save";saveName="";rebuild();return;}
        // NPC-only saves use a separate operation and send no profile fields.
        busy=true;npcSavePending=npcOnly;var q=MapIconClient.operation(npcOnly?"save_npc":"save",target);
        if(!npcOnly){
            q.addProperty("path",name);q.addProperty("saveAs",saveAs);q.addProperty("baseRevision",revision);
            q.add("config",MapIconSettings.JSON.toJsonTree(draft));
        }
        // NPC fields go out with any save whose target is non-negative, including profile saves.
        if(target>=0){q.addProperty("baseNpc",baseNpc);q.addProperty("uuid",uuid);q.add("npc",MapIconSettings.JSON.toJsonTree(npc));}
        // On success, acknowledges the NPC JSON that was sent in the request rather than any echo,
        // and takes the revision, path and base NPC from the reply only when present. On failure,
        // the modal stays open so the message shows in it.
        MapIconClient.request(q,p->{busy=false;npcSavePending=false;status=tr(p.get("message").getAsString());if(p.get("ok").getAsBoolean()){if(p.has("baseRevision"))revision=p.get("baseRevision").getAsLong();if(p.has("path"))path=p.get("path").getAsString();if(p.has("activePath"))activePath=p.get("activePath").getAsString();if(p.has("baseNpc"))baseNpc=p.get("baseNpc").getAsString();if(q.has("npc"))acknowledgedNpc.acknowledge(q.get("npc"));dirty=false;newProfile=false;modal="";}rebuild();});
    }
    /**
     * Skips rows fully outside the clipped band and highlights the hovered row only when no modal
     * is open. Thumbnails are drawn from 16-pixel copies, so the draft's own sizes stay unchanged.
     */
    private void renderList(GuiGraphicsExtractor g,int mx,int my){text(g,tab==0?"mapicon.type_list":"mapicon.rules",listX(),76); var rows=workRows();scroll=rows.clamp(scroll,listBottom()-listTop()); scissor(g,listX(),listTop(),listX()+listWidth(),listBottom()); for(int i=0;i<listSize();i++){int y=listTop()+rows.tops.get(i)-scroll;int h=rows.heights.get(i);if(y+h<=listTop()||y>=listBottom())continue;boolean selectedRow=tab==0?kinds().get(i).equals(selectedKind):ruleIndices().get(i)==selected;MapIconEditorSkin.row(g,listX(),y,listWidth()-10,h,selectedRow,modal.isEmpty()&&mx>=listX()&&mx<listX()+listWidth()-10&&my>=Math.max(y,listTop())&&my<Math.min(y+h,listBottom()));IconStyle thumb=(tab==0?typeStyle(kinds().get(i)):draft.rules.get(ruleIndices().get(i)).icon).copy();thumb.size=16;ClientIconTextures.draw(g,thumb,listX()+4,y+(h-16)/2);rows.text(g,font,i,listX()+26,y+6,selectedRow?0xFFE5F3EB:0xFFBBC7D6);} g.nextStratum();g.disableScissor(); var bar=ruleBar(listSize());if(bar.visible())DrmUiSkinRenderer.drawClientScrollbar(g,bar.x(),bar.y(),bar.width(),bar.height(),bar.thumbY(),bar.thumbHeight(),true,draggingRules);}
    /**
     * Returns indices into draft.rules for rules whose name, kind or path contains the search
     * text, ignoring case.
     */
    private List<Integer> ruleIndices(){List<Integer> list=new ArrayList<>(); for(int i=0;i<draft.rules.size();i++){var r=draft.rules.get(i); if((r.name+" "+r.sourceKind+" "+r.sourcePath).toLowerCase(Locale.ROOT).contains(ruleSearch.toLowerCase(Locale.ROOT)))list.add(i);} return list;}
    /**
     * The search box sits at the top of the work column, and the add, clone and delete buttons
     * below it set workListTop; inspector controls are built only for a valid selection.
     */
    private void ruleWidgets(){search=field(listX(),100,listWidth(),"mapicon.search",ruleSearch,v->{ruleSearch=v;scroll=0;}); int y=search.getY()+search.getHeight()+8; int x=listX(),bottom=y;
        Button add=button(x,y,100,tr("mapicon.add_rule"),b->{if(valid()&&draft.rules.size()<128){draft.rules.add(new MapIconSettings.Rule());selected=draft.rules.size()-1;dirty=true;rebuild();}}); x+=add.getWidth()+6;bottom=Math.max(bottom,y+add.getHeight());
        // Clones through a JSON round trip, so the copy shares no nested icon object with the
        // original.
        Button clone=button(x,y,100,tr("mapicon.clone"),b->{if(valid()&&selected>=0&&draft.rules.size()<128){draft.rules.add(MapIconSettings.JSON.fromJson(MapIconSettings.JSON.toJson(draft.rules.get(selected)),MapIconSettings.Rule.class));selected=draft.rules.size()-1;dirty=true;rebuild();}});clone.active=selected>=0; x+=clone.getWidth()+6;bottom=Math.max(bottom,y+clone.getHeight());
        // Delete wraps to a new line when it would overflow the list width, and it clears the
        // selection because the removed index is gone.
        if(x+80>listX()+listWidth()){x=listX();y=bottom+4;} Button delete=button(x,y,80,tr("mapicon.delete"),b->{if(valid()&&selected>=0){draft.rules.remove(selected);selected=-1;dirty=true;rebuild();}});delete.active=selected>=0;workListTop=Math.max(bottom,y+delete.getHeight())+12;if(selected<0||selected>=draft.rules.size())return;var r=draft.rules.get(selected); x=sections().inspectorLeft(); int w=sections().inspectorWidth(); var name=field(x,114,Math.min(244,w),"mapicon.rule_name",r.name,v->r.name=v); y=name.getY()+name.getHeight()+8; Button enable=toggle(x,y,w,"mapicon.rule_enabled",()->r.enabled,v->r.enabled=v); y+=enable.getHeight()+10;
        // The current kind is added back if the search filter hides it, so the dropdown can still
        // show and keep it.
        label("mapicon.source_kind",x,y,w);y+=captionHeight("mapicon.source_kind",w)+5;Button kind=choice(x,y,Math.min(240,w),typeLabel(r.sourceKind),b->{ArrayList<String>kinds=new ArrayList<>(kinds());if(!kinds.contains(r.sourceKind))kinds.add(r.sourceKind);EditorChoiceMenu.open(this,font,kinds.stream().map(k->new EditorChoiceMenu.Option(k,typeLabel(k))).toList(),r.sourceKind,width,height,scale,k->{r.sourceKind=k;dirty=true;rebuild();});});y+=kind.getHeight()+10;var path=field(x,y,w-28,"mapicon.source_path",r.sourcePath,v->r.sourcePath=v);compact(MapIconEditorControls.find(x+w-20,path.getY(),Component.translatable("mapicon.find"),b->{if(valid())pick("sources");}));y=path.getY()+path.getHeight()+10;
        // Priority accepts -100000 to 100000. The preset button overwrites the rule's icon with
        // the built-in style for its source kind.
        numeric(x,y,84,"mapicon.priority",r.priority,-100000,100000,v->r.priority=v);y+=captionHeight("mapicon.priority",84)+18+12;Button preset=button(x,y,w,tr("mapicon.type_preset"),b->{BuiltinIconStyles.apply(r.icon,r.sourceKind);dirty=true;rebuild();});y+=preset.getHeight()+14;styleWidgets(r.icon,x,y);}
    /**
     * The NPC tab shows the fully resolved icon, which may be null and is then drawn as "off". The
     * rules tab shows the selected rule, the defaults tab the selected type, and anything else the
     * default icon.
     */
    private IconStyle preview(){if(draft==null)return null;if(tab==2)return MapIconResolver.resolve(draft,bindings,npc);if(tab==1&&selected>=0&&selected<draft.rules.size())return draft.rules.get(selected).icon;return tab==0?typeStyle(selectedKind):draft.defaultIcon;}
    /**
     * An NPC without its own style gets one on first display: the style resolved with an empty
     * override, or the default icon, copied so edits stay private. Each binding button copies its
     * type's style into the override.
     */
    private void npcWidgets(){int x=sections().inspectorLeft(),w=sections().inspectorWidth();int y=114;Button enabled=toggle(x,y,w,"mapicon.icon_enabled",()->npc.visibility!=NpcIconOverride.Visibility.OFF,v->npc.visibility=v?NpcIconOverride.Visibility.ON:NpcIconOverride.Visibility.OFF);y+=enabled.getHeight()+14;if(npc.style==null)npc.style=Optional.ofNullable(MapIconResolver.resolve(draft,bindings,new NpcIconOverride())).orElse(draft.defaultIcon).copy();y=styleWidgets(npc.style,x,y);if(bindings.isEmpty())return;y+=12;label("mapicon.bindings",x,y,w);y+=captionHeight("mapicon.bindings",w)+6;for(var reference:bindings){Button b=button(x,y,w,typeLabel(reference.kind()),p->{npc.style=typeStyle(reference.kind()).copy();dirty=true;rebuild();});help(b,()->reference.kind()+" / "+reference.path());y+=b.getHeight()+4;}}
    /**
     * A source query sends the selected rule's kind. A failed reply only sets the status, and a
     * successful one replaces the picker entries and opens the matching modal.
     */
    private void pick(String kind){JsonObject q=MapIconClient.operation(kind.equals("profiles")?"list":"sources",-1);if(kind.equals("sources"))q.addProperty("kind",draft.rules.get(selected).sourceKind);busy=true;MapIconClient.request(q,p->{busy=false;if(!p.get("ok").getAsBoolean()){status=tr(p.get("message").getAsString());return;}List<String> entries=new ArrayList<>();for(JsonElement e:p.getAsJsonArray("entries"))entries.add(e.getAsString());pickerEntries=entries;pickerSearch="";pickerScroll=0;picked="";modal=kind;rebuild();});}
    /**
     * Everything is drawn in scaled space, with the mouse converted to match. While a modal is
     * open, editor widgets receive an off-screen mouse so they show no hover. The choice menu is
     * drawn inside the finally block before the pose is popped, so it stays on top even if drawing
     * throws.
     */
    public void render(GuiGraphicsExtractor g,int mx,int my,float pt){int x=(int)mouse(mx),y=(int)mouse(my);g.pose().pushMatrix();try{g.pose().scale((float)scale,(float)scale);g.fill(0,0,width,height,0xF012151B);DrmUiSkinRenderer.drawClientMainPanel(g,6,6,width-12,height-12,0xFF111820,0xFF445264);MapIconTopbarLayout.drawDivider(g,width);g.text(font,getTitle(),MapIconTopbarLayout.ACTION_X,22,DrmTextColor.legacy(0xFFE5EAF1),false);drawResizeBar(g,MapIconEditorLayout.resizeBar(sections().categoryRight(),height),1,x,y);text(g,"mapicon.categories",24,76);if(!npcOnly){int cw=sections().categoryRight()-46;g.textWithWordWrap(font,Component.literal(path),30,202,cw,DrmTextColor.legacy(0xFFBBC7D6));if(dirty){int statusLines=font.split(Component.literal(path),cw).size();text(g,"mapicon.unsaved",30,218+statusLines*font.lineHeight);}}drawContentDividers(g,x,y);text(g,tab==2?"mapicon.npc_icon":tab==1?"mapicon.rule_settings":"mapicon.icon_settings",sections().inspectorLeft(),76);if(draft!=null){drawLabels(g);if(tab==0||tab==1)renderList(g,x,y);renderPreview(g);renderBindingScrollbar(g);}g.textWithWordWrap(font,Component.literal(busy?tr("mapicon.working"):status),sections().workLeft(),height-48,Math.max(100,sections().workWidth()),DrmTextColor.legacy(0xFFE9CD82));if(!npcOnly&&!activePath.isEmpty())g.textWithWordWrap(font,Component.translatable("mapicon.active_profile",activePath),sections().inspectorLeft(),height-40,sections().inspectorWidth(),DrmTextColor.legacy(0xFFA5D6A7));drawEditorWidgets(g,modal.isEmpty()?x:-1000,modal.isEmpty()?y:-1000,pt);renderOverlay(g,x,y,pt);hover.render(g,font,x,y,width,height,!modal.isEmpty()||resizingPanel!=0);g.nextStratum();}finally{EditorChoiceMenu.render(this,g);g.pose().popMatrix();}}
    private void drawContentDividers(GuiGraphicsExtractor g,int mx,int my){var l=sections();drawResizeBar(g,MapIconEditorLayout.resizeBar(l.inspectorDivider(),height),2,mx,my);}
    /**
     * Resize bars show hover and active states only when no request is pending and no modal is
     * open.
     */
    private void drawResizeBar(GuiGraphicsExtractor g,MapIconEditorLayout.ResizeBar bar,int panel,int mx,int my){boolean enabled=!busy&&modal.isEmpty();MapIconEditorSkin.resizeBar(g,bar.x(),bar.y(),bar.width(),bar.height(),false,enabled&&bar.contains(mx,my),enabled&&resizingPanel==panel);}
    private void scissor(GuiGraphicsExtractor g,int x1,int y1,int x2,int y2){g.enableScissor(x1,y1,x2,y2);}
    /**
     * Click handling is a priority chain. The choice menu goes first, pending requests swallow
     * clicks, then come the modal status scrollbar, the divider grabs, picker rows, the inspector
     * scrollbar and the work list, in that order. Only after all of these do ordinary widgets get
     * the click, with scrolled-away inspector widgets excluded.
     */
    @Override public boolean mouseClicked(double rawX,double rawY,int button){if(EditorChoiceMenu.click(this,rawX,rawY,button))return true;if(busy)return true;double x=mouse(rawX),y=mouse(rawY);if(clickStatus(x,y,button))return true;if(button==0&&modal.isEmpty()){var l=sections();int panel=!embedded&&MapIconEditorLayout.resizeBar(l.categoryRight(),height).contains(x,y)?1:MapIconEditorLayout.resizeBar(l.inspectorDivider(),height).contains(x,y)?2:0;if(panel!=0){resizingPanel=panel;resizeGrab=(int)Math.round(x)-(panel==1?l.categoryRight():l.inspectorDivider());return true;}}if(modal.equals("profiles")||modal.equals("sources")||imagePicker()){var l=EditorFlyoutUi.jsonLoadLayout(width,height);List<String> rows=filtered();var bar=EditorFlyoutUi.loadScrollbar(l,pickerRows().total,l.listHeight(),pickerScroll);if(button==0&&bar.contains(x,y)){dragging=true;grab=bar.grabOffset(y);return true;}if(x>=l.listX()&&x<l.listX()+l.listWidth()-12&&y>=l.listY()&&y<l.listY()+l.listHeight()){int row=pickerRows().at(y-l.listY()+pickerScroll);if(row>=0)picked=rows.get(row);return true;}}if(modal.isEmpty()&&button==0&&inspectorBar().contains(x,y)){draggingInspector=true;inspectorGrab=inspectorBar().grabOffset(y);dragInspector(y);return true;} if(modal.isEmpty()&&draft!=null&&(tab==0||tab==1)&&x>=listX()&&x<listX()+listWidth()&&y>=listTop()&&y<listBottom()){List<?> indices=tab==0?kinds():ruleIndices();var bar=ruleBar(indices.size());if(button==0&&bar.contains(x,y)){draggingRules=true;grab=bar.grabOffset(y);return true;}int row=rowAt(y);if(row>=0&&row<indices.size()&&valid()){if(tab==0)selectedKind=kinds().get(row);else selected=ruleIndices().get(row);rebuild();}return true;} if(!modal.isEmpty())return super.mouseClicked(x,y,button)||!modal.isEmpty(); for(var child:children())if(child instanceof AbstractWidget w&&widgetAt(w,x,y)&&DrmInput.mouseClicked(w,x,y,button)){setFocused(w);if(button==0)setDragging(true);return true;} return false; }
    /**
     * Releasing any drag ends it and consumes the event, so the release never reaches a widget.
     */
    @Override public boolean mouseReleased(double rawX,double rawY,int button){if(EditorChoiceMenu.release(this))return true;if(button==0&&resizingPanel!=0){resizingPanel=0;return true;}if(button==0&&draggingInspector){draggingInspector=false;return true;}if(button==0&&draggingStatus){draggingStatus=false;return true;}if(button==0&&(dragging||draggingRules||draggingBindings)){dragging=false;draggingRules=false;draggingBindings=false;return true;}return super.mouseReleased(mouse(rawX),mouse(rawY),button);}
    /**
     * A divider drag aborts if a request starts or a modal opens. The category divider takes the
     * pointer X minus the grab offset. The inspector divider derives the inspector width as screen
     * width minus that X minus 52, for example 960 − 700 − 52 = 208. The widths stored are those
     * read back from the computed sections.
     */
    @Override public boolean mouseDragged(double rawX,double rawY,int button,double mouseDX,double mouseDY){if(EditorChoiceMenu.drag(this,rawY))return true;if(button==0&&draggingInspector){dragInspector(mouse(rawY));return true;}if(button==0&&draggingStatus){dragStatus(mouse(rawY));return true;}if(button==0&&resizingPanel!=0){if(busy||!modal.isEmpty()){resizingPanel=0;return true;}int next=(int)Math.round(mouse(rawX))-resizeGrab;MapIconEditorLayout.Sections layout=sections();MapIconEditorLayout.Sections adjusted=resizingPanel==1?MapIconEditorLayout.resizableSections(width,height,next,layout.inspectorWidth()):embedded?MapIconEditorLayout.sections(width,height,embeddedBodyLeft,width-next-52):MapIconEditorLayout.resizableSections(width,height,layout.categoryRight(),width-next-52);categoryWidth=adjusted.categoryRight();inspectorWidth=adjusted.inspectorWidth();rebuild();return true;}if(button==0&&draggingRules){var bar=ruleBar(tab==0?kinds().size():ruleIndices().size());int max=maxListScroll();scroll=Math.max(0,Math.min(max,(int)Math.round((mouse(rawY)-bar.y()-grab)*max/Math.max(1,bar.height()-bar.thumbHeight()))));return true;}if(button==0&&dragging){var l=EditorFlyoutUi.jsonLoadLayout(width,height);pickerScroll=EditorFlyoutUi.loadScrollFromMouse(l,pickerRows().total,l.listHeight(),mouse(rawY),grab);return true;}return super.mouseDragged(mouse(rawX),mouse(rawY),button,mouse(mouseDX),mouse(mouseDY));}
    /**
     * Both wheel signatures route to the same handler, with the choice menu getting the first
     * chance.
     */
    public boolean mouseScrolled(double rawX,double rawY,double amount){if(EditorChoiceMenu.wheel(this,amount))return true;return scrollAt(mouse(rawX),mouse(rawY),amount);}
    public boolean mouseScrolled(double rawX,double rawY,double horizontal,double amount){if(EditorChoiceMenu.wheel(this,amount))return true;return scrollAt(mouse(rawX),mouse(rawY),amount);}
    /**
     * Each wheel unit scrolls 24 pixels, and a positive amount scrolls toward the top. Priority
     * goes to the modal status box, then the picker list, then the inspector, then the work list.
     */
    private boolean scrollAt(double x,double y,double amount){if(modal.equals("color")||modal.equals("save")){int[]b=modalStatusBounds();if(x>=b[0]&&x<b[0]+b[2]&&y>=b[1]&&y<b[1]+b[3]){int total=FullLabelRows.textHeight(font,Component.literal(status),b[2]-10);statusScroll=Math.max(0,Math.min(Math.max(0,total-b[3]),statusScroll-(int)Math.round(amount*24)));return true;}}if(modal.equals("profiles")||modal.equals("sources")||imagePicker()){var l=EditorFlyoutUi.jsonLoadLayout(width,height);if(x>=l.listX()&&x<l.listX()+l.listWidth()&&y>=l.listY()&&y<l.listY()+l.listHeight()){pickerScroll=pickerRows().clamp(pickerScroll-(int)Math.round(amount*24),l.listHeight());return true;}}else if(modal.isEmpty()&&inspectorContains(x,y)){inspectorScroll=Math.max(0,Math.min(Math.max(0,inspectorTotal-inspectorHeight()),inspectorScroll-(int)Math.round(amount*24)));moveInspector();return true;}else if(modal.isEmpty()&&(tab==0||tab==1)&&x>=listX()&&x<listX()+listWidth()&&y>=listTop()&&y<listBottom()){scroll=Math.max(0,Math.min(maxListScroll(),scroll-(int)Math.round(amount*24)));return true;}return false;}
    /**
     * Escape closes any modal. After a key moves focus to an inspector
     * widget, the inspector scrolls just enough to show it whole.
     */
    @Override public boolean keyPressed(int key,int scan,int modifiers){if(EditorChoiceMenu.key(this,key))return true;if(busy)return true; if(key==GLFW.GLFW_KEY_ESCAPE&&!modal.isEmpty()){modal="";dragging=false;rebuild();return true;} boolean handled=super.keyPressed(key,scan,modifiers); if(modal.isEmpty()&&getFocused() instanceof AbstractWidget w&&inspectorWidgets.containsKey(w)){int top=inspectorWidgets.get(w);if(top-inspectorScroll<inspectorTop())inspectorScroll=top-inspectorTop();else if(top-inspectorScroll+w.getHeight()>inspectorTop()+inspectorHeight())inspectorScroll=top+w.getHeight()-inspectorTop()-inspectorHeight();inspectorScroll=Math.max(0,Math.min(Math.max(0,inspectorTotal-inspectorHeight()),inspectorScroll));moveInspector();}return handled;}
    /**
     * While a request is pending, typed characters are swallowed.
     */
    @Override public boolean charTyped(char character,int modifiers){if(EditorChoiceMenu.character(this))return true;return busy||super.charTyped(character,modifiers);}
    /**
     * Only the right 10-pixel strip of an overflowing status box grabs. A press on the thumb keeps
     * its offset, while a press elsewhere centers the thumb under the pointer.
     */
    private boolean clickStatus(double x,double y,int button){if(button!=0||!(modal.equals("color")||modal.equals("save")))return false;int[]b=modalStatusBounds();int total=FullLabelRows.textHeight(font,Component.literal(status),b[2]-10);if(x<b[0]+b[2]-10||x>=b[0]+b[2]||y<b[1]||y>=b[1]+b[3]||total<=b[3])return false;int thumb=Math.max(12,b[3]*b[3]/total),top=b[1]+(b[3]-thumb)*statusScroll/Math.max(1,total-b[3]);statusGrab=y>=top&&y<top+thumb?(int)y-top:thumb/2;draggingStatus=true;dragStatus(y);return true;}
    private void dragStatus(double y){int[]b=modalStatusBounds();int total=FullLabelRows.textHeight(font,Component.literal(status),b[2]-10),max=Math.max(0,total-b[3]),thumb=Math.max(12,b[3]*b[3]/Math.max(1,total));statusScroll=Math.max(0,Math.min(max,(int)Math.round((y-b[1]-statusGrab)*max/Math.max(1,b[3]-thumb))));}
    private boolean draggingStatus;private int statusGrab;
    /**
     * Embedded screens ignore close, and a pending request blocks it. Unsaved edits open the
     * confirmation modal instead of leaving.
     */
    @Override public void onClose() { if(embedded)return; if(busy)return; if(dirty){modal="confirm";rebuild();} else minecraft.gui.setScreen(returnScreen); }
    public void renderBackground(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float deltaTicks) { }
    @Override public boolean isPauseScreen(){return false;}
    /**
     * Caption width depends on the column the X falls in: inspector width, category width, or the
     * rest of the work area but at least 40.
     */
    private void text(GuiGraphicsExtractor g, String key,int x,int y){ int w=x>=sections().inspectorLeft()?sections().inspectorWidth():x==24?sections().categoryRight()-36:Math.max(40,sections().workLeft()+sections().workWidth()-x); FullLabelRows.text(g,font,Component.translatable(key),x,y,w,0xDDDDDD,false);}
    /**
     * The NPC tab places the preview higher and allows up to 224 pixels, while other tabs allow
     * 112. Both are at least 96 and no wider than the work area less 12; for example, a 300-wide
     * area gives 112.
     */
    private void renderPreview(GuiGraphicsExtractor g){MapIconEditorLayout.Sections l=sections();IconStyle style=preview();int top=tab==2?108:listBottom()+16,size=Math.min(tab==2?224:112,Math.max(96,l.workWidth()-12));text(g,"mapicon.preview",l.workLeft(),top);previewCanvas(g,style,l.workLeft()+(l.workWidth()-size)/2,top+20,size);if(style!=null&&ClientIconTextures.get(style.texture).missing())g.textWithWordWrap(font,Component.translatable("mapicon.missing"),l.workLeft(),top+size+30,l.workWidth(),DrmTextColor.legacy(0xFFE9CD82));}
    private void renderBindingScrollbar(GuiGraphicsExtractor g){}
    /**
     * Modal widgets get the real mouse position and draw inside the flyout bracket.
     */
    private void renderOverlay(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float delta){if(modal.isEmpty())return;EditorFlyoutUi.begin(graphics,width,height);try{renderModal(graphics,mouseX,mouseY);for(var w:children())if(w instanceof Renderable r)r.extractRenderState(graphics,mouseX,mouseY,delta);}finally{EditorFlyoutUi.end(graphics);}}
    /**
     * Draws an 8-pixel checkerboard and centers the icon at the canvas size less 24, capped at 64.
     * The style is copied so its size is not changed.
     */
    private void previewCanvas(GuiGraphicsExtractor g,IconStyle style,int x,int y,int size){for(int yy=0;yy<size;yy+=8)for(int xx=0;xx<size;xx+=8)g.fill(x+xx,y+yy,x+Math.min(size,xx+8),y+Math.min(size,yy+8),((xx/8+yy/8)&1)==0?0xFF202A34:0xFF29343F);g.outline(x,y,size,size,0xFF8DBBFF);if(style!=null){IconStyle copy=style.copy();copy.size=Math.min(size-24,64);ClientIconTextures.draw(g,copy,x+(size-copy.size)/2,y+(size-copy.size)/2);}else g.centeredText(font,tr("mapicon.off"),x+size/2,y+size/2-4,DrmTextColor.legacy(0xAAB2C0));}
    /**
     * The color, confirm and save modals draw their own panels and return early; every other modal
     * is a list picker. The picker clamps its scroll each frame and shows thumbnails only for
     * image pickers.
     */
    private void renderModal(GuiGraphicsExtractor g,int mx,int my){if(modal.equals("color")){EditorFlyoutUi.LoadLayout l=EditorFlyoutUi.jsonLoadLayout(width,height);EditorFlyoutUi.drawPanel(g,l.x(),l.y(),l.width(),l.height());text(g,"mapicon.color_picker",l.titleX(),l.titleY());text(g,"mapicon.color",l.x()+24,l.y()+42);IconStyle preview=pickerStyle.copy();preview.color=colorDraft;preview.size=64;previewCanvas(g,preview,l.x()+386,l.y()+100,130);drawModalStatus(g);return;}if(modal.equals("confirm")){var l=confirmation();EditorFlyoutUi.drawPanel(g,l.x(),l.y(),l.width(),l.height());g.text(font,Component.translatable("mapicon.unsaved"),l.textX(),l.titleY(),DrmTextColor.legacy(0xFFA7FF70),false);g.text(font,Component.translatable("mapicon.close_message"),l.textX(),l.messageY(),DrmTextColor.legacy(0xFFE5EAF1),false);g.text(font,Component.translatable("mapicon.close_help"),l.textX(),l.helpY(),DrmTextColor.legacy(0xFFBBC7D6),false);return;}if(modal.equals("save")){var l=EditorFlyoutUi.jsonSaveAsLayout(width,height);EditorFlyoutUi.drawPanel(g,l.x(),l.y(),l.width(),l.height());text(g,"mapicon.save_as",l.titleX(),l.titleY());text(g,"mapicon.file_name",l.nameLabelX(),l.nameLabelY());drawModalStatus(g);return;}var l=EditorFlyoutUi.jsonLoadLayout(width,height);EditorFlyoutUi.drawPanel(g,l.x(),l.y(),l.width(),l.height());text(g,imagePicker()?"mapicon.choose_icon":"mapicon.load",l.titleX(),l.titleY());List<String> rows=filtered();if(rows.isEmpty())text(g,"mapicon.empty",l.listX()+6,l.listY()+7);var layout=pickerRows();pickerScroll=layout.clamp(pickerScroll,l.listHeight());scissor(g,l.listX(),l.listY(),l.listX()+l.listWidth()-12,l.listY()+l.listHeight());for(int i=0;i<rows.size();i++){int y=l.listY()+layout.tops.get(i)-pickerScroll,h=layout.heights.get(i);if(y+h<=l.listY()||y>=l.listY()+l.listHeight())continue;String row=rows.get(i);MapIconEditorSkin.row(g,l.listX(),y,l.listWidth()-14,h,row.equals(picked),mx>=l.listX()&&mx<l.listX()+l.listWidth()-14&&my>=Math.max(y,l.listY())&&my<Math.min(y+h,l.listY()+l.listHeight()));if(imagePicker()){IconStyle preview=pickerStyle.copy();preview.texture=row;preview.size=16;ClientIconTextures.draw(g,preview,l.listX()+6,y+6);}layout.text(g,font,i,l.listX()+(imagePicker()?30:6),y+6,0xFFFFFF);}g.nextStratum();g.disableScissor();EditorFlyoutUi.drawLoadScrollbar(g,l,layout.total,l.listHeight(),pickerScroll,dragging);}
    /**
     * The hex box takes an optional '#'. Hue is updated only when saturation and brightness are
     * above zero, so typing a grey or black keeps the current hue.
     */
    private void colorWidgets(){EditorFlyoutUi.LoadLayout l=EditorFlyoutUi.jsonLoadLayout(width,height);colorHex=new MapIconTextField(font,l.x()+24,l.y()+58,96,18,Component.translatable("mapicon.color"));colorHex.setMaxLength(7);colorHex.setValue(String.format("%06X",colorDraft));colorHex.setCursorPosition(0);colorHex.setHighlightPos(0);colorHex.setResponder(value->{String clean=value.startsWith("#")?value.substring(1):value;if(clean.matches("[0-9a-fA-F]{6}")){colorDraft=Integer.parseInt(clean,16);float[]hsv=Color.RGBtoHSB(colorDraft>>16&255,colorDraft>>8&255,colorDraft&255,null);if(hsv[1]>0&&hsv[2]>0)colorHue=hsv[0];}});addRenderableWidget(colorHex);
        // Channels 0, 1 and 2 map to shifts 16, 8 and 0, that is red, green and blue. Moving a
        // slider replaces one byte; for example, 0x336699 with the red slider at 1.0 becomes
        // 0xFF6699. Each frame the slider resyncs its value from the shared color, so the square,
        // the hex box and the other sliders stay in step.
        for(int channel=0;channel<3;channel++){int shift=(2-channel)*8;addRenderableWidget(new AbstractSliderButton(l.x()+24,l.y()+222+channel*26,330,20,Component.empty(),(colorDraft>>shift&255)/255.0){protected void updateMessage(){setMessage(Component.translatable("mapicon.channel."+shift,(int)Math.round(value*255)));}protected void applyValue(){colorDraft=colorDraft&~(255<<shift)|((int)Math.round(value*255)<<shift);colorHex.setValue(String.format("%06X",colorDraft));}public void extractContents(GuiGraphicsExtractor g,int mx,int my,float pt){value=(colorDraft>>shift&255)/255.0;updateMessage();DrmUiSkinRenderer.drawClientButton(g,getX(),getY(),getWidth(),getHeight(),true,isHovered());g.fill(getX()+3,getY()+17,getX()+3+(int)(value*(getWidth()-6)),getY()+19,0xFF000000|colorDraft);g.centeredText(font,getMessage(),getX()+getWidth()/2,getY()+6,DrmTextColor.legacy(0xFFFFFF));}});}
        // X maps to saturation and Y to inverted brightness, each clamped to 0..1. For example,
        // the top-right corner gives full saturation and brightness at the current hue. The marker
        // is placed from the draft color converted back to HSB.
        addRenderableWidget(new SkinButton(l.x()+24,l.y()+96,280,112,"",null,b->{}) { private void select(double rawX,double rawY){float saturation=(float)Math.max(0,Math.min(1,(rawX-getX())/(getWidth()-1)));float brightness=1f-(float)Math.max(0,Math.min(1,(rawY-getY())/(getHeight()-1)));colorDraft=Color.HSBtoRGB(colorHue,saturation,brightness)&0xFFFFFF;colorHex.setValue(String.format("%06X",colorDraft));} public void onClick(double mx,double my){select(mx,my);} protected void onDrag(double mx,double my,double dx,double dy){select(mx,my);} @Override public void extractContents(GuiGraphicsExtractor g,int mx,int my,float pt){for(int y=0;y<getHeight();y+=2)for(int x=0;x<getWidth();x+=2)g.fill(getX()+x,getY()+y,getX()+x+2,getY()+y+2,Color.HSBtoRGB(colorHue,x/(float)(getWidth()-1),1f-y/(float)(getHeight()-1)));float[]hsv=Color.RGBtoHSB(colorDraft>>16&255,colorDraft>>8&255,colorDraft&255,null);int sx=getX()+Math.round(hsv[1]*(getWidth()-1)),sy=getY()+Math.round((1-hsv[2])*(getHeight()-1));g.outline(getX()-1,getY()-1,getWidth()+2,getHeight()+2,0xFF8DBBFF);g.outline(sx-3,sy-3,7,7,0xFF000000);g.outline(sx-2,sy-2,5,5,0xFFFFFFFF);}});
        // Hue is clamped just below 1.0 so the bottom of the strip does not wrap around; the
        // change keeps the current saturation and brightness.
        addRenderableWidget(new SkinButton(l.x()+318,l.y()+96,24,112,"",null,b->{}) { private void select(double rawY){colorHue=(float)Math.max(0,Math.min(0.99999,(rawY-getY())/(getHeight()-1)));float[]hsv=Color.RGBtoHSB(colorDraft>>16&255,colorDraft>>8&255,colorDraft&255,null);colorDraft=Color.HSBtoRGB(colorHue,hsv[1],hsv[2])&0xFFFFFF;colorHex.setValue(String.format("%06X",colorDraft));} public void onClick(double mx,double my){select(my);} protected void onDrag(double mx,double my,double dx,double dy){select(my);} @Override public void extractContents(GuiGraphicsExtractor g,int mx,int my,float pt){for(int y=0;y<getHeight();y++)g.fill(getX(),getY()+y,getX()+getWidth(),getY()+y+1,Color.HSBtoRGB(y/(float)getHeight(),1f,1f));g.outline(getX()-1,getY()-1,getWidth()+2,getHeight()+2,0xFF8DBBFF);g.outline(getX()-2,getY()+Math.round(colorHue*(getHeight()-1))-2,getWidth()+4,5,0xFFFFFFFF);}});
        // Select re-checks the hex text, because the slider and square always write valid hex
        // while typed text may not be complete.
        button(l.primaryX(),l.footerY(),l.primaryWidth(),tr("mapicon.select"),b->{if(!colorHex.getValue().matches("#?[0-9a-fA-F]{6}")){status=tr("mapicon.error.style");return;}pickerStyle.color=colorDraft;errors.remove("mapicon.color");dirty=true;modal="";rebuild();});button(l.cancelX(),l.footerY(),l.cancelWidth(),tr("mapicon.cancel"),b->{modal="";rebuild();});
    }
    /**
     * The confirm modal focuses cancel so a key press does not discard work. Save as appends
     * ".json" when missing. Image pickers switch between bundled and external sources, page
     * external results by 20, and delay queries 3 ticks after each change. Select writes a
     * texture, loads a profile, or sets the rule's source path, depending on the modal.
     */
    private void modalWidgets(){if(modal.equals("color")){colorWidgets();return;}if(modal.equals("confirm")){var l=confirmation();addRenderableWidget(new SkinButton(l.discardX(),l.footerY(),l.discardWidth(),20,tr("mapicon.close_discard"),null,b->minecraft.gui.setScreen(returnScreen)));var cancel=addRenderableWidget(new SkinButton(l.cancelX(),l.footerY(),l.cancelWidth(),20,tr("mapicon.cancel"),null,b->{modal="";rebuild();}));setFocused(cancel);return;}if(modal.equals("save")){var l=EditorFlyoutUi.jsonSaveAsLayout(width,height);search=new MapIconTextField(font,l.nameX(),l.nameY(),l.nameWidth(),l.nameHeight(),Component.translatable("mapicon.file_name"));search.setMaxLength(80);search.setValue(saveName);search.setCursorPosition(0);search.setHighlightPos(0);search.setResponder(v->saveName=v);addRenderableWidget(search);button(l.primaryX(),l.footerY(),l.primaryWidth(),tr("mapicon.save"),b->save(saveName.endsWith(".json")?saveName:saveName+".json",true));button(l.cancelX(),l.footerY(),l.cancelWidth(),tr("mapicon.cancel"),b->{modal="";rebuild();});return;}var l=EditorFlyoutUi.jsonLoadLayout(width,height);search=new MapIconTextField(font,l.searchX(),l.searchY(),l.searchWidth(),l.searchHeight(),Component.translatable("mapicon.search"));if(imagePicker()){button(l.x()+16,l.y()+34,120,tr("mapicon.bundled"),b->{modal="icons";pickerEntries=NikoichuIconLibrary.ids();pickerSearch="";pickerScroll=0;picked="";rebuild();});button(l.x()+144,l.y()+34,120,tr("mapicon.external"),b->{modal="images";pickerEntries=List.of();pickerSearch="";imageOffset=0;pickerScroll=0;picked="";imageQueryTicks=3;rebuild();});if(modal.equals("icons"))button(l.x()+272,l.y()+34,88,tr("mapicon.rpg"),b->search.setValue("/rpg_"));if(modal.equals("images")){button(l.x()+370,l.y()+34,110,tr("mapicon.previous_page"),b->{if(imageOffset==0)return;imageOffset=Math.max(0,imageOffset-20);pickerScroll=0;imageQueryTicks=3;});button(l.x()+488,l.y()+34,110,tr("mapicon.next_page"),b->{if(imageOffset+20>=imageTotal)return;imageOffset+=20;pickerScroll=0;imageQueryTicks=3;});}}search.setValue(pickerSearch);search.setResponder(v->{pickerSearch=v;pickerScroll=0;picked="";if(modal.equals("images")){imageOffset=0;imageQueryTicks=3;}});addRenderableWidget(search);button(l.primaryX(),l.footerY(),l.primaryWidth(),tr("mapicon.select"),b->{if(picked.isEmpty())return;String value=picked;if(imagePicker()){pickerStyle.texture=value;errors.remove("mapicon.color");dirty=true;modal="";rebuild();}else if(modal.equals("profiles")){modal="";load("load",value);}else{draft.rules.get(selected).sourcePath=value;dirty=true;modal="";rebuild();}});button(l.cancelX(),l.footerY(),l.cancelWidth(),tr("mapicon.cancel"),b->{modal="";rebuild();});}
    /**
     * Image entries also match against their library label, so the search finds icons by display
     * name as well as by id.
     */
    private List<String> filtered(){return pickerEntries.stream().filter(entry->((entry+" "+(imagePicker()?NikoichuIconLibrary.label(entry):""))).toLowerCase(Locale.ROOT).contains(pickerSearch.toLowerCase(Locale.ROOT))).toList();}
    private boolean imagePicker(){return modal.equals("icons")||modal.equals("images");}
    // Replies for an outdated query or page are ignored.
    private void loadImages(){String query=pickerSearch;int offset=imageOffset;var q=MapIconClient.operation("textures",-1);q.addProperty("query",query);q.addProperty("offset",offset);MapIconClient.request(q,p->{if(!modal.equals("images")||!query.equals(pickerSearch)||offset!=imageOffset)return;if(!p.get("ok").getAsBoolean()){status=tr(p.get("message").getAsString());return;}pickerEntries=Arrays.asList(MapIconSettings.JSON.fromJson(p.get("entries"),String[].class));imageTotal=p.get("total").getAsInt();picked="";});}
    /**
     * Image rows reserve extra width for the thumbnail and show library labels instead of raw ids.
     */
    private FullLabelRows pickerRows(){var l=EditorFlyoutUi.jsonLoadLayout(width,height);return new FullLabelRows(font,filtered().stream().map(value->imagePicker()?NikoichuIconLibrary.label(value):value).toList(),l.listWidth()-(imagePicker()?56:32),24);}
    /**
     * Returns x, y, width and height of the status box for the color or save-as modal; the height
     * is at least 20.
     */
    private float colorHue;private int colorDraft,statusScroll;private EditBox colorHex;private String measuredStatus="";private int[]modalStatusBounds(){if(modal.equals("color")){var l=EditorFlyoutUi.jsonLoadLayout(width,height);return new int[]{l.x()+374,l.y()+238,l.width()-398,Math.max(20,l.footerY()-l.y()-248)};}var l=EditorFlyoutUi.jsonSaveAsLayout(width,height);return new int[]{l.x()+18,l.y()+104,l.width()-36,Math.max(20,l.footerY()-l.y()-114)};}
    /**
     * A change in the status text resets its scroll, so a new message starts at the top.
     */
    private void drawModalStatus(GuiGraphicsExtractor g){if(!measuredStatus.equals(status)){measuredStatus=status;statusScroll=0;}int[]b=modalStatusBounds();int total=FullLabelRows.textHeight(font,Component.literal(status),b[2]-10);statusScroll=Math.max(0,Math.min(Math.max(0,total-b[3]),statusScroll));scissor(g,b[0],b[1],b[0]+b[2]-8,b[1]+b[3]);FullLabelRows.text(g,font,Component.literal(status),b[0],b[1]-statusScroll,b[2]-10,0xFFDC99,false);g.nextStratum();g.disableScissor();if(total>b[3]){int thumb=Math.max(12,b[3]*b[3]/total),y=b[1]+(b[3]-thumb)*statusScroll/Math.max(1,total-b[3]);DrmUiSkinRenderer.drawClientScrollbar(g,b[0]+b[2]-5,b[1],4,b[3],y,thumb,true,false);}}
    private MapIconEditorLayout.Confirmation confirmation(){return MapIconEditorLayout.confirmation(width,height,font.width(tr("mapicon.close_discard")),font.width(tr("mapicon.cancel")));}
    /**
     * Track runs between listTop() and listBottom() at least 1 tall; the thumb is at least 18 and
     * follows the same proportional rule as the inspector bar.
     */
    private EditorFlyoutUi.Scrollbar ruleBar(int count){int h=Math.max(1,listBottom()-listTop()),total=workRows().total,thumb=Math.min(h,Math.max(18,h*h/Math.max(1,total))),max=maxListScroll();return new EditorFlyoutUi.Scrollbar(listX()+listWidth()-5,listTop(),4,h,listTop()+(h-thumb)*scroll/Math.max(1,max),thumb,max>0);}
}
