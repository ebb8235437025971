/*
 * Small dialog for naming a new tab: a text field filled with a default name, plus Add and Cancel
 * buttons. Add trims the name, then appends it to the configured tab list and saves only if it is
 * non-empty and not already present. Both buttons then return to the parent screen. The panel is a
 * fixed 260 by 130 and is recomputed the same way in init and render.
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
public class AddTabScreen extends class_437 {

    private final class_437 parentScreen;
    private class_342 tabNameInput;

    public AddTabScreen(class_437 parentScreen) {
        super(class_2561.method_43470(ModLanguageManager.tr("Añadir Pestaña", "Add Tab")));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void method_25426() {
        // Clearing widgets first means a repeated init rebuilds the field and buttons instead of
        // adding duplicates.
        this.method_37067();

        int modalW = 260;
        int modalH = 130;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        // Text field for tab name
        tabNameInput = new class_342(this.field_22793, modalX + 15, modalY + 45, modalW - 30, 18, class_2561.method_43470("Nombre"));
        tabNameInput.method_1852(ModLanguageManager.tr("Nueva Pestaña", "New Tab"));
        this.method_37063(tabNameInput);

        // The two buttons split the width left after a 15 margin on each side and a 10 gap:
        // (260-40)/2 = 110 each, with the second starting 25+110 from the panel's left edge.
        int halfW = (modalW - 40) / 2;
        String addText = ModLanguageManager.tr("Añadir", "Add");
        String cancelText = ModLanguageManager.tr("Cancelar", "Cancel");

        this.method_37063(new QuestlineScreen.FancyButton(
                modalX + 15, modalY + 85, halfW, 20,
                class_2561.method_43470(addText),
                button -> {
                    String nameInput = tabNameInput.method_1882().trim();
                    // contains compares exact strings, so a name that differs only in case still
                    // counts as new. An empty or duplicate name is dropped without notice, and the
                    // dialog still closes.
                    if (!nameInput.isEmpty() && !QuestlineConfig.getData().tabs.contains(nameInput)) {
                        QuestlineConfig.getData().tabs.add(nameInput);
                        QuestlineConfig.saveData();
                    }
                    this.field_22787.method_1507(parentScreen);
                },
                true
        ));

        this.method_37063(new QuestlineScreen.FancyButton(
                modalX + 25 + halfW, modalY + 85, halfW, 20,
                class_2561.method_43470(cancelText),
                button -> this.field_22787.method_1507(parentScreen),
                false
        ));
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0090D16);

        int modalW = 260;
        int modalH = 130;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        // Modal frame
        context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        context.method_49601(modalX, modalY, modalW, modalH, 0x609CA3AF);

        super.method_25394(context, mouseX, mouseY, delta);

        // The title and label are drawn after super, so they appear above the widgets. The label
        // sits 15 above the text field, which is at 45.
        context.method_27534(this.field_22793, this.field_22785, modalX + modalW / 2, modalY + 10, 0xFFFFFFFF);
        String labelText = ModLanguageManager.tr("Nombre de la pestaña:", "Tab Name:");
        context.method_51433(this.field_22793, labelText, modalX + 15, modalY + 30, 0xFFE2E8F0, false);
    }
}
