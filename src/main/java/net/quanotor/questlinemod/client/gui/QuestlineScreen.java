/*
 * Draws a pannable canvas of questline elements for the current tab and turns mouse input into
 * either play actions or in-place edits of the shared config data. method_25426 rebuilds every
 * widget from QuestlineConfig: it re-validates tab, pan and selection, then lays out a wrapping
 * toolbar at the top (only when the player may edit) and tab buttons wrapping upward from the
 * bottom, and records topBarH and bottomBarY, which bound the clickable canvas. A press picks a
 * resize handle, a hit element or empty space and starts one drag mode; drags change pan or the
 * selected element's data; release saves only when an element changed.
 */
package net.quanotor.questlinemod.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.quanotor.questlinemod.client.ClientOpState;
import net.quanotor.questlinemod.client.network.ClientQuestNetworking;
import net.quanotor.questlinemod.client.quest.ClientQuestProgress;
import net.quanotor.questlinemod.client.texture.ExternalTextureManager;
import net.quanotor.questlinemod.config.ExportManager;
import net.quanotor.questlinemod.config.ModLanguageManager;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.quest.QuestState;

/**
 * The questline canvas: tabs, panning, quest nodes (play mode) and the element editor (edit mode).
 * State (tab, pan, selection) lives in fields, since sub-screens return to this same instance and
 * every config sync calls rebuildEditorWidgets.
 */
@Environment(EnvType.CLIENT)
public class QuestlineScreen extends class_437 {

    /**
     * Values of dragMode: no drag, panning the canvas, moving the selected element, or resizing it
     * by dragHandle.
     */
    private static final int DRAG_NONE = 0, DRAG_PAN = 1, DRAG_MOVE = 2, DRAG_RESIZE = 3;
    private static final int BTN_H = 16;
    /**
     * Two presses on the same element data within this many milliseconds count as a double click
     * in edit mode.
     */
    private static final long DOUBLE_CLICK_MS = 400;

    /**
     * Null until validateState picks a tab; compared with tab names ignoring case.
     */
    private String currentTab = null;
    /**
     * Canvas offset in screen pixels, added when drawing and subtracted from the mouse for hit
     * tests; clampPan keeps each within plus or minus the config's maxPanX and maxPanY.
     */
    private int panX = 0, panY = 0;
    /**
     * Wrapper of the selected element; validateState re-resolves it after each rebuild, so it may
     * be replaced by a new wrapper around freshly synced data.
     */
    private QuestlineElement selected = null;
    /**
     * Cached from ClientOpState on each rebuild; isEditing also needs the config's editMode flag.
     */
    private boolean canEdit = false;
    /**
     * Set once the sync request has gone out, so later rebuilds of this same instance do not ask
     * again.
     */
    private boolean syncRequested = false;
    /**
     * Drawn above the tab bar when not blank; set by the export button and never cleared here.
     */
    private String statusMessage = "";

    // Drag state
    private int dragMode = DRAG_NONE;
    /**
     * Which edges a resize moves; only read while dragMode is DRAG_RESIZE.
     */
    private QuestlineElement.ResizeHandle dragHandle = QuestlineElement.ResizeHandle.NONE;
    /**
     * Mouse position at the press; drag offsets are measured from here rather than summed from
     * deltas, so rounding never accumulates.
     */
    private double dragStartMouseX, dragStartMouseY;
    /**
     * Geometry captured by startDrag; a pan drag fills only X and Y with the pan.
     */
    private int dragStartX, dragStartY, dragStartW, dragStartH;
    /**
     * True once a move or resize has written to the element, so release knows to save.
     */
    private boolean dragChanged = false;

    // Double-click tracking
    private QuestlineConfig.ElementData lastClicked = null;
    /**
     * Time of the last edit-mode press on lastClicked, from System.currentTimeMillis.
     */
    private long lastClickTime = 0;

    // Layout, computed in method_25426
    private int topBarH = 22;
    /**
     * Top edge of the tab bar; presses at or below it never reach the canvas.
     */
    private int bottomBarY = 0;
    /**
     * Cursor for addBtn: next button position and a signed row step, positive while the toolbar
     * wraps down and negative while tabs wrap up.
     */
    private int bx, by, rowStep;

    public QuestlineScreen() {
        super(class_2561.method_43470("Questline"));
    }

    /**
     * Picks the Spanish or English label through ModLanguageManager.
     */
    private static String tr(String es, String en) {
        return ModLanguageManager.tr(es, en);
    }

