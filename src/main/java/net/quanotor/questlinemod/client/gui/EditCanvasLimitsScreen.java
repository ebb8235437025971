/*
 * Shows a centred modal for editing the horizontal and vertical pan limits kept in
 * QuestlineConfig. Init seeds both text fields from the stored values, and Save parses them,
 * writes only values of at least 100, saves the config and returns to the parent screen. Render
 * redraws the modal panel and draws a scaled preview of the limits from the live field text on
 * every frame. Modal size and position are computed the same way in init and render, so the two
 * must be changed together.
 */
package net.quanotor.questlinemod.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.quanotor.questlinemod.config.ModLanguageManager;
import net.quanotor.questlinemod.config.QuestlineConfig;

@Environment(EnvType.CLIENT)
public class EditCanvasLimitsScreen extends class_437 {
    private final class_437 parentScreen;
    private class_342 maxPanXInput;
    private class_342 maxPanYInput;

    public EditCanvasLimitsScreen(class_437 parentScreen) {
        super(class_2561.method_43470(ModLanguageManager.tr("Límites del Lienzo", "Canvas Boundaries")));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        int modalW = 310;
        int modalH = 185;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;
        int fieldW = modalW - 30;
        String lblXText = ModLanguageManager.tr("Máx. Horizontal (px):", "Max. Horizontal (px):");
        // The label column is at least 130 wide, or wider if the translated text is. With 130,
        // inputW is 280 - 130 = 150.
        int labelW = Math.max(130, this.field_22793.method_1727(lblXText));
        int inputW = fieldW - labelW;
        int currentY = modalY + 28;
        this.maxPanXInput = new class_342(this.field_22793, modalX + 15 + labelW, currentY, inputW, 18, class_2561.method_43470("Máximo Horizontal"));
        this.maxPanXInput.method_1852(String.valueOf(QuestlineConfig.getData().maxPanX));
        this.method_37063(this.maxPanXInput);
        currentY += 26;
        this.maxPanYInput = new class_342(this.field_22793, modalX + 15 + labelW, currentY, inputW, 18, class_2561.method_43470("Máximo Vertical"));
        this.maxPanYInput.method_1852(String.valueOf(QuestlineConfig.getData().maxPanY));
        this.method_37063(this.maxPanYInput);
        // After this gap and the preview gap, the buttons sit at modalY + 154. They end at +174,
        // inside the 185-high panel and below the preview box at +96 to +146.
        currentY += 34;
        // Leave room for the boundary preview drawn in render
        currentY += 66;
        // Two buttons with a 10 px gap share the 280 px row, so each is (280 - 10) / 2 = 135 wide.
        int halfBtnW = (fieldW - 10) / 2;
        String saveText = ModLanguageManager.tr("Guardar", "Save");
        String cancelText = ModLanguageManager.tr("Cancelar", "Cancel");
        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, currentY, halfBtnW, 20, class_2561.method_43470(saveText), b -> this.saveAndClose(), true));
        // Cancel returns to the parent without touching the config.
        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15 + halfBtnW + 10, currentY, halfBtnW, 20, class_2561.method_43470(cancelText), b -> this.field_22787.method_1507(this.parentScreen), false));
    }

    private void saveAndClose() {
        try {
            int maxX = Integer.parseInt(this.maxPanXInput.method_1882().trim());
            int maxY = Integer.parseInt(this.maxPanYInput.method_1882().trim());
            // Each limit is checked on its own, so a value below 100 is skipped while the other
            // may still be stored. A non-number in either field skips both writes and the save.
            if (maxX >= 100) {
                QuestlineConfig.getData().maxPanX = maxX;
            }
            if (maxY >= 100) {
                QuestlineConfig.getData().maxPanY = maxY;
            }
            QuestlineConfig.saveData();
        }
        catch (NumberFormatException ignored) {
        }
        // Runs after success or a parse failure, so the screen closes either way.
        this.field_22787.method_1507(this.parentScreen);
    }

    /**
     * Left empty so the default background is not drawn; render paints its own dimmed overlay.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0090D16);
        int modalW = 310;
        int modalH = 185;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;
        context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        context.method_49601(modalX, modalY, modalW, modalH, 0x609CA3AF);
        // Widgets are drawn after the panel fill so they appear on top of it. The labels at +33
        // and +59 line up with the fields at +28 and +54.
        super.method_25394(context, mouseX, mouseY, partialTick);
        context.method_27534(this.field_22793, this.field_22785, modalX + modalW / 2, modalY + 8, 0xFFFFFFFF);
        context.method_51433(this.field_22793, ModLanguageManager.tr("Máx. Horizontal (px):", "Max. Horizontal (px):"), modalX + 15, modalY + 33, 0xFFE2E8F0, false);
        context.method_51433(this.field_22793, ModLanguageManager.tr("Máx. Vertical (px):", "Max. Vertical (px):"), modalX + 15, modalY + 59, 0xFFE2E8F0, false);
        context.method_25300(this.field_22793, ModLanguageManager.tr("Vista previa de límites:", "Boundary Limits Preview:"), modalX + modalW / 2, modalY + 84, 0xFF9CA3AF);
        int maxPanX = 1500;
        int maxPanY = 1200;
        // The text is parsed every frame, so the preview follows typing. Unparsable text falls
        // back to 1500 by 1200.
        try {
            maxPanX = Integer.parseInt(this.maxPanXInput.method_1882().trim());
        }
        catch (Exception ignored) {
        }
        try {
            maxPanY = Integer.parseInt(this.maxPanYInput.method_1882().trim());
        }
        catch (Exception ignored) {
        }
        int diagW = modalW - 60;
        int diagH = 50;
        int diagX = modalX + 30;
        int diagY = modalY + 96;
        context.method_25294(diagX, diagY, diagX + diagW, diagY + diagH, 0x30FFFFFF);
        context.method_49601(diagX, diagY, diagW, diagH, 0xFF374151);
        // The floor of 200 avoids dividing by zero or a negative number. For 1500 by 1200 in a 250
        // by 50 box: scaleX = 250/3000, scaleY = 50/2400, and scale is the smaller times 0.8,
        // about 0.0167.
        float scaleX = (float)diagW / Math.max(maxPanX * 2, 200);
        float scaleY = (float)diagH / Math.max(maxPanY * 2, 200);
        float scale = Math.min(scaleX, scaleY) * 0.8f;
        int cX = diagX + diagW / 2;
        int cY = diagY + diagH / 2;
        // With that scale, the size is min(242, 50) = 50 by min(42, 40) = 40. The 8 px margin and
        // the 8 px minimum keep the rectangle visible for any input.
        int displayW = Math.min(diagW - 8, (int)(maxPanX * 2 * scale));
        int displayH = Math.min(diagH - 8, (int)(maxPanY * 2 * scale));
        if (displayW < 8) {
            displayW = 8;
        }
        if (displayH < 8) {
            displayH = 8;
        }
        int limitX = cX - displayW / 2;
        int limitY = cY - displayH / 2;
        context.method_25294(limitX, limitY, limitX + displayW, limitY + displayH, 0x302563EB);
        context.method_49601(limitX, limitY, displayW, displayH, 0xFF2563EB);
        // The viewport marker has a fixed size and is not scaled.
        int vpW = 18;
        int vpH = 10;
        context.method_25294(cX - vpW / 2, cY - vpH / 2, cX + vpW / 2, cY + vpH / 2, 0x60FFFFFF);
        context.method_49601(cX - vpW / 2, cY - vpH / 2, vpW, vpH, 0xFFFFFFFF);
        context.method_25294(cX - 1, cY - 1, cX + 1, cY + 1, 0xFF60A5FA);
        // Shows the parsed or fallback numbers inside the top-left of the limit rectangle.
        context.method_51433(this.field_22793, "\u2194 " + maxPanX, limitX + 3, limitY + 2, 0xFF60A5FA, false);
        context.method_51433(this.field_22793, "\u2195 " + maxPanY, limitX + 3, limitY + 12, 0xFF34D399, false);
    }
}
