/*
 * Shows a centred modal with a search field, a scrollable list of registered entity ids each with
 * a small 3D preview, and a cancel button. The id list is built once in the constructor, and each
 * change to the search text rebuilds filteredEntityIds and resets the scroll. Scrolling, clicking
 * and drawing all read filteredEntityIds and scrollAmount with the same hard-coded 320x230 layout
 * and 24 px row stride, so a change to those numbers must be made in each method. Clicking a row
 * passes its id to onSelect and returns to parentScreen; cancelling returns without calling
 * onSelect.
 */
package net.quanotor.questlinemod.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.quanotor.questlinemod.config.ModLanguageManager;

@Environment(EnvType.CLIENT)
public class EntitySelectionScreen extends class_437 {
    private final class_437 parentScreen;
    private final Consumer<String> onSelect;
    private class_342 searchInput;
    /**
     * Pixel offset of the list's top from its first row; clamped to 0..maxScroll every frame in
     * method_25394.
     */
    private double scrollAmount = 0;

    private final List<String> allEntityIds = new ArrayList<>();
    private final List<String> filteredEntityIds = new ArrayList<>();

    public EntitySelectionScreen(class_437 parentScreen, Consumer<String> onSelect) {
        super(class_2561.method_43470(ModLanguageManager.tr("Seleccionar Entidad 3D", "Select 3D Entity")));
        this.parentScreen = parentScreen;
        this.onSelect = onSelect;
        
        // Runs once here, so the list reflects whether field_1687 was set when the screen was
        // constructed, not when it is shown.
        loadAvailableLivingEntities();
    }

    private void loadAvailableLivingEntities() {
        allEntityIds.clear();
        // Always put player at the very top of the list
        allEntityIds.add("player");

        // Scan all registered entity types
        for (class_2960 loc : class_7923.field_41177.method_10235()) {
            class_1299<?> type = class_7923.field_41177.method_10223(loc);
            // Null types and class_1299.field_6097 are left out; "player" is present only through
            // the literal added above.
            if (type == null || type == class_1299.field_6097) {
                continue;
            }
            
            // Keep only living entity types
            if (class_310.method_1551().field_1687 != null) {
                try {
                    // Each type is instantiated only to test whether it is a class_1309, and the
                    // instance is then discarded.
                    class_1297 created = type.method_5883(class_310.method_1551().field_1687);
                    if (created instanceof class_1309) {
                        allEntityIds.add(loc.toString());
                    }
                } catch (Exception e) {
                    // Include it if creation fails
                    allEntityIds.add(loc.toString());
                }
            } else {
                // World is not loaded, include all registered types
                allEntityIds.add(loc.toString());
            }
        }

        // Alphabetical sort
        allEntityIds.sort(String::compareTo);
        // Seeds filteredEntityIds with the full list.
        updateFilter("");
    }

    private void updateFilter(String query) {
        filteredEntityIds.clear();
        // Matching is a case-insensitive substring test on the full id, so "zom" keeps
        // "minecraft:zombie" and "minecraft:zombie_villager", and a null or blank query keeps
        // everything.
        String q = query != null ? query.trim().toLowerCase() : "";
        for (String id : allEntityIds) {
            if (q.isEmpty() || id.toLowerCase().contains(q)) {
                filteredEntityIds.add(id);
            }
        }
        // Reset so a shorter result list never opens scrolled past its end.
        scrollAmount = 0;
    }

    @Override
    protected void method_25426() {
        this.method_37067();

        int modalW = 320;
        int modalH = 230;
        // The modal is centred, e.g. a 480x270 screen gives modalX = 80 and modalY = 20.
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        int searchW = modalW - 30;
        String searchPlaceholder = ModLanguageManager.tr("Buscar entidad...", "Search entity...");
        // A re-init (resize) keeps the typed query, which the list is still filtered by.
        String query = this.searchInput != null ? this.searchInput.method_1882() : "";
        this.searchInput = new class_342(this.field_22793, modalX + 15, modalY + 26, searchW, 18, class_2561.method_43470(searchPlaceholder));
        // The text is set before the responder is attached, so this does not run updateFilter
        // again; the list keeps its earlier filtering.
        this.searchInput.method_1852(query);
        this.searchInput.method_1863(this::updateFilter);
        this.method_37063(this.searchInput);

        int cancelW = 100;
        String cancelText = ModLanguageManager.tr("Cancelar", "Cancel");
        // With modalW 320 and width 100 the button starts at modalX + 110 and sits 24 px above the
        // modal's bottom.
        this.method_37063(new QuestlineScreen.FancyButton(modalX + (modalW - cancelW) / 2, modalY + modalH - 24, cancelW, 18, class_2561.method_43470(cancelText), b -> {
            this.field_22787.method_1507(parentScreen);
        }, false));
    }

    /**
     * Turns "minecraft:zombie" into "Zombie (minecraft)"; only the first letter is capitalised, so
     * "iron_golem" becomes "Iron_golem", and an id without a colon is just capitalised.
     */
    private String formatDisplayName(String id) {
        if ("player".equalsIgnoreCase(id)) {
            return ModLanguageManager.tr("👤 Jugador (Player)", "👤 Player");
        }
        if (id.contains(":")) {
            String[] parts = id.split(":");
            return parts[1].substring(0, 1).toUpperCase() + parts[1].substring(1) + " (" + parts[0] + ")";
        }
        return id.substring(0, 1).toUpperCase() + id.substring(1);
    }

