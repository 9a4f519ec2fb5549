/*
 * Mixin on the NPC basic editor screen that adds a sixth map icon tab and runs an embedded
 * MapIconEditorScreen panel inside it. While tab index 5 is shown, it draws the panel and passes
 * mouse, scroll, key and character input to it, with screen coordinates divided by the render
 * scale. Saving is chained: the base save marks whether the panel has changes, and the panel saves
 * only after the basic data reply for this entity arrives. Leaving the editor is held back until
 * that chain ends or a ten-second deadline passes. The unsaved-changes check also counts the
 * panel's own changes.
 */
package net.lorvifen.mapicon.mixin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import net.lorvifen.mapicon.client.MapIconEditorScreen;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 기본 NPC 편집 화면에 여섯 번째 맵아이콘 탭을 추가하고, 그 탭의 입력과 저장을 임베드된 패널로 넘긴다.
 */
@Mixin(targets = "net.lorvifen.gameeditor.client.NpcBasicEditorScreen", remap = false)
public abstract class NpcBasicMapIconMixin {
    @Shadow @Final private int entityId;
    @Shadow private JsonObject data;
    @Shadow private int tab;
    @Shadow private int activeHelpStep;
    @Shadow private String savedSnapshot;
    @Shadow private String status;
    @Shadow private boolean editorCustomizationLocked() { throw new AssertionError(); }
    @Shadow private boolean modalOpen() { throw new AssertionError(); }
    @Shadow private int editorWidth() { throw new AssertionError(); }
    @Shadow private int editorHeight() { throw new AssertionError(); }
    @Shadow private double renderScale() { throw new AssertionError(); }
    /**
     * Mutable lets the final static array be replaced, so a resize here changes the tab list for
     * every instance of the screen, not just this one.
     */
    @Shadow @Final @Mutable private static String[] TABS;

    /**
     * Created lazily the first time tab 5 builds widgets and kept for the screen's lifetime; while
     * it is null, every hook except the tab-list hook does nothing.
     */
    @Unique private MapIconEditorScreen mapicon$panel;
    /**
     * Set only when the panel claimed a press, so release and drag events go to the panel only for
     * presses that began there.
     */
    @Unique private boolean mapicon$drag;
    /**
     * True between a base save with panel changes and the matching basic-data reply; the leave
     * hook also clears it once the deadline passes.
     */
    @Unique private boolean mapicon$saveAfterBasic;
    @Unique private long mapicon$saveDeadline;

    /**
     * TABS는 static 배열이다. 유효한 엔티티가 없으면 다섯 탭으로 되돌리고, 있으면 여섯 번째
     * 맵아이콘 탭을 한 번만 붙인 뒤 이름을 갱신한다.
     */
    @Inject(method = {"method_25426()V", "m_7856_()V", "init()V"}, at = @At("HEAD"), remap = false, require = 1)
    private void mapicon$category(CallbackInfo ci) {
        // Because TABS is shared, a screen without a valid entity must trim a sixth tab that an
        // earlier screen left behind.
        if (entityId < 0) {
            if (TABS.length > 5) TABS = Arrays.copyOf(TABS, 5);
            return;
        }
        // Growing only from exactly five keeps repeated init calls from adding more than one extra
        // tab, while the label is resolved again on each call.
        if (TABS.length == 5) TABS = Arrays.copyOf(TABS, 6);
        TABS[5] = Component.translatable("mapicon.npc_icon").getString();
    }

    /** 맵아이콘 탭에서는 기본 모델 위젯 대신 패널을 만들어 붙인다. */
    @Inject(method = "addModelWidgets", at = @At("HEAD"), cancellable = true, require = 1)
    private void mapicon$widgets(CallbackInfo ci) {
        if (tab != 5) return;
        if (mapicon$panel == null) mapicon$panel = new MapIconEditorScreen(entityId, (Screen) (Object) this, true);
        // Attach gets the current editor size and scale every time widgets are rebuilt, not just
        // at creation.
        mapicon$panel.attach(editorWidth(), editorHeight(), renderScale());
        ci.cancel();
    }

    /** 맵아이콘 탭이 활성화되어 있으면 기본 속성 라벨을 그리지 않는다. */
    @Inject(method = "drawLabels", at = @At("HEAD"), cancellable = true, require = 1)
    private void mapicon$labels(GuiGraphicsExtractor g, int mx, int my, float pt, CallbackInfo ci) {
        if (mapicon$active()) ci.cancel();
    }

