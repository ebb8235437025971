/*
 * Modal picker that lists image names from QuestlineConfig.getAvailableImages, passes the chosen
 * one to the onSelect callback and then switches back to the parent screen. The search field
 * narrows filteredImages by case-insensitive substring, the wheel scrolls it in whole rows, and
 * clicks map to rows by the same geometry the render pass draws. The no-image button sends an
 * empty string, while cancel returns without calling onSelect. Setup, click handling and rendering
 * each recompute the same modal size and list layout, so those values must change together.
 */
package net.quanotor.questlinemod.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.quanotor.questlinemod.client.texture.ExternalTextureManager;
import net.quanotor.questlinemod.config.ModLanguageManager;
import net.quanotor.questlinemod.config.QuestlineConfig;

@Environment(EnvType.CLIENT)
public class ImageSelectionScreen extends class_437 {
    private final class_437 parentScreen;
    /**
     * Receives the chosen name, or an empty string for the default option, just before the screen
     * switches back.
     */
    private final Consumer<String> onSelect;

    private class_342 searchInput;
    /**
     * Pixel offset of the list; reset to 0 on every filter change and clamped to the content
     * height on each frame.
     */
    private double scrollAmount = 0;

    /**
     * allImages is loaded once in the constructor; filteredImages is the view that drawing and
     * clicking index into.
     */
    private List<String> allImages = new ArrayList<>();
    private List<String> filteredImages = new ArrayList<>();

    public ImageSelectionScreen(class_437 parentScreen, Consumer<String> onSelect) {
        super(class_2561.method_43470(ModLanguageManager.tr("Seleccionar Imagen", "Select Image")));
        this.parentScreen = parentScreen;
        this.onSelect = onSelect;
        loadImages();
    }

    private void loadImages() {
        allImages.clear();
        allImages.addAll(QuestlineConfig.getAvailableImages());
        updateFilter("");
    }

    private void updateFilter(String query) {
        filteredImages.clear();
        // A null or blank query matches every name; otherwise a name matches when it contains the
        // trimmed query, ignoring case, e.g. ore matches Stone_Ore.png.
        String q = query != null ? query.trim().toLowerCase() : "";
        for (String img : allImages) {
            if (q.isEmpty() || img.toLowerCase().contains(q)) {
                filteredImages.add(img);
            }
        }
        // Scroll resets so a shorter result list never starts past its end.
        scrollAmount = 0;
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        
        int modalW = 340;
        int modalH = 240;
        // The modal is 340x240 and centered on the screen; the search field, buttons and list are
        // placed relative to its top-left corner.
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        // Campo de búsqueda
        int searchW = modalW - 30;
        String searchPlaceholder = ModLanguageManager.tr("Buscar imagen...", "Search image...");
        // A re-init (resize) keeps the typed query, which the list is still filtered by.
        String query = searchInput != null ? searchInput.method_1882() : "";
        searchInput = new class_342(this.field_22793, modalX + 15, modalY + 26, searchW, 18, class_2561.method_43470(searchPlaceholder));
        searchInput.method_1852(query);
        // Typing refilters the list on every change through updateFilter.
        searchInput.method_1863(this::updateFilter);
        this.method_37063(searchInput);

        // Botón de "Sin Imagen por Defecto"
        String noImgLabel = ModLanguageManager.tr("Sin Imagen (Por Defecto)", "No Image (Default)");
        this.method_37063(new QuestlineScreen.FancyButton(
                modalX + 15, modalY + 48, modalW - 30, 18,
                class_2561.method_43470(noImgLabel),
                b -> {
                    // An empty string marks the default, no-image choice.
                    onSelect.accept("");
                    this.field_22787.method_1507(parentScreen);
                }, false
        ));

        // Botón "Cancelar"
        int cancelW = 100;
        String cancelLabel = ModLanguageManager.tr("Cancelar", "Cancel");
        this.method_37063(new QuestlineScreen.FancyButton(
                modalX + (modalW - cancelW) / 2, modalY + modalH - 24, cancelW, 18,
                class_2561.method_43470(cancelLabel),
                b -> this.field_22787.method_1507(parentScreen), false
        ));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each notch moves one 26-pixel row, bounded by 0 and the content height minus the
        // 130-pixel viewport; e.g. 10 images give 260 - 130 = 130, reached in five notches. The
        // event is consumed in every case.
        int itemH = 26;
        int viewportH = 130;
        int totalContentH = filteredImages.size() * itemH;
        double maxScroll = Math.max(0, totalContentH - viewportH);
        if (scrollY > 0) {
            scrollAmount = Math.max(0, scrollAmount - itemH);
        } else if (scrollY < 0) {
            scrollAmount = Math.min(maxScroll, scrollAmount + itemH);
        }
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so a click on the search field or a button is not also read
        // as a list click.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }

        int modalW = 340;
        int modalH = 240;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        int listX = modalX + 15;
        int listY = modalY + 70;
        int listW = modalW - 30;
        int listH = 130;

        // Only the left button inside the 310x130 list area selects, and the row comes from the
        // scrolled offset; e.g. scrollAmount 52 and a click 10 pixels below listY give (10 + 52) /
        // 26 = 2, the third image. The thumbnail column lies within this width, so clicking it
        // selects too.
        if (button == 0 && mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
            double relativeY = (mouseY - listY) + scrollAmount;
            int clickedIndex = (int) (relativeY / 26);
            if (clickedIndex >= 0 && clickedIndex < filteredImages.size()) {
                String selected = filteredImages.get(clickedIndex);
                onSelect.accept(selected);
                this.field_22787.method_1507(parentScreen);
                return true;
            }
        }
        return false;
    }

