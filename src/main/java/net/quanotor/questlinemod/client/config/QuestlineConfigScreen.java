/*
 * Settings screen with a centered panel that holds a language toggle and a button back to the
 * screen that opened it. Init and render each compute the same panel size from the wider of the
 * two button labels, so the buttons and the drawn frame line up. The toggle flips between ES and
 * EN and runs init again, so the labels and width are rebuilt in the new language.
 */
package net.quanotor.questlinemod.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.quanotor.questlinemod.client.gui.QuestlineScreen;
import net.quanotor.questlinemod.config.ModLanguageManager;

@Environment(EnvType.CLIENT)
public class QuestlineConfigScreen extends class_437 {

    private final class_437 parent;

    public QuestlineConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Questline Mod Settings"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Widgets are removed first because the language toggle calls init again. Without this,
        // each toggle would add another pair of buttons on top of the old ones.
        this.method_37067();

        String langLabel = ModLanguageManager.tr("Idioma / Language: Español (ES)", "Language / Idioma: English (EN)");
        String doneLabel = ModLanguageManager.tr("Guardar y Volver", "Save & Done");

        int maxLabelW = Math.max(this.field_22793.method_1727(langLabel), this.field_22793.method_1727(doneLabel));
        // Buttons are at least 220 wide and grow to the longer label plus 24 of padding. For
        // example, a 210-wide label gives 234, and the panel is 40 wider, at 274.
        int btnW = Math.max(220, maxLabelW + 24);

        int modalW = btnW + 40;
        int modalH = 150;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        int y = modalY + 45;

        // Toggle language button
        this.method_37063(new QuestlineScreen.FancyButton(
                modalX + 20, y, btnW, 24,
                class_2561.method_43470(langLabel),
                button -> {
                    if (ModLanguageManager.isEnglish()) {
                        ModLanguageManager.setLanguage("ES");
                    } else {
                        ModLanguageManager.setLanguage("EN");
                    }
                    this.method_25426(); // Re-init screen texts
                },
                true
        ));
        y += 35;

        // Done button
        this.method_37063(new QuestlineScreen.FancyButton(
                modalX + 20, y, btnW, 20,
                class_2561.method_43470(doneLabel),
                button -> {
                    this.field_22787.method_1507(parent);
                },
                false
        ));
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Skips the default screen background
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Faded background overlay
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0090D16);

        String langLabel = ModLanguageManager.tr("Idioma / Language: Español (ES)", "Language / Idioma: English (EN)");
        String doneLabel = ModLanguageManager.tr("Guardar y Volver", "Save & Done");

        // This repeats init's width math so the frame drawn here matches the buttons placed there,
        // so change both together.
        int maxLabelW = Math.max(this.field_22793.method_1727(langLabel), this.field_22793.method_1727(doneLabel));
        int btnW = Math.max(220, maxLabelW + 24);

        // Modal background
        int modalW = btnW + 40;
        int modalH = 150;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        context.method_49601(modalX, modalY, modalW, modalH, 0xFF64748B);

        String title = ModLanguageManager.tr("Configuración de Questline Mod", "Questline Mod Settings");
        context.method_25300(this.field_22793, title, modalX + (modalW / 2), modalY + 16, 0xFFFFFFFF);

        // Widgets are drawn after the overlay and panel, so the buttons sit on top of them.
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