    /**
     * Needs both permission and the saved edit mode, so a player without rights stays in play mode
     * even when editMode is saved as true.
     */
    private boolean isEditing() {
        return canEdit && QuestlineConfig.getData().editMode;
    }

    /**
     * Null elements or tabs never match, and case is ignored, so "Main" and "main" are the same
     * tab.
     */
    private boolean inCurrentTab(QuestlineConfig.ElementData e) {
        return e != null && e.tab != null && e.tab.equalsIgnoreCase(currentTab);
    }

    /** Re-reads the config and op state and rebuilds the widgets, keeping tab, pan and selection. */
    public void rebuildEditorWidgets() {
        // Skipped while field_22787 is null; otherwise the full rebuild runs, which is how each
        // config sync reaches an open screen.
        if (this.field_22787 != null) this.method_25426();
    }

    /** Keeps the current tab (or falls back to the first), clamps the pan and re-resolves the selection by id. */
    private void validateState() {
        QuestlineConfig.QuestlineData d = QuestlineConfig.getData();
        String match = null;
        // The first pass keeps the current tab if the config still has it, taking the config's
        // spelling.
        for (String t : d.tabs) {
            if (t != null && t.equalsIgnoreCase(currentTab)) { match = t; break; }
        }
        if (match == null) {
            // The second pass falls back to the first non-null tab; with no tabs at all the name
            // "Principal" is used.
            for (String t : d.tabs) if (t != null) { match = t; break; }
        }
        currentTab = match != null ? match : "Principal";
        // Limits may have changed in a synced config, so the pan is clamped again.
        clampPan();

        if (selected != null) {
            QuestlineConfig.ElementData old = selected.data, found = null;
            // Matches by identity or by non-null id, and only within the current tab; a sync
            // replaces the element objects, so an id match gives new data and a new wrapper, while
            // a tab switch clears the selection.
            for (QuestlineConfig.ElementData e : d.elements) {
                if ((e == old || (old.id != null && old.id.equals(e.id))) && inCurrentTab(e)) { found = e; break; }
            }
            if (found == null) selected = null;
            else if (found != old) selected = new QuestlineElement(found);
        }
        // A move or resize with no selection would have nothing to change, so it is cancelled; a
        // pan drag survives.
        if (selected == null && (dragMode == DRAG_MOVE || dragMode == DRAG_RESIZE)) dragMode = DRAG_NONE;
    }

    private void clampPan() {
        // Negative limits count as zero and pin the pan at the origin. Example: maxPanX 200 turns
        // panX 350 into 200 and panX -500 into -200.
        int mx = Math.max(0, QuestlineConfig.getData().maxPanX);
        int my = Math.max(0, QuestlineConfig.getData().maxPanY);
        panX = Math.max(-mx, Math.min(mx, panX));
        panY = Math.max(-my, Math.min(my, panY));
    }