    /**
     * Moves one 24 px row per wheel step, clamped to 0..maxScroll, and returns true for every
     * scroll event; with 10 ids the content is 240 px and maxScroll is 240 - 142 = 98.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        int itemHeight = 24;
        int totalContentH = filteredEntityIds.size() * itemHeight;
        int viewportH = 142;
        double maxScroll = Math.max(0, totalContentH - viewportH);

        if (scrollY > 0) {
            scrollAmount = Math.max(0, scrollAmount - itemHeight);
        } else if (scrollY < 0) {
            scrollAmount = Math.min(maxScroll, scrollAmount + itemHeight);
        }
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so clicks on the search field or cancel button never select
        // a row.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }

        int modalW = 320;
        int modalH = 230;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        int listX = modalX + 15;
        int listY = modalY + 48;
        int listW = modalW - 30;
        int listH = 142;

        if (button == 0) {
            // Only left clicks (button 0) inside the 290x142 list area count, and that area
            // includes the preview column and the 2 px gaps between rows.
            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
                double relativeY = mouseY - listY + scrollAmount;
                // Rows sit on a 24 px stride, e.g. with scrollAmount 48 a click 10 px below listY
                // gives 58 / 24 = 2, the third filtered id.
                int clickedIndex = (int) (relativeY / 24);
                if (clickedIndex >= 0 && clickedIndex < filteredEntityIds.size()) {
                    String selectedId = filteredEntityIds.get(clickedIndex);
                    // The callback runs before the parent screen is restored.
                    this.onSelect.accept(selectedId);
                    this.field_22787.method_1507(parentScreen);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty; the dimmed background is drawn in method_25394
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen before the modal is drawn on top.
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0090D16);

        int modalW = 320;
        int modalH = 230;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        // Modal background and border
        guiGraphics.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        guiGraphics.method_49601(modalX, modalY, modalW, modalH, 0x609CA3AF);
        
        guiGraphics.method_27534(this.field_22793, this.field_22785, modalX + modalW / 2, modalY + 8, 0xFFFFFFFF);

        // Draws the added widgets, the search field and cancel button, before the list.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        int listX = modalX + 15;
        int listY = modalY + 48;
        int listW = modalW - 30;
        int listH = 142;
        int itemH = 24;

        int totalContentH = filteredEntityIds.size() * itemH;
        double maxScroll = Math.max(0, totalContentH - listH);
        // Re-clamped each frame because filtering or a resize can shrink the content below the
        // current offset.
        this.scrollAmount = Math.max(0, Math.min(maxScroll, this.scrollAmount));

        // Clips drawing to the list rectangle until method_44380 below, so rows partly outside it
        // are cut off at the edge.
        guiGraphics.method_44379(listX, listY, listX + listW, listY + listH);

        if (filteredEntityIds.isEmpty()) {
            String msg = ModLanguageManager.tr("Sin coincidencias", "No matches found");
            guiGraphics.method_25300(this.field_22793, msg, modalX + modalW / 2, listY + 50, 0xFFFBBF24);
        } else {
            int currentY = (int) (listY - this.scrollAmount);
            for (int i = 0; i < filteredEntityIds.size(); i++) {
                // Only rows overlapping the list area are drawn, skipping text and preview work
                // for rows scrolled out of view.
                if (currentY + itemH >= listY && currentY <= listY + listH) {
                    String entityId = filteredEntityIds.get(i);
                    String displayName = this.formatDisplayName(entityId);
                    
                    int buttonW = listW - 32; // Leave room for preview viewport
                    // The extra listY bounds keep a clipped row from highlighting when the cursor
                    // is above or below the list.
                    boolean hovered = mouseX >= listX && mouseX <= listX + buttonW && mouseY >= currentY && mouseY <= currentY + 22 && mouseY >= listY && mouseY <= listY + listH;
                    int bg = hovered ? 0xD02563EB : 0x901E293B;
                    int border = hovered ? 0xFF60A5FA : 0x509CA3AF;

                    guiGraphics.method_25294(listX, currentY, listX + buttonW, currentY + 22, bg);
                    guiGraphics.method_49601(listX, currentY, buttonW, 22, border);
                    guiGraphics.method_51433(this.field_22793, displayName, listX + 8, currentY + 7, 0xFFFFFFFF, false);

                    // Mini 3D preview
                    int previewX = listX + buttonW + 4;
                    guiGraphics.method_25294(previewX, currentY, previewX + 26, currentY + 22, 0x800F172A);
                    guiGraphics.method_49601(previewX, currentY, 26, 22, 0xFF60A5FA);
                    // Runs for each visible row every frame; for ids getEntity caches, the same
                    // entity object is reused across frames, and the 24x20 box gives a model scale
                    // of 9.
                    EntityRenderHelper.renderEntity(guiGraphics, previewX + 1, currentY + 1, 24, 20, mouseX, mouseY, entityId);
                }
                currentY += itemH;
            }
        }

        guiGraphics.method_44380();

        if (maxScroll > 0) {
            int scrollbarX = listX + listW - 4;
            // The thumb height is the visible fraction of the list, at least 12 px; with 240 px of
            // content it is (int)(142 × 142 / 240) = 84, and it moves over the remaining 58 px as
            // scrollAmount goes from 0 to maxScroll.
            int barHeight = (int) (listH * viewportRatio(listH, totalContentH));
            if (barHeight < 12) barHeight = 12;
            int barY = (int) (listY + (scrollAmount / maxScroll) * (listH - barHeight));
            guiGraphics.method_25294(scrollbarX, listY, scrollbarX + 3, listY + listH, 0x40000000);
            guiGraphics.method_25294(scrollbarX, barY, scrollbarX + 3, barY + barHeight, 0xFF60A5FA);
        }
    }

    /**
     * Returns 1.0 for empty content so the ratio never divides by zero.
     */
    private double viewportRatio(int viewportH, int totalH) {
        return totalH > 0 ? (double) viewportH / totalH : 1.0;
    }
}
