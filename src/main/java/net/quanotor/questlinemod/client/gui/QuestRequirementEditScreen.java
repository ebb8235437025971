package net.quanotor.questlinemod.client.gui;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.quanotor.questlinemod.config.ModLanguageManager;
import net.quanotor.questlinemod.quest.QuestProgressManager;
import net.quanotor.questlinemod.quest.QuestRequirement;

/**
 * Modal para configurar el requisito individual de una misión.
 * Se muestra como una ventana centrada sobre la pantalla.
 * Permite seleccionar el Item/Mob, la cantidad, y abrir pickers.
 */
@Environment(EnvType.CLIENT)
public class QuestRequirementEditScreen extends class_437 {

    private final class_437 parentScreen;
    private final String questType;
    /**
     * A copy of the caller's requirement. Pickers write into it right away, before Save is pressed.
     */
    private final QuestRequirement requirement;
    private final Consumer<QuestRequirement> onSave;

    private class_342 targetInput;
    private class_342 amountInput;

    public QuestRequirementEditScreen(class_437 parentScreen, String questType, QuestRequirement requirement, Consumer<QuestRequirement> onSave) {
        super(class_2561.method_43470(ModLanguageManager.tr("Configurar Requisito", "Configure Requirement")));
        this.parentScreen = parentScreen;
        // The type is upper-cased because the switches below match exact upper-case names; null
        // falls back to COLLECT.
        this.questType = questType != null ? questType.toUpperCase() : "COLLECT";
        // The screen edits a copy (or a new one for null), so Cancel leaves the caller's requirement
        // as it was and onSave receives an object the caller did not pass in.
        this.requirement = requirement != null ? requirement.deepCopy() : new QuestRequirement();
        this.onSave = onSave;
    }

    @Override
    protected void method_25426() {
        // This runs again each time a picker reopens this screen. The target is rebuilt from the
        // requirement's current value; a typed amount is kept.
        this.method_37067();
        int modalW = 320;
        int modalH = 160;
        // The modal is centred. For example, a width of 854 gives modalX = (854 - 320) / 2 = 267.
        // The size must match the 320x160 used in method_25394.
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;
        int fieldW = modalW - 30;

        int currentY = modalY + 30;

        // Target: Item o Mob — label dinámico según tipo
        String targetLabel = switch (questType) {
            case "KILL" -> "Mob";
            case "CRAFT" -> ModLanguageManager.tr("Item a craftear", "Item to craft");
            default -> ModLanguageManager.tr("Item a conseguir", "Item to collect"); // COLLECT y cualquier otro
        };
        this.targetInput = new class_342(this.field_22793, modalX + 15, currentY, fieldW - 70, 18, class_2561.method_43470(targetLabel));
        this.targetInput.method_1852(requirement.targetId != null ? requirement.targetId : "");
        this.method_37063(this.targetInput);

        this.method_37063(new QuestlineScreen.FancyButton(modalX + fieldW - 50, currentY, 55, 18, class_2561.method_43470(ModLanguageManager.tr("Elegir", "Choose")), b -> {
            if ("KILL".equalsIgnoreCase(questType)) {
                this.field_22787.method_1507(new EntitySelectionScreen(this, id -> {
                    // The chosen id is stored on the requirement, because reopening this screen
                    // rebuilds targetInput from requirement.targetId.
                    requirement.targetId = id;
                    this.field_22787.method_1507(this);
                }));
            } else {
                this.field_22787.method_1507(new ItemPickerScreen(this, id -> {
                    requirement.targetId = id;
                    this.field_22787.method_1507(this);
                }));
            }
        }, true));

        currentY += 28;

        // Cantidad
        String amountPlaceholder = ModLanguageManager.tr("Cantidad", "Amount");
        String typedAmount = this.amountInput != null ? this.amountInput.method_1882() : null;
        this.amountInput = new class_342(this.field_22793, modalX + 15 + 60, currentY, 80, 18, class_2561.method_43470(amountPlaceholder));
        // At first the field never shows less than 1, matching the minimum enforced on save.
        this.amountInput.method_1852(typedAmount != null ? typedAmount : String.valueOf(requirement.amount > 0 ? requirement.amount : 1));
        this.method_37063(this.amountInput);

        currentY += 30;

        // Botones inferiores
        int halfW = (fieldW - 10) / 2;
        String saveText = ModLanguageManager.tr("Guardar", "Save");
        String cancelText = ModLanguageManager.tr("Cancelar", "Cancel");

        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, currentY, halfW, 20, class_2561.method_43470(saveText), btn -> saveAndClose(), true));
        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15 + halfW + 10, currentY, halfW, 20, class_2561.method_43470(cancelText), btn -> this.field_22787.method_1507(parentScreen), false));
    }

    private void saveAndClose() {
        // The target is trimmed. An empty, non-numeric or out-of-int-range amount becomes 1, and 0
        // or negative values are raised to 1.
        requirement.targetId = targetInput.method_1882().trim();
        try {
            requirement.amount = Math.max(1, Integer.parseInt(amountInput.method_1882()));
        } catch (NumberFormatException e) {
            requirement.amount = 1;
        }

        // onSave runs before the parent screen is shown again.
        onSave.accept(requirement);
        this.field_22787.method_1507(parentScreen);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // El fondo se dibuja en method_25394
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The drawing order is background, dim, panel, labels, and then the widgets via super, so
        // the input fields end up on top.
        super.method_25420(guiGraphics, mouseX, mouseY, partialTick);

        // Dim general para oscurecer el fondo
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0090D16);

        int modalW = 320;
        int modalH = 160;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        guiGraphics.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        guiGraphics.method_49601(modalX, modalY, modalW, modalH, 0xFF7C3AED);

        String title = switch (questType) {
            case "KILL" -> ModLanguageManager.tr("Configurar Mob a Matar", "Configure Mob to Kill");
            case "CRAFT" -> ModLanguageManager.tr("Configurar Item a Craftear", "Configure Item to Craft");
            default -> ModLanguageManager.tr("Configurar Item a Conseguir", "Configure Item to Collect");
        };
        guiGraphics.method_25300(this.field_22793, title, modalX + modalW / 2, modalY + 6, 0xFFFFFFFF);

        int currentY = modalY + 30;

        // Labels
        String label = switch (questType) {
            case "KILL" -> "Mob:";
            case "CRAFT" -> "Item:";
            default -> "Item:";
        };
        guiGraphics.method_51433(this.field_22793, label, modalX + 15, currentY + 5, 0xFFE2E8F0, false);
        currentY += 28;
        guiGraphics.method_51433(this.field_22793, ModLanguageManager.tr("Cantidad:", "Amount:"), modalX + 15, currentY + 5, 0xFFE2E8F0, false);

        // targetInput is null until the first init. The preview line updates every frame as the
        // user types.
        if (targetInput != null && !targetInput.method_1882().isBlank()) {
            String formattedName = QuestProgressManager.formatTargetName(targetInput.method_1882());
            guiGraphics.method_51433(this.field_22793, "\u2192 " + formattedName, modalX + 15, modalY + modalH - 38, 0xFF94A3B8, false);
        }

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }
}
