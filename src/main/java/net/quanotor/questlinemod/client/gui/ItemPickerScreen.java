/*
 * Lets the user pick an item id from the whole item registry, narrowed by a case-insensitive
 * search box, and hands the chosen id to onSelect before returning to the parent screen. The
 * constructor fills allItems once, and each edit of the search box re-runs updateFilter, which
 * rebuilds filteredItems and resets scrollAmount. Scrolling, click hit-testing and render all
 * derive row positions from filteredItems, scrollAmount, 28 px rows and a 180 px list area. Those
 * constants must stay in step across all three methods.
 */
package net.quanotor.questlinemod.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.quanotor.questlinemod.config.ModLanguageManager;
import net.quanotor.questlinemod.quest.QuestProgressManager;

@Environment(EnvType.CLIENT)
public class ItemPickerScreen extends class_437 {
    private final class_437 parentScreen;
    private final Consumer<String> onSelect;

    private class_342 searchInput;
    private double scrollAmount = 0.0;

    /**
     * Every registry id as a string, sorted; filteredItems is the subset currently shown, in the
     * same order.
     */
    private List<String> allItems = new ArrayList<>();
    private List<String> filteredItems = new ArrayList<>();

    public ItemPickerScreen(class_437 parentScreen, Consumer<String> onSelect) {
        super(class_2561.method_43470(ModLanguageManager.tr("Seleccionar Item", "Select Item")));
        this.parentScreen = parentScreen;
        this.onSelect = onSelect;
        loadItems();
    }

    private void loadItems() {
        allItems.clear();
        for (class_1792 item : class_7923.field_41178) {
            class_2960 id = class_7923.field_41178.method_10221(item);
            if (id != null) {
                allItems.add(id.toString());
            }
        }
        // Sorting the full id strings groups ids by namespace before path.
        allItems.sort(Comparator.naturalOrder());
        updateFilter("");
    }

    private void updateFilter(String query) {
        filteredItems.clear();
        // A null query counts as empty; for example " Stone " becomes "stone" and keeps every id
        // containing that text.
        String q = query != null ? query.trim().toLowerCase() : "";
        for (String id : allItems) {
            if (q.isEmpty() || id.toLowerCase().contains(q)) {
                filteredItems.add(id);
            }
        }
        // Scroll resets because an old offset could point past the end of a shorter result list.
        this.scrollAmount = 0;
    }

    @Override
    protected void method_25426() {
        this.method_37067();

        int modalW = 360;
        int modalH = 280;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        String searchPlaceholder = ModLanguageManager.tr("Buscar item...", "Search item...");
        // A re-init (resize) keeps the typed query, which the list is still filtered by.
        String query = this.searchInput != null ? this.searchInput.method_1882() : "";
        this.searchInput = new class_342(this.field_22793, modalX + 15, modalY + 26, modalW - 30, 18, class_2561.method_43470(searchPlaceholder));
        this.searchInput.method_1852(query);
        this.searchInput.method_1863(this::updateFilter);
        this.method_37063(this.searchInput);

        String cancelText = ModLanguageManager.tr("Cancelar", "Cancel");
        this.method_37063(new QuestlineScreen.FancyButton(modalX + (modalW - 100) / 2, modalY + modalH - 24, 100, 18, class_2561.method_43470(cancelText), b -> {
            this.field_22787.method_1507(this.parentScreen);
        }, false));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        int itemH = 28;
        int viewportH = 180;
        int totalContentH = filteredItems.size() * itemH;
        // Each wheel notch moves one row, clamped to 0..maxScroll: 100 matches give 2800 px of
        // content and a maxScroll of 2620, while six or fewer matches give 0 and the list stays
        // put.
        double maxScroll = Math.max(0, totalContentH - viewportH);
        
        if (scrollY > 0) {
            this.scrollAmount = Math.max(0, this.scrollAmount - itemH);
        } else if (scrollY < 0) {
            this.scrollAmount = Math.min(maxScroll, this.scrollAmount + itemH);
        }
        // The event is reported as handled even when nothing moved.
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets such as the search box and cancel button get the click first; only unhandled
        // left clicks reach the list.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }

        int modalW = 360;
        int modalH = 280;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;
        
        int listY = modalY + 50;
        int listH = 180;
        int itemH = 28;

        if (button == 0 && mouseX >= modalX + 10 && mouseX <= modalX + modalW - 10 && mouseY >= listY && mouseY <= listY + listH) {
            // Converts the click to content space: with scrollAmount 56, a click 10 px below the
            // list top gives relY 66 and index 2, the third filtered id.
            int relY = (int) (mouseY - listY + this.scrollAmount);
            int index = relY / itemH;
            if (index >= 0 && index < filteredItems.size()) {
                String selectedItem = filteredItems.get(index);
                // The callback runs before the parent screen is restored.
                this.onSelect.accept(selectedItem);
                this.field_22787.method_1507(this.parentScreen);
                return true;
            }
        }
        return false;
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0090D16);