    /**
     * Left empty; the render pass paints its own full-screen overlay and modal panel instead.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0090D16);

        int modalW = 340;
        int modalH = 240;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;
        guiGraphics.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        guiGraphics.method_49601(modalX, modalY, modalW, modalH, 0x609CA3AF);

        // Widgets are drawn after the panel so they sit on top of it, and before the list.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.method_27534(this.field_22793, this.field_22785, modalX + modalW / 2, modalY + 8, 0xFFFFFFFF);

        int listX = modalX + 15;
        int listY = modalY + 70;
        int listW = modalW - 30;
        int listH = 130;
        int itemH = 26;
        int previewW = 24;

        int totalContentH = filteredImages.size() * itemH;
        double maxScroll = Math.max(0, totalContentH - listH);
        // Keeps scrollAmount within 0..maxScroll before it is used to position rows and the
        // scrollbar.
        scrollAmount = Math.max(0, Math.min(maxScroll, scrollAmount));

        // Clipping to the list box hides the parts of rows that scroll past its edges.
        guiGraphics.method_44379(listX, listY, listX + listW, listY + listH);

        if (filteredImages.isEmpty()) {
            String msg = allImages.isEmpty()
                    ? ModLanguageManager.tr("No hay imágenes en /config/questlinemod/images/", "No images found in /config/questlinemod/images/")
                    : ModLanguageManager.tr("Sin coincidencias", "No matches found");
            guiGraphics.method_25300(this.field_22793, msg, modalX + modalW / 2, listY + 30, 0xFFFBBF24);
        } else {
            int currentY = (int) (listY - scrollAmount);
            for (int i = 0; i < filteredImages.size(); i++) {
                // Rows wholly outside the viewport are skipped, but currentY still advances so
                // later rows keep their positions.
                if (currentY + itemH >= listY && currentY <= listY + listH) {
                    String imgName = filteredImages.get(i);
                    
                    int buttonW = listW - previewW - 6;
                    // Hover also requires the mouse inside the viewport, so the clipped edge of a
                    // row does not light up.
                    boolean hovered = mouseX >= listX && mouseX <= listX + buttonW && mouseY >= currentY && mouseY <= currentY + itemH - 2 && mouseY >= listY && mouseY <= listY + listH;
                    
                    int bg = hovered ? 0xD02563EB : 0x901E293B;
                    int border = hovered ? 0xFF60A5FA : 0x509CA3AF;
                    
                    guiGraphics.method_25294(listX, currentY, listX + buttonW, currentY + itemH - 2, bg);
                    guiGraphics.method_49601(listX, currentY, buttonW, itemH - 2, border);

                    // Dibuja el nombre de la imagen
                    guiGraphics.method_51433(this.field_22793, imgName, listX + 6, currentY + (itemH - 10) / 2, 0xFFFFFFFF, false);

                    // Vista previa (thumbnail) a la derecha
                    class_2960 tex = ExternalTextureManager.getTexture(imgName);
                    int prevX = listX + buttonW + 4;
                    int prevY = currentY;
                    
                    guiGraphics.method_25294(prevX, prevY, prevX + previewW, prevY + itemH - 2, 0x80111827);
                    guiGraphics.method_49601(prevX, prevY, previewW, itemH - 2, 0xFF60A5FA);

                    if (tex != null) {
                        // The texture is stretched to 20x20 inside the 24-pixel-wide cell, 2
                        // pixels in from its edges.
                        guiGraphics.method_25290(tex, prevX + 2, prevY + 2, 0, 0, previewW - 4, itemH - 6, previewW - 4, itemH - 6);
                    }
                }
                currentY += itemH;
            }
        }

        guiGraphics.method_44380();

        // Barra de desplazamiento
        if (maxScroll > 0) {
            int sbX = listX + listW - 3;
            // Bar height is the visible share of the content, at least 12; e.g. 20 images give 520
            // pixels, so 130 / 520 * 130 = 32.5, truncated to 32. Its top moves over the remaining
            // 98 pixels in proportion to scrollAmount / maxScroll.
            int barH = Math.max(12, (int) ((double) listH / totalContentH * listH));
            int barY = (int) (listY + (scrollAmount / maxScroll) * (listH - barH));
            guiGraphics.method_25294(sbX, listY, sbX + 3, listY + listH, 0x40000000);
            guiGraphics.method_25294(sbX, barY, sbX + 3, barY + barH, 0xFF60A5FA);
        }
    }
}