    /** 기본 버튼을 그린 뒤 맵아이콘 패널을 그린다. */
    @Inject(method = "drawStyledButtons", at = @At("RETURN"), require = 1)
    private void mapicon$render(GuiGraphicsExtractor g, int mx, int my, CallbackInfo ci) {
        if (mapicon$active()) mapicon$panel.renderEmbedded(g, mx, my);
    }

    @Unique private boolean mapicon$active() {
        // All four conditions must hold, so a locked editor or missing data hides the panel even
        // while tab 5 is selected.
        return tab == 5 && data != null && !editorCustomizationLocked() && mapicon$panel != null;
    }

    /**
     * Input also yields to the base screen's own modal and to any running help step.
     */
    @Unique private boolean mapicon$input() { return mapicon$active() && !modalOpen() && activeHelpStep < 0; }

    /** 패널 모달이 열려 있거나 설계 좌표 (224, 94) 이후 영역을 누르면 클릭을 패널이 선점한다. */
    @Inject(method = "handleMouseClicked", at = @At("HEAD"), cancellable = true, require = 1)
    private void mapicon$click(double sx, double sy, int button, CallbackInfoReturnable<Boolean> ci) {
        if (!mapicon$input()) return;
        // Converts to design coordinates; at scale 2, a click at (500, 200) becomes (250, 100),
        // which lies past both limits and goes to the panel, while (400, 200) becomes (200, 100)
        // and stays with the base screen.
        double mx = sx / renderScale(), my = sy / renderScale();
        if (!mapicon$panel.hasModal() && (mx < 224 || my < 94)) return;
        mapicon$drag = true;
        mapicon$panel.mouseClicked(mx, my, button);
        // Setting a return value cancels the base handler, so the click is not also handled
        // underneath.
        ci.setReturnValue(true);
    }

    @Inject(method = {"method_25406", "m_6348_", "mouseReleased"}, at = @At("HEAD"), cancellable = true, require = 1, remap = false)
    private void mapicon$release(double sx, double sy, int button, CallbackInfoReturnable<Boolean> ci) {
        if (!mapicon$input() || !mapicon$drag) return;
        mapicon$drag = false;
        // The flag is cleared before forwarding, so one release ends the capture whatever the
        // panel does with it.
        mapicon$panel.mouseReleased(sx / renderScale(), sy / renderScale(), button);
        ci.setReturnValue(true);
    }

    @Inject(method = {"method_25403", "m_7979_", "mouseDragged"}, at = @At("HEAD"), cancellable = true, require = 1, remap = false)
    private void mapicon$drag(double sx, double sy, int button, double dx, double dy, CallbackInfoReturnable<Boolean> ci) {
        if (!mapicon$input() || !mapicon$drag) return;
        double s = renderScale();
        // Drag deltas are scaled as well, keeping movement in the same design units as the
        // position.
        mapicon$panel.mouseDragged(sx / s, sy / s, button, dx / s, dy / s);
        ci.setReturnValue(true);
    }