        int modalW = 360;
        int modalH = 280;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        context.method_49601(modalX, modalY, modalW, modalH, 0xFF7C3AED);

        context.method_27534(this.field_22793, this.field_22785, modalX + modalW / 2, modalY + 6, 0xFFFFFFFF);

        int listY = modalY + 50;
        int listH = 180;
        int itemH = 28;

        int totalContentH = filteredItems.size() * itemH;
        double maxScroll = Math.max(0, totalContentH - listH);
        // Clamped each frame so the offset stays within the range the current list allows before
        // rows are placed.
        this.scrollAmount = Math.max(0, Math.min(maxScroll, this.scrollAmount));

        context.method_25294(modalX + 10, listY, modalX + modalW - 10, listY + listH, 0x50111827);
        
        // Clipping hides the parts of partly visible rows that fall outside the box; the continue
        // below only skips rows wholly outside it.
        context.method_44379(modalX + 10, listY, modalX + modalW - 10, listY + listH);
        for (int i = 0; i < filteredItems.size(); i++) {
            int itemY = listY + i * itemH - (int) this.scrollAmount;
            if (itemY + itemH < listY || itemY > listY + listH) continue;

            String id = filteredItems.get(i);
            // Hover also requires the pointer inside the list box, so a clipped row is not
            // highlighted from outside the list.
            boolean hovered = mouseX >= modalX + 10 && mouseX <= modalX + modalW - 10 && mouseY >= itemY && mouseY <= itemY + itemH && mouseY >= listY && mouseY <= listY + listH;

            if (hovered) {
                context.method_25294(modalX + 12, itemY + 1, modalX + modalW - 12, itemY + itemH - 1, 0x807C3AED);
            }

            class_2960 loc = class_2960.method_12829(id);
            if (loc != null) {
                class_1792 item = class_7923.field_41178.method_10223(loc);
                // An icon is drawn only for ids that parse and resolve to a non-air item; both
                // text lines are drawn either way.
                if (item != null && item != class_1802.field_8162) {
                    class_1799 stack = new class_1799(item);
                    context.method_51427(stack, modalX + 16, itemY + 6);
                }
            }

            String displayName = QuestProgressManager.formatTargetName(id);
            context.method_51433(this.field_22793, displayName, modalX + 38, itemY + 6, hovered ? 0xFFFFFFFF : 0xFFE2E8F0, false);
            context.method_51433(this.field_22793, id, modalX + 38, itemY + 16, 0xFF64748B, false);
        }
        context.method_44380();

        if (maxScroll > 0) {
            int sbX = modalX + modalW - 14;
            // Thumb height is the visible share of the track with a 12 px floor: 100 matches give
            // 180/2800×180, about 11, raised to 12. barY then moves the thumb from the track top
            // at scroll 0 to the bottom at maxScroll.
            int barH = Math.max(12, (int) ((double) listH / totalContentH * listH));
            int barY = (int) (listY + (this.scrollAmount / maxScroll) * (listH - barH));
            context.method_25294(sbX, listY, sbX + 3, listY + listH, 0x40000000);
            context.method_25294(sbX, barY, sbX + 3, barY + barH, 0xFF7C3AED);
        }

        context.method_51433(this.field_22793, filteredItems.size() + " items", modalX + 15, modalY + modalH - 38, 0xFF94A3B8, false);

        // Drawn last so the search box and cancel button sit above the modal.
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
