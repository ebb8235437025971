/*
 * Shows a modal listing the files from ExportManager.getImportableFiles, with one import button
 * per file, a button that opens the export folder, and a back button to the parent screen. Init
 * builds the widgets, and render draws the frame, title and status text around them. Both compute
 * the same modal rectangle from the screen size, so a layout change in one must be mirrored in the
 * other. The import callbacks and the empty-list case write statusMessage, and render picks its
 * colour from its wording.
 */
package net.quanotor.questlinemod.client.gui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.quanotor.questlinemod.config.ExportManager;
import net.quanotor.questlinemod.config.ModLanguageManager;

@Environment(EnvType.CLIENT)
public class ImportQuestpackScreen extends class_437 {
    
    private final class_437 parentScreen;
    private String statusMessage = "";

    public ImportQuestpackScreen(class_437 parentScreen) {
        super(class_2561.method_43470("Importar Questpack"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void method_25426() {
        // Clearing first keeps a re-init, such as after a resize, from stacking a second copy of
        // every button.
        this.method_37067();
        List<Path> files = ExportManager.getImportableFiles();
        
        int modalW = 340;
        int modalH = Math.min(this.field_22790 - 20, 260);
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;
        
        int fieldW = modalW - 30;
        int y = modalY + 30;
        
        if (!files.isEmpty()) {
            for (Path file : files) {
                // Rows stop before the bottom buttons: in a 300 px window modalY is 20 and the
                // limit is 245, so rows sit at y 50, 72 … 204, and the ninth (226) breaks, showing
                // eight files.
                if (y + 22 > modalY + modalH - 35) break;
                String name = file.getFileName().toString();
                this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, y, fieldW - 75, 18, class_2561.method_43470(name), b -> {}, false));
                this.method_37063(new QuestlineScreen.FancyButton(modalX + fieldW - 55, y, 70, 18, class_2561.method_43470(ModLanguageManager.tr("Importar", "Import")), b -> {
                    boolean success = ExportManager.importQuestpack(file);
                    // On success, a QuestlineScreen parent rebuilds its editor widgets so the
                    // imported content shows after going back; other parent types are left alone.
                    if (success) {
                        this.statusMessage = ModLanguageManager.tr("¡Importado con éxito!", "Imported successfully!");
                        if (this.parentScreen instanceof QuestlineScreen qScreen) {
                            qScreen.rebuildEditorWidgets();
                        }
                    } else {
                        this.statusMessage = ModLanguageManager.tr("Error al importar el archivo", "Failed to import file");
                    }
                }, true));
                y += 22;
            }
        } else {
            String emptyText = ModLanguageManager.tr("No se encontraron archivos (.zip / .json) en questexport/", "No (.zip / .json) files found in questexport/");
            this.statusMessage = emptyText;
        }

        String openFolderText = ModLanguageManager.tr("Abrir Carpeta Questexport", "Open Questexport Folder");
        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, modalY + modalH - 52, modalW - 30, 18, class_2561.method_43470(openFolderText), b -> {
            try {
                Path dir = ExportManager.EXPORT_DIR;
                if (!Files.exists(dir)) {
                    Files.createDirectories(dir);
                }
                // The folder is created first so the launched explorer.exe has a path to open; any
                // failure in creating or launching is swallowed silently.
                new ProcessBuilder("explorer.exe", dir.toAbsolutePath().toString()).start();
            } catch (Throwable ignored) {}
        }, false));

        String backText = ModLanguageManager.tr("Volver", "Back");
        this.method_37063(new QuestlineScreen.FancyButton(modalX + (modalW - 100) / 2, modalY + modalH - 28, 100, 18, class_2561.method_43470(backText), b -> {
            this.field_22787.method_1507(this.parentScreen);
        }, false));
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0090D16);

        int modalW = 340;
        int modalH = Math.min(this.field_22790 - 20, 260);
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        context.method_49601(modalX, modalY, modalW, modalH, 0xFF64748B);

        String title = ModLanguageManager.tr("Importar Questpack", "Import Questpack");
        context.method_25300(this.field_22793, title, modalX + modalW / 2, modalY + 8, 0xFFFFFFFF);

        if (!this.statusMessage.isBlank()) {
            // Both success strings contain one of these words; every other message, including the
            // empty-folder notice, gets the error colour.
            int msgColor = this.statusMessage.contains("éxito") || this.statusMessage.contains("success") ? 0xFF86EFAC : 0xFFFCA5A5;
            context.method_25300(this.field_22793, this.statusMessage, modalX + modalW / 2, modalY + modalH - 68, msgColor);
        }

        super.method_25394(context, mouseX, mouseY, delta);
    }
}