    /**
     * Older three-argument scroll signature; require 0 lets either variant be missing without
     * failing the mixin.
     */
    @Inject(method = {"mouseScrolled(DDD)Z", "m_6050_(DDD)Z"}, at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void mapicon$scrollOld(double sx, double sy, double delta, CallbackInfoReturnable<Boolean> ci) {
        mapicon$scroll(sx, sy, delta, ci);
    }

    @Inject(method = {"method_25401(DDDD)Z", "mouseScrolled(DDDD)Z"}, at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void mapicon$scrollNew(double sx, double sy, double hDelta, double vDelta, CallbackInfoReturnable<Boolean> ci) {
        // Only the vertical delta of the newer four-argument signature is passed on.
        mapicon$scroll(sx, sy, vDelta, ci);
    }

    @Unique private void mapicon$scroll(double sx, double sy, double delta, CallbackInfoReturnable<Boolean> ci) {
        if (!mapicon$input()) return;
        // Scrolls the panel does not use fall through to the base screen.
        if (mapicon$panel.mouseScrolled(sx / renderScale(), sy / renderScale(), delta)) ci.setReturnValue(true);
    }

    /** 패널 모달이 없을 때 Esc와 Ctrl+S는 기존 화면이 처리하도록 넘기고, 모달이 열려 있으면 모든 키를 막는다. */
    @Inject(method = {"method_25404", "m_7933_", "keyPressed"}, at = @At("HEAD"), cancellable = true, require = 1, remap = false)
    private void mapicon$key(int key, int scan, int mods, CallbackInfoReturnable<Boolean> ci) {
        if (!mapicon$input()) return;
        if (!mapicon$panel.hasModal() && (key == GLFW.GLFW_KEY_ESCAPE || (key == GLFW.GLFW_KEY_S && (mods & GLFW.GLFW_MOD_CONTROL) != 0))) return;
        // With no modal open, keys the panel ignores still reach the base screen.
        if (mapicon$panel.keyPressed(key, scan, mods) || mapicon$panel.hasModal()) ci.setReturnValue(true);
    }

    /** 패널이 처리한 문자 입력은 기본 NPC 설정 필드로 넘기지 않는다. */
    @Inject(method = {"method_25400", "m_5534_", "charTyped"}, at = @At("HEAD"), cancellable = true, require = 1, remap = false)
    private void mapicon$char(char c, int mods, CallbackInfoReturnable<Boolean> ci) {
        if (!mapicon$input()) return;
        // Unhandled characters continue to the base handler.
        if (mapicon$panel.charTyped(c, mods)) ci.setReturnValue(true);
    }

    @Inject(method = "save", at = @At("HEAD"), cancellable = true, require = 1)
    private void mapicon$save(CallbackInfo ci) {
        if (mapicon$panel == null) return;
        // Cancelling here stops the whole base save, so the basic data is not sent either while
        // the panel reports it cannot save.
        if (!mapicon$panel.canSaveEmbedded()) { ci.cancel(); return; }
        mapicon$saveAfterBasic = mapicon$panel.hasEmbeddedChanges();
        // The deadline is ten seconds from this save attempt and is checked only when leaving the
        // editor.
        mapicon$saveDeadline = System.currentTimeMillis() + 10000L;
    }

    @Inject(method = "receiveNpcBasicData", at = @At("RETURN"), require = 1)
    private void mapicon$afterBasicSave(int id, String json, CallbackInfo ci) {
        // The id check stops replies for other entities from starting the panel save; the flag is
        // cleared first so a repeated reply does not save twice.
        if (id == entityId && mapicon$saveAfterBasic && mapicon$panel != null) {
            mapicon$saveAfterBasic = false;
            mapicon$panel.saveEmbedded();
        }
    }

    /**
     * 저장이 진행 중이면 편집기 나가기를 취소한다. 기본 저장 응답을 기다리다 기한이 지나면
     * 대기를 풀고 시간 초과 상태를 남긴다.
     */
    @Inject(method = "requestLeaveEditor", at = @At("HEAD"), cancellable = true, require = 1)
    private void mapicon$waitForSave(CallbackInfo ci) {
        if (mapicon$panel == null) return;
        // For example, after a save at time t, leaving at t plus 12000 ms drops the wait and shows
        // the timeout status; leaving goes on unless the panel's own save is still pending.
        if (mapicon$saveAfterBasic && System.currentTimeMillis() >= mapicon$saveDeadline) {
            mapicon$saveAfterBasic = false;
            status = Component.translatable("mapicon.error.timeout").getString();
        }
        // The panel's own NPC save also blocks leaving, even after the basic reply has been
        // handled.
        if (mapicon$saveAfterBasic || mapicon$panel.isNpcSavePending()) {
            status = Component.translatable("mapicon.working").getString();
            ci.cancel();
        }
    }

    /** 기본 snapshot 비교에 맵아이콘 패널의 변경 여부를 더한다. */
    @Inject(method = "hasUnsavedChanges", at = @At("RETURN"), cancellable = true, require = 1)
    private void mapicon$dirty(CallbackInfoReturnable<Boolean> ci) {
        if (mapicon$panel == null) return;
        boolean basic = ci.getReturnValue();
        if (data != null && savedSnapshot != null && !savedSnapshot.isBlank()) {
            // When a usable snapshot exists, the base result is replaced by a structural Gson
            // comparison of the parsed snapshot with the current data; if parsing throws, the base
            // result is kept.
            try { basic = !data.equals(JsonParser.parseString(savedSnapshot)); } catch (RuntimeException ignored) {}
        }
        ci.setReturnValue(basic || mapicon$panel.hasEmbeddedChanges());
    }
}