    private List<QuestlineElement> visibleElements() {
        List<QuestlineElement> list = new ArrayList<>();
        for (QuestlineConfig.ElementData e : QuestlineConfig.getData().elements) {
            // Reuses the selected wrapper for its data, so the reference comparison with selected
            // when drawing still holds; other elements get a fresh wrapper on each call, in config
            // order, which is also draw order.
            if (inCurrentTab(e)) list.add(e == (selected != null ? selected.data : null) ? selected : new QuestlineElement(e));
        }
        return list;
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        // Runs before the layout because the toolbar depends on the selection and the highlighted
        // tab on currentTab.
        validateState();
        // Permission is read fresh on each rebuild, so an op change or a modpack lock takes effect
        // at the next rebuild.
        canEdit = ClientOpState.canEdit(QuestlineConfig.isModpackLocked());
        QuestlineConfig.QuestlineData d = QuestlineConfig.getData();
        boolean edit = isEditing();

        // Toolbar rows at the top, wrapping downwards
        bx = 4; by = 4; rowStep = BTN_H + 3;
        if (canEdit) {
            // Toggling saves the flag and cancels any drag before rebuilding, since the toolbar
            // differs between modes.
            addBtn(d.editMode ? tr("Modo: Edición", "Mode: Edit") : tr("Modo: Juego", "Mode: Play"), d.editMode, () -> {
                QuestlineConfig.getData().editMode = !QuestlineConfig.getData().editMode;
                QuestlineConfig.saveData();
                dragMode = DRAG_NONE;
                this.method_25426();
            });
        }
        if (edit) {
            addBtn(tr("+ Misión", "+ Quest"), false, this::addQuest);
            // The callback runs when the picker returns, centring the new element on the view in
            // canvas coordinates: width 800 and panX 100 give x = 400 - 100 - 32 = 268 for the
            // 64-pixel box.
            addBtn(tr("+ Imagen", "+ Image"), false, () -> this.field_22787.method_1507(new ImageSelectionScreen(this, path -> {
                QuestlineConfig.ElementData e = new QuestlineConfig.ElementData(UUID.randomUUID().toString(), "IMAGE", currentTab,
                        this.field_22789 / 2 - panX - 32, this.field_22790 / 2 - panY - 32, 64, 64, "");
                e.texturePath = path;
                addElement(e);
            })));
            // The entity id is stored both as the element's text and in entityId.
            addBtn(tr("+ Entidad", "+ Entity"), false, () -> this.field_22787.method_1507(new EntitySelectionScreen(this, id -> {
                QuestlineConfig.ElementData e = new QuestlineConfig.ElementData(UUID.randomUUID().toString(), "ENTITY", currentTab,
                        this.field_22789 / 2 - panX - 20, this.field_22790 / 2 - panY - 30, 40, 60, id);
                e.entityId = id;
                addElement(e);
            })));
            if (selected != null) {
                if (selected.data.isHexagonQuest()) {
                    // The lambda checks selected again at press time.
                    addBtn(tr("Editar", "Edit"), true, () -> {
                        if (selected != null) this.field_22787.method_1507(new EditHexagonQuestScreen(this, selected.data, false));
                    });
                }
                addBtn(tr("Duplicar", "Duplicate"), false, this::duplicateSelected);
                addBtn(tr("Borrar", "Delete"), false, this::deleteSelected);
            }
            // The second toolbar row always starts on a fresh line, even after a short first row.
            bx = 4; by += rowStep;
            addBtn(tr("+ Pestaña", "+ Tab"), false, () -> this.field_22787.method_1507(new AddTabScreen(this)));
            addBtn(tr("- Pestaña", "- Tab"), false, () -> {
                QuestlineConfig.removeTab(currentTab);
                this.method_25426();
            }).field_22763 = d.tabs.size() > 1;
            addBtn(tr("Fondo", "Background"), false, () -> this.field_22787.method_1507(new EditBackgroundScreen(this)));
            addBtn(tr("Límites", "Limits"), false, () -> this.field_22787.method_1507(new EditCanvasLimitsScreen(this)));
            addBtn(tr("Exportar", "Export"), false, () ->
                    statusMessage = tr("Exportado a: ", "Exported to: ") + ExportManager.exportQuestpack());
            addBtn(tr("Importar", "Import"), false, () -> this.field_22787.method_1507(new ImportQuestpackScreen(this)));
            // The rebuild reads canEdit again with the modpack now locked.
            addBtn(tr("Bloquear Modpack", "Lock Modpack"), false, () -> {
                QuestlineConfig.setModpackLocked(true);
                this.method_25426();
            });
        }
        // Canvas presses start 4 pixels below the last toolbar row; with no buttons (by still 4)
        // that is 24.
        topBarH = by + BTN_H + 4;

        // Tab buttons at the bottom, wrapping upwards
        bx = 4; by = this.field_22790 - BTN_H - 4; rowStep = -(BTN_H + 3);
        for (String tab : d.tabs) {
            if (tab == null) continue;
            addBtn(tab, tab.equalsIgnoreCase(currentTab), () -> {
                currentTab = tab;
                this.method_25426();
            });
        }
        // Four pixels above the highest tab row; this is both the lower limit for canvas presses
        // and the top of the bar drawn in method_25394.
        bottomBarY = by - 4;

        // Ask once per opening; the reply's config sync calls rebuildEditorWidgets, so never on every init.
        // Done last so a synchronous reply rebuilds a finished widget list.
        if (!syncRequested) {
            syncRequested = true;
            // A failure is only printed, so the screen still opens without the sync.
            try {
                ClientQuestNetworking.requestSync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private FancyButton addBtn(String label, boolean highlighted, Runnable action) {
        // Width is the label's text width plus 12. A row wraps when the button would end within 80
        // pixels of the right edge, but never before its first button, so an over-wide label still
        // gets a row of its own.
        int w = this.field_22793.method_1727(label) + 12;
        if (bx > 4 && bx + w > this.field_22789 - 80) { bx = 4; by += rowStep; }
        // Returned so callers can set field_22763, as the remove-tab button does.
        FancyButton b = this.method_37063(new FancyButton(bx, by, w, BTN_H, class_2561.method_43470(label), btn -> action.run(), highlighted));
        bx += w + 3;
        return b;
    }

    // =========================================================================
    // Editing actions
    // =========================================================================

    private void addQuest() {
        // A new quest gets a null id and a centred 30 by 30 box and is only handed to
        // EditHexagonQuestScreen with the true flag; nothing is added to the config here.
        QuestlineConfig.ElementData data = new QuestlineConfig.ElementData(null, "HEXAGON_QUEST", currentTab,
                this.field_22789 / 2 - panX - 15, this.field_22790 / 2 - panY - 15, 30, 30, tr("Nueva Misión", "New Mission"));
        this.field_22787.method_1507(new EditHexagonQuestScreen(this, data, true));
    }

    /**
     * Appends, saves and selects the new element; duplicateSelected rebuilds right after, while
     * the image and entity callbacks do not.
     */
    private void addElement(QuestlineConfig.ElementData e) {
        QuestlineConfig.getData().elements.add(e);
        QuestlineConfig.saveData();
        selected = new QuestlineElement(e);
    }

    private void duplicateSelected() {
        if (selected == null) return;
        // A deep copy, so the duplicate shares no nested data with the original; it gets a fresh
        // id, sits 10 pixels right and down, and lands in the current tab.
        QuestlineConfig.ElementData copy = selected.data.deepCopy();
        copy.id = UUID.randomUUID().toString();
        copy.x += 10;
        copy.y += 10;
        copy.tab = currentTab;
        addElement(copy);
        this.method_25426();
    }

    private void deleteSelected() {
        if (selected == null) return;
        // Removes the data object held by the selection, which validateState keeps pointed at the
        // config's own element.
        QuestlineConfig.getData().elements.remove(selected.data);
        QuestlineConfig.saveData();
        selected = null;
        dragMode = DRAG_NONE;
        this.method_25426();
    }

    private void select(QuestlineElement el) {
        // Compares data objects, not wrappers, so selecting the same element through a fresh
        // wrapper swaps the wrapper without a rebuild.
        QuestlineConfig.ElementData before = selected != null ? selected.data : null;
        selected = el;
        // The toolbar depends on the selection
        if (before != (el != null ? el.data : null)) this.method_25426();
    }

    // =========================================================================
    // Mouse
    // =========================================================================

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the press first, so buttons win over the canvas beneath them.
        if (super.method_25402(mouseX, mouseY, button)) return true;
        // Only the left button, inside the band between the two bars, reaches the canvas.
        if (button != 0 || mouseY < topBarH || mouseY >= bottomBarY) return false;

        // Removes the pan to get canvas coordinates, matching the translation used when drawing.
        double cx = mouseX - panX, cy = mouseY - panY;
        boolean edit = isEditing();

        // The selected element's resize handles are checked before any hit test, so a handle
        // overlapping another element still resizes.
        if (edit && selected != null) {
            QuestlineElement.ResizeHandle h = selected.getResizeHandleAt(cx, cy);
            if (h != QuestlineElement.ResizeHandle.NONE) {
                startDrag(DRAG_RESIZE, mouseX, mouseY);
                dragHandle = h;
                return true;
            }
        }

        QuestlineElement hit = null;
        List<QuestlineElement> els = visibleElements();
        // Scans from the end of the list, which is drawn last, so the topmost element under the
        // cursor wins.
        for (int i = els.size() - 1; i >= 0; i--) {
            if (els.get(i).isMouseOver(cx, cy)) { hit = els.get(i); break; }
        }

        if (edit) {
            if (hit != null) {
                long now = System.currentTimeMillis();
                // The test compares data objects because select may rebuild and hand out new
                // wrappers between the two presses.
                boolean dbl = hit.data == lastClicked && now - lastClickTime <= DOUBLE_CLICK_MS;
                lastClicked = hit.data;
                lastClickTime = now;
                select(hit);
                if (dbl && hit.data.isHexagonQuest()) {
                    // Cleared so the next quick press is not taken as another double click.
                    lastClicked = null;
                    dragMode = DRAG_NONE;
                    this.field_22787.method_1507(new EditHexagonQuestScreen(this, hit.data, false));
                    return true;
                }
                startDrag(DRAG_MOVE, mouseX, mouseY);
                return true;
            }
            // A press on empty canvas in edit mode drops the selection and then pans.
            lastClicked = null;
            select(null);
        } else if (hit != null && hit.data.isHexagonQuest()
                && ClientQuestProgress.getQuestState(hit.data) != QuestState.LOCKED) {
            // In play mode only unlocked quest nodes open; any other press, locked quests
            // included, falls through to panning.
            this.field_22787.method_1507(new QuestPlayScreen(this, hit.data));
            return true;
        }

        startDrag(DRAG_PAN, mouseX, mouseY);
        return true;
    }

    private void startDrag(int mode, double mouseX, double mouseY) {
        dragMode = mode;
        dragChanged = false;
        dragStartMouseX = mouseX;
        dragStartMouseY = mouseY;
        // A pan drag records the pan; move and resize record the selected element's position and
        // size, and with no selection the old values stay.
        if (mode == DRAG_PAN) {
            dragStartX = panX;
            dragStartY = panY;
        } else if (selected != null) {
            dragStartX = selected.data.x;
            dragStartY = selected.data.y;
            dragStartW = selected.data.width;
            dragStartH = selected.data.height;
        }
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Other buttons, and presses that started no drag, go to the base class.
        if (button != 0 || dragMode == DRAG_NONE) return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        // Offsets are taken from the press position, so after pushing past a pan limit the canvas
        // follows again exactly when the mouse comes back.
        int dx = (int) Math.round(mouseX - dragStartMouseX);
        int dy = (int) Math.round(mouseY - dragStartMouseY);

        if (dragMode == DRAG_PAN) {
            panX = dragStartX + dx;
            panY = dragStartY + dy;
            clampPan();
            return true;
        }
        // If the selection or edit mode went away mid-drag, the event is consumed without changes.
        if (selected == null || !isEditing()) return true;
        QuestlineConfig.ElementData e = selected.data;

        if (dragMode == DRAG_MOVE) {
            e.x = dragStartX + dx;
            e.y = dragStartY + dy;
        } else {
            QuestlineElement.ResizeHandle h = dragHandle;
            // Corner handles set one horizontal and one vertical flag; edge handles set one flag,
            // so the other axis is left alone.
            boolean left = h == QuestlineElement.ResizeHandle.LEFT || h == QuestlineElement.ResizeHandle.TOP_LEFT || h == QuestlineElement.ResizeHandle.BOTTOM_LEFT;
            boolean right = h == QuestlineElement.ResizeHandle.RIGHT || h == QuestlineElement.ResizeHandle.TOP_RIGHT || h == QuestlineElement.ResizeHandle.BOTTOM_RIGHT;
            boolean top = h == QuestlineElement.ResizeHandle.TOP || h == QuestlineElement.ResizeHandle.TOP_LEFT || h == QuestlineElement.ResizeHandle.TOP_RIGHT;
            boolean bottom = h == QuestlineElement.ResizeHandle.BOTTOM || h == QuestlineElement.ResizeHandle.BOTTOM_LEFT || h == QuestlineElement.ResizeHandle.BOTTOM_RIGHT;
            // Minimum 10 like the quest editor; left/top handles keep the opposite edge fixed
            if (left) {
                // Example: x 100 and width 50 dragged left-handle by dx 60 give width max(10, -10)
                // = 10 and x = 100 + 50 - 10 = 140, keeping the right edge at 150.
                e.width = Math.max(10, dragStartW - dx);
                e.x = dragStartX + dragStartW - e.width;
            } else if (right) {
                e.width = Math.max(10, dragStartW + dx);
            }
            if (top) {
                e.height = Math.max(10, dragStartH - dy);
                e.y = dragStartY + dragStartH - e.height;
            } else if (bottom) {
                e.height = Math.max(10, dragStartH + dy);
            }
        }
        dragChanged = true;
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && dragMode != DRAG_NONE) {
            // The pan is never saved, as it lives only in this screen; moves and resizes changed
            // the config data in place and are saved once here instead of on each drag event.
            boolean save = dragChanged && dragMode != DRAG_PAN;
            dragMode = DRAG_NONE;
            dragChanged = false;
            if (save) QuestlineConfig.saveData();
            // The base class still sees the release, but its result is ignored and the event
            // counts as handled.
            super.method_25406(mouseX, mouseY, button);
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    // =========================================================================
    // Rendering
    // =========================================================================

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The canvas paints its own background in method_25394
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        QuestlineConfig.QuestlineData d = QuestlineConfig.getData();
        int w = this.field_22789, h = this.field_22790;
        // The configured colour fills first, so a missing image leaves a plain background.
        context.method_25294(0, 0, w, h, d.backgroundColor);
        if (d.backgroundImagePath != null && !d.backgroundImagePath.isBlank()) {
            class_2960 tex = ExternalTextureManager.getTexture(d.backgroundImagePath);
            // getTexture can return null, and then only the colour shows.
            if (tex != null) context.method_25290(tex, 0, 0, 0.0F, 0.0F, w, h, w, h);
        }

        boolean edit = isEditing();
        // Cursor in canvas coordinates for element hover, matching the translation applied below.
        int cmx = mouseX - panX, cmy = mouseY - panY;
        List<QuestlineElement> els = visibleElements();

        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        // Pushed and popped around the canvas so the bars, title and widgets drawn afterwards are
        // not shifted by the pan.
        matrices.method_46416(panX, panY, 0.0F);
        // Prerequisite lines first, so nodes are drawn over them
        for (QuestlineElement el : els) {
            // Only quest nodes draw links, and a prerequisite missing from the config or outside
            // the current tab draws nothing.
            if (!el.data.isHexagonQuest() || el.data.prerequisiteIds == null) continue;
            for (String pid : el.data.prerequisiteIds) {
                QuestlineConfig.ElementData parent = QuestlineConfig.findElementById(pid);
                if (parent != null && inCurrentTab(parent)) HexagonRenderer.renderTreeConnection(context, parent, el.data, edit);
            }
        }
        for (QuestlineElement el : els) {
            // The selection outline shows only in edit mode and compares wrappers, which works
            // because visibleElements reuses the selected one.
            el.render(context, this.field_22793, cmx, cmy, edit, edit && el == selected);
        }
        matrices.method_22909();

        // Bars behind the toolbar and tab row
        context.method_25294(0, 0, w, topBarH, 0xA00F172A);
        // Drawn after the canvas, so elements panned under the bars sit behind translucent bands.
        context.method_25294(0, bottomBarY, w, h, 0xA00F172A);
        String title = this.field_22785.getString();
        // The title is right-aligned 6 pixels from the edge at y 8.
        context.method_51433(this.field_22793, title, w - this.field_22793.method_1727(title) - 6, 8, 0xFFE2E8F0, true);

        // Widgets are drawn by the base call after the bars, so the buttons sit on top of them.
        super.method_25394(context, mouseX, mouseY, delta);

        if (!statusMessage.isBlank()) {
            // Status text sits 12 pixels above the tab bar.
            context.method_51433(this.field_22793, statusMessage, 6, bottomBarY - 12, 0xFF86EFAC, true);
        }
    }

    // =========================================================================
    // Flat button shared by every screen of the mod
    // =========================================================================

    @Environment(EnvType.CLIENT)
    public static class FancyButton extends class_4185 {
        /**
         * Selects the accent style when the button is active and not hovered, such as for the
         * current tab or the edit mode toggle.
         */
        private final boolean highlighted;

        public FancyButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean highlighted) {
            super(x, y, width, height, message, onPress, class_4185.field_40754);
            this.highlighted = highlighted;
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            int x = this.method_46426(), y = this.method_46427(), w = this.method_25368(), h = this.method_25364();
            // Inactive buttons never show hover.
            boolean hovered = this.field_22763 && this.method_49606();
            int bg, border, color = 0xFFFFFFFF;
            // Precedence is inactive, then hovered, then highlighted, then plain; only the
            // inactive style changes the text colour.
            if (!this.field_22763) {
                bg = 0x600F172A;
                border = 0x304B5563;
                color = 0xFF6B7280;
            } else if (hovered) {
                bg = 0xD02563EB;
                border = 0xFF60A5FA;
            } else if (highlighted) {
                bg = 0xD07C3AED;
                border = 0xFFA78BFA;
            } else {
                bg = 0x901E293B;
                border = 0x509CA3AF;
            }
            context.method_25294(x, y, x + w, y + h, bg);
            context.method_49601(x, y, w, h, border);
            // Text is centred horizontally and placed so an 8-pixel line sits mid-height: with
            // height 16 it starts 4 below the top.
            context.method_27534(class_310.method_1551().field_1772, this.method_25369(), x + w / 2, y + (h - 8) / 2, color);
        }
    }
}
