/*
 * Edits one hexagon quest element in a modal form. The constructor copies the element's title,
 * size, type, textures, requirements, rewards and first prerequisite into screen-local state, and
 * method_25426 rebuilds every widget from that state. Each button changes that state and calls
 * method_25426 again, which first pulls typed text back into the draft through
 * saveCurrentInputState so rebuilds do not lose edits. Picker and requirement screens are given
 * this screen and a callback that updates state and rebuilds. Only saveAndClose writes back into
 * the element, registers it in QuestlineConfig when new, saves, and returns to the parent screen.
 */
package net.quanotor.questlinemod.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.quanotor.questlinemod.config.ModLanguageManager;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.quest.QuestProgressManager;
import net.quanotor.questlinemod.quest.QuestRequirement;
import net.quanotor.questlinemod.quest.QuestReward;

@Environment(EnvType.CLIENT)
public class EditHexagonQuestScreen extends class_437 {

    /**
     * Screen shown again after Save or Cancel.
     */
    private final class_437 parentScreen;
    /**
     * Live config object; it is changed only in saveAndClose, so Cancel leaves it as it was.
     */
    private final QuestlineConfig.ElementData element;
    /** Holds title, size and entityId while editing, so Cancel leaves the element untouched. */
    private final QuestlineConfig.ElementData draft;
    /**
     * When true, saveAndClose appends the element to the config element list and gives it a random
     * UUID if its id is missing or empty.
     */
    private final boolean isNew;

    private class_342 titleInput;

    private class_342 widthInput;
    private class_342 heightInput;
    /**
     * One amount box per displayed reward, kept index-aligned with rewards; it is cleared and
     * refilled on each rebuild.
     */
    private final List<class_342> rewardAmountInputs = new ArrayList<>();

    /**
     * Always upper case: "COLLECT", "CRAFT" or "KILL" after a button press, or the element's
     * stored type uppercased.
     */
    private String selectedType;
    /**
     * Empty string means no prerequisite; otherwise it holds one element id.
     */
    private String selectedPrerequisite = "";

    /**
     * Working lists edited here; the element's own lists are replaced with copies of these only on
     * save.
     */
    private final List<QuestRequirement> requirements = new ArrayList<>();
    private final List<QuestReward> rewards = new ArrayList<>();

    /**
     * Empty means the default texture; the button label then shows quest1.png or quest3.png while
     * the stored path stays empty.
     */
    private String selectedNormalTex = "";
    private String selectedHoverTex = "";
    /**
     * No widget on this screen changes this value; saveAndClose writes it back as loaded.
     */
    private String selectedCompletedTex = "";

    public EditHexagonQuestScreen(class_437 parentScreen, QuestlineConfig.ElementData element, boolean isNew) {
        super(class_2561.method_43470("Configurar Misión"));
        this.parentScreen = parentScreen;
        this.element = element;
        this.isNew = isNew;
        this.draft = element.deepCopy();

        // Non-positive stored sizes fall back to 30, so a fresh element opens at 30 by 30.
        if (this.draft.width <= 0)
            this.draft.width = 30;
        if (this.draft.height <= 0)
            this.draft.height = 30;

        // A null or "NONE" type defaults to COLLECT; a stored "kill" becomes "KILL", so the
        // equalsIgnoreCase checks and the saved value agree.
        this.selectedType = (element.questType != null && !element.questType.equals("NONE"))
                ? element.questType.toUpperCase()
                : "COLLECT";

        this.selectedNormalTex = (element.texturePath != null) ? element.texturePath : "";
        this.selectedHoverTex = (element.hoverTexturePath != null) ? element.hoverTexturePath : "";
        this.selectedCompletedTex = (element.pressedTexturePath != null) ? element.pressedTexturePath : "";

        // Null entries become blank requirements rather than being dropped, so the row count
        // matches the stored list.
        if (element.requirements != null) {
            for (QuestRequirement r : element.requirements) {
                requirements.add(r != null ? r.deepCopy() : new QuestRequirement());
            }
        }

        // The rewards list wins; the single reward field is read only when that list is null or
        // empty. Null or empty rewards are skipped either way.
        if (element.rewards != null && !element.rewards.isEmpty()) {
            for (QuestReward r : element.rewards) {
                if (r != null && !r.isEmpty())
                    rewards.add(r.deepCopy());
            }
        } else if (element.reward != null && !element.reward.isEmpty()) {
            rewards.add(element.reward.deepCopy());
        }

        // Only the first prerequisite id is kept; saveAndClose writes back a list of at most one.
        if (element.prerequisiteIds != null && !element.prerequisiteIds.isEmpty()) {
            this.selectedPrerequisite = element.prerequisiteIds.get(0);
        }
    }

    // ==========================================
    // SÍNCRONIZACIÓN DE DATOS (Prevención de borrado al recargar)
    // ==========================================

    private void saveCurrentInputState() {
        // A blank title is ignored and the previous draft title is kept; a non-blank one also
        // becomes the element text.
        if (this.titleInput != null) {
            String val = this.titleInput.method_1882().trim();
            if (!val.isEmpty()) {
                this.draft.questTitle = val;
                this.draft.text = val;
            }
        }

        // Non-numeric sizes leave the draft unchanged, and no clamp applies here: typing "-3"
        // stores -3, which the rebuild then shows as 30 because the boxes are filled only from
        // positive values.
        if (this.widthInput != null) {
            try {
                this.draft.width = Integer.parseInt(this.widthInput.method_1882());
            } catch (NumberFormatException ignored) {}
        }
        if (this.heightInput != null) {
            try {
                this.draft.height = Integer.parseInt(this.heightInput.method_1882());
            } catch (NumberFormatException ignored) {}
        }

        // Amounts are clamped to at least 1, so "0" gives 1, while "abc" keeps the previous
        // amount. Bounding by both sizes covers the lists differing in length.
        for (int i = 0; i < rewards.size() && i < rewardAmountInputs.size(); i++) {
            try {
                rewards.get(i).amount = Math.max(1, Integer.parseInt(rewardAmountInputs.get(i).method_1882()));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Rebuilds the whole form. It runs on first display and again after every state change, so
     * every widget reference is replaced each time.
     */
    @Override
    protected void method_25426() {
        // Capturar texto en pantalla antes de destruir y recrear botones
        saveCurrentInputState();

        // Removes the old widgets before new ones are added; without this each rebuild would stack
        // duplicate buttons and boxes.
        this.method_37067();

        int modalW = 350;
        // Modal height is capped at 420 but shrinks on short windows, keeping an 8-pixel margin. A
        // 300-high window gives modalH 284 and modalY 8. method_25394 repeats this arithmetic and
        // must stay in step with it.
        int modalH = Math.min(this.field_22790 - 16, 420);
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = Math.max(8, (this.field_22790 - modalH) / 2);
        // With modalW 350, fieldW is 320, which the button widths below divide up.
        int fieldW = modalW - 30;

        int y = modalY + 22;

        this.titleInput = new class_342(this.field_22793, modalX + 65, y, fieldW - 100, 18,
                class_2561.method_43470("Título"));

        // Al reconstruir en runtime, usamos el valor seguro guardado en el objeto
        // 'draft'
        this.titleInput
                .method_1852(draft.questTitle != null ? draft.questTitle : ModLanguageManager.tr("Nueva Misión", "New Mission"));
        this.method_37063(titleInput);
        y += 24;

        // Three type buttons share fieldW with two 5-pixel gaps: (320 - 10) / 3 = 103 each.
        int typeBtnW = (fieldW - 10) / 3;
        String collectLabel = ModLanguageManager.tr("Conseguir", "Collect");
        String craftLabel = ModLanguageManager.tr("Craftear", "Craft");
        String killLabel = ModLanguageManager.tr("Matar", "Kill");

        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, y, typeBtnW, 20,
                class_2561.method_43470(collectLabel), b -> {
                    // Switching type drops all requirements, since their targets belong to the old
                    // type, and resets the draft entity id to "player", or to "zombie" for KILL.
                    // Pressing the already active type does nothing.
                    if (!"COLLECT".equalsIgnoreCase(selectedType)) {
                        saveCurrentInputState(); // Salvamos antes del reinicio
                        selectedType = "COLLECT";
                        requirements.clear();
                        draft.entityId = "player";
                        this.method_25426();
                    }
                }, "COLLECT".equalsIgnoreCase(selectedType)));

        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15 + typeBtnW + 5, y, typeBtnW, 20,
                class_2561.method_43470(craftLabel), b -> {
                    if (!"CRAFT".equalsIgnoreCase(selectedType)) {
                        selectedType = "CRAFT";
                        requirements.clear();
                        draft.entityId = "player";
                        this.method_25426();
                    }
                }, "CRAFT".equalsIgnoreCase(selectedType)));

        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15 + (typeBtnW + 5) * 2, y, typeBtnW, 20,
                class_2561.method_43470(killLabel), b -> {
                    if (!"KILL".equalsIgnoreCase(selectedType)) {
                        selectedType = "KILL";
                        requirements.clear();
                        draft.entityId = "zombie";
                        this.method_25426();
                    }
                }, "KILL".equalsIgnoreCase(selectedType)));
        y += 24;

        // At most six requirement rows are drawn. Each row opens the editor for its index, and its
        // X button removes that entry and rebuilds, which renumbers the rows.
        for (int i = 0; i < requirements.size() && i < 6; i++) {
            final int idx = i;
            QuestRequirement req = requirements.get(i);
            String label = formatReqLabel(req);
            this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, y, fieldW - 30, 18,
                    class_2561.method_43470((i + 1) + ". " + label), b -> openRequirementEditor(idx),
                    false));
            this.method_37063(new QuestlineScreen.FancyButton(modalX + fieldW - 10, y, 22, 18,
                    class_2561.method_43470("X"), b -> {
                        requirements.remove(idx);
                        this.method_25426();
                    }, false));
            y += 20;
        }
        // The add button disappears once six requirements exist.
        if (requirements.size() < 6) {
            String addReqText = ModLanguageManager.tr("+ Añadir Requisito", "+ Add Requirement");
            this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, y, fieldW, 18,
                    class_2561.method_43470(addReqText + " (" + requirements.size() + "/6)"),
                    b -> openRequirementEditor(-1), true));
            y += 22;
        }

        String normLabel = ModLanguageManager.tr("Tex Base: ", "Base Tex: ") + (selectedNormalTex.isBlank() ? "quest1.png" : selectedNormalTex);
        String hoverLabel = ModLanguageManager.tr("Hover: ", "Hover: ") + (selectedHoverTex.isBlank() ? "quest3.png" : selectedHoverTex);

        int texBtnW = (fieldW - 5) / 2;
        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, y, texBtnW, 18,
                class_2561.method_43470(normLabel), b -> {
                    saveCurrentInputState(); // Salvamos antes de abrir selector de imagen
                    // The picker is handed this screen and a callback that stores the chosen path
                    // and rebuilds, so the label updates.
                    this.field_22787.method_1507(new ImageSelectionScreen(this, (path) -> {
                        this.selectedNormalTex = path;
                        this.method_25426();
                    }));
                }, !selectedNormalTex.isBlank()));
        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15 + texBtnW + 5, y, texBtnW, 18,
                class_2561.method_43470(hoverLabel), b -> {
                    saveCurrentInputState();
                    this.field_22787.method_1507(new ImageSelectionScreen(this, (path) -> {
                        this.selectedHoverTex = path;
                        this.method_25426();
                    }));
                }, !selectedHoverTex.isBlank()));
        y += 22;

        // Amount boxes are recreated below, so the old ones are discarded here; their values were
        // saved at the top of the method.
        rewardAmountInputs.clear();
        // Up to five reward rows, each with an item button, an amount box and a remove button.
        for (int i = 0; i < rewards.size() && i < 5; i++) {
            final int rIdx = i;
            QuestReward rew = rewards.get(i);

            String itemLabel = rew.isEmpty() ? ModLanguageManager.tr("Elegir Item...", "Select Item...") :
                    QuestProgressManager.formatTargetName(rew.itemId);
            int itemBtnW = fieldW - 75;
            this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, y, itemBtnW, 18,
                    class_2561.method_43470("Rec " + (i + 1) + ": " + itemLabel), b -> {
                        saveCurrentInputState(); // Salvamos textos y cantidades ingresadas antes de buscar
                                                 // item
                        this.field_22787.method_1507(new ItemPickerScreen(this, (itemIdStr) -> {
                            // Sets itemId on the same QuestReward object captured as rew, so the
                            // change lands in rewards without an index lookup; a non-positive
                            // amount becomes 1.
                            rew.itemId = itemIdStr;
                            if (rew.amount <= 0)
                                rew.amount = 1;
                            this.method_25426();
                        }));
                    }, !rew.isEmpty()));

            class_342 amtBox = new class_342(this.field_22793, modalX + 15 + itemBtnW + 4, y, 40,
                    18, class_2561.method_43470("Cant"));
            // Non-positive amounts display as 1.
            amtBox.method_1852(String.valueOf(rew.amount > 0 ? rew.amount : 1));
            rewardAmountInputs.add(amtBox);
            this.method_37063(amtBox);

            this.method_37063(new QuestlineScreen.FancyButton(modalX + fieldW - 12, y, 22, 18,
                    class_2561.method_43470("X"), b -> {
                        // Keep amount inputs aligned with their rewards after removal
                        saveCurrentInputState();
                        // Saving first keeps the typed amounts of the other rows. Removing the box
                        // at the same index keeps both lists aligned until the rebuild clears the
                        // boxes.
                        rewards.remove(rIdx);
                        rewardAmountInputs.remove(rIdx);
                        this.method_25426();
                    }, false));
            y += 20;
        }
        if (rewards.size() < 5) {
            String addRewText = ModLanguageManager.tr("+ Añadir Recompensa", "+ Add Reward");
            this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, y, fieldW, 18,
                    class_2561.method_43470(addRewText + " (" + rewards.size() + "/5)"), b -> {
                        // A new reward starts empty and shows "Select Item..."; empty rewards are
                        // dropped on save.
                        rewards.add(new QuestReward());
                        this.method_25426();
                    }, true));
            y += 22;
        }

        // Computed once per rebuild and captured by the prerequisite button, so each click steps
        // through the list as it stood at that rebuild.
        List<String> otherQuests = getOtherQuestIds();

        String prereqLabel = selectedPrerequisite.isEmpty() ? ModLanguageManager.tr("Requiere: Ninguna", "Requires: None") :
                ModLanguageManager.tr("Requiere: ", "Requires: ") + getQuestTitle(selectedPrerequisite);
        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, y, fieldW, 18,
                class_2561.method_43470(prereqLabel), b -> cyclePrerequisite(otherQuests),
                !selectedPrerequisite.isEmpty()));
        y += 22;

        // Width and height boxes split the remaining space: (320 - 80) / 2 = 120 each.
        int dimW = (fieldW - 80) / 2;
        this.widthInput = new class_342(this.field_22793, modalX + 15 + 45, y, dimW, 18,
                class_2561.method_43470("Ancho"));
        this.widthInput.method_1852(String.valueOf(draft.width > 0 ? draft.width : 30));
        this.method_37063(widthInput);

        this.heightInput = new class_342(this.field_22793, modalX + 15 + 45 + dimW + 30, y, dimW, 18,
                class_2561.method_43470("Alto"));
        this.heightInput.method_1852(String.valueOf(draft.height > 0 ? draft.height : 30));
        this.method_37063(heightInput);
        y += 24;

        int halfW = (fieldW - 10) / 2;
        String saveLabel = ModLanguageManager.tr("Guardar", "Save");
        String cancelLabel = ModLanguageManager.tr("Cancelar", "Cancel");
        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, y, halfW, 20, class_2561.method_43470(saveLabel),
                b -> saveAndClose(), true));
        // Cancel only switches back to the parent. The element and config are untouched because
        // all edits live in draft and the local lists.
        this.method_37063(new QuestlineScreen.FancyButton(modalX + 15 + halfW + 10, y, halfW, 20,
                class_2561.method_43470(cancelLabel), b -> this.field_22787.method_1507(parentScreen), false));
    }

    /**
     * Index -1 means add a new requirement; otherwise the existing entry is passed in and replaced
     * by whatever the editor returns. The editor also receives the current type.
     */
    private void openRequirementEditor(int index) {
        saveCurrentInputState(); // Guardar estado antes de abrir el modal de requerimientos (por si se navega
                                 // atrás)
        QuestRequirement req = index >= 0 ? requirements.get(index) : new QuestRequirement();
        this.field_22787.method_1507(new QuestRequirementEditScreen(this, selectedType, req, (saved) -> {
            if (index >= 0)
                requirements.set(index, saved);
            else
                requirements.add(saved);
            this.method_25426();
        }));
    }

    /**
     * Cycles None, then each other quest in order, then None again: with ids [a, b], clicks go ""
     * to a to b to "". An id no longer in the list also resets to None.
     */
    private void cyclePrerequisite(List<String> otherQuests) {
        if (otherQuests.isEmpty()) {
            selectedPrerequisite = "";
            return;
        }
        if (selectedPrerequisite.isEmpty()) {
            selectedPrerequisite = otherQuests.get(0);
        } else {
            int idx = otherQuests.indexOf(selectedPrerequisite);
            if (idx >= 0 && idx < otherQuests.size() - 1) {
                selectedPrerequisite = otherQuests.get(idx + 1);
            } else {
                selectedPrerequisite = "";
            }
        }
        this.method_25426();
    }

    /**
     * Collects every hexagon quest in the config except the one being edited, compared by id.
     */
    private List<String> getOtherQuestIds() {
        List<String> ids = new ArrayList<>();
        for (QuestlineConfig.ElementData e : QuestlineConfig.getData().elements) {
            if (e.isHexagonQuest() && !e.id.equals(element.id))
                ids.add(e.id);
        }
        return ids;
    }

    private String getQuestTitle(String id) {
        QuestlineConfig.ElementData e = QuestlineConfig.findElementById(id);
        // Falls back to the first eight characters of the id when the quest is missing or has no
        // title.
        return (e != null && e.questTitle != null) ? e.questTitle : id.substring(0, 8);
    }

    /**
     * Builds labels such as "name x3" from formatTargetName and the amount.
     */
    private String formatReqLabel(QuestRequirement req) {
        String name = QuestProgressManager.formatTargetName(req.targetId);
        return name + " x" + req.amount;
    }

    /**
     * Writes every edited value into the live element, then saves the whole config and returns to
     * the parent.
     */
    private void saveAndClose() {
        element.type = "HEXAGON_QUEST";
        String rawTitle = this.titleInput.method_1882().trim();
        // The title is read straight from the box; a blank one becomes the localized default.
        element.questTitle = !rawTitle.isEmpty() ? rawTitle : ModLanguageManager.tr("Nueva Misión", "New Mission");
        element.questType = selectedType;
        element.entityId = draft.entityId;

        element.texturePath = selectedNormalTex;
        element.hoverTexturePath = selectedHoverTex;
        element.pressedTexturePath = selectedCompletedTex;

        // Fresh lists of deepCopy results replace the element's lists instead of sharing this
        // screen's list objects.
        element.requirements = new ArrayList<>();

        // We deep copy requirements to keep the GUI memory safe
        for (QuestRequirement r : this.requirements) {
            element.requirements.add(r.deepCopy());
        }

        element.rewards = new ArrayList<>();
        // Amounts are read again from the boxes. A box that fails to parse keeps the reward's
        // amount, forcing it to 1 if it is not positive.
        for (int i = 0; i < rewards.size() && i < rewardAmountInputs.size(); i++) {
            try {
                rewards.get(i).amount = Math.max(1, Integer.parseInt(rewardAmountInputs.get(i).method_1882()));
            } catch (Exception e) {
                if (rewards.get(i).amount <= 0)
                    rewards.get(i).amount = 1;
            }
        }

        // Rellenar la lista "element.rewards" con las recompensas válidas mediante copia defensiva
        for (QuestReward r : rewards) {
            if (r != null && !r.isEmpty()) {
                element.rewards.add(r.deepCopy());
            }
        }

        // The single reward field mirrors the first kept reward, or a blank reward when none
        // remain, so readers of either field see matching data.
        if (!element.rewards.isEmpty()) {
            element.reward = element.rewards.get(0).deepCopy();
        } else {
            element.reward = new QuestReward();
        }

        element.prerequisiteIds = new ArrayList<>();
        if (!selectedPrerequisite.isEmpty())
            element.prerequisiteIds.add(selectedPrerequisite);

        // Sizes are clamped to at least 10, so "5" saves as 10. If either box fails to parse, both
        // become 30, even a width that parsed.
        try {
            element.width = Math.max(10, Integer.parseInt(widthInput.method_1882()));
            element.height = Math.max(10, Integer.parseInt(heightInput.method_1882()));
        } catch (NumberFormatException ignored) {
            element.width = 30;
            element.height = 30;
        }

        element.text = element.questTitle;
        element.action = "NONE";

        // Existing elements are already in the config and were changed in place; only new ones are
        // appended.
        if (isNew) {
            if (element.id == null || element.id.isEmpty())
                element.id = UUID.randomUUID().toString();
            QuestlineConfig.getData().elements.add(element);
        }

        QuestlineConfig.saveData();
        this.field_22787.method_1507(parentScreen);
    }

    /**
     * Returns the first requirement's target if it is set, else the draft entity id for KILL
     * quests, else an empty string.
     */
    private String getPrimaryTargetId() {
        if (!requirements.isEmpty() && requirements.get(0).targetId != null && !requirements.get(0).targetId.isBlank()) {
            return requirements.get(0).targetId;
        }

        if ("KILL".equalsIgnoreCase(selectedType) && draft.entityId != null && !draft.entityId.isBlank()) {
            return draft.entityId;
        }

        return "";
    }

    /**
     * Creates a first requirement with amount 1 when none exists; otherwise it retargets the first
     * one and raises a non-positive amount to 1.
     */
    private void setPrimaryTargetId(String id) {
        if (requirements.isEmpty()) {
            QuestRequirement req = new QuestRequirement();
            req.targetId = id;
            req.amount = 1;
            requirements.add(req);
        } else {
            requirements.get(0).targetId = id;
            if (requirements.get(0).amount <= 0)
                requirements.get(0).amount = 1;
        }
    }

    /**
     * Left empty so that any call to it during the inherited render path paints nothing over the
     * modal; the background is drawn once at the start of method_25394.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        // Dims the whole window behind the modal.
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0090D16);

        int modalW = 350;
        int modalH = Math.min(this.field_22790 - 16, 420);
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = Math.max(8, (this.field_22790 - modalH) / 2);

        guiGraphics.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        guiGraphics.method_49601(modalX, modalY, modalW, modalH, 0xFF64748B);

        String mainTitle = ModLanguageManager.tr("Configurar Misión", "Configure Mission");
        guiGraphics.method_25300(this.field_22793, mainTitle, modalX + modalW / 2 - 30, modalY + 6, 0xFFFFFFFF);

        // A throwaway element drawn as a 44 by 44 preview in the modal's top-right corner and
        // rebuilt each frame from the current state. It shares the requirements list by reference.
        QuestlineConfig.ElementData previewData = new QuestlineConfig.ElementData();
        previewData.x = modalX + modalW - 55;
        previewData.y = modalY + 8;
        previewData.width = 44;
        previewData.height = 44;
        previewData.questTitle = this.titleInput != null ? this.titleInput.method_1882().trim() : ModLanguageManager.tr("Misión", "Mission");
        previewData.questType = selectedType;

        previewData.texturePath = selectedNormalTex;
        previewData.hoverTexturePath = selectedHoverTex;

        previewData.requirements = this.requirements;

        // The hover test includes all four edges of the preview bounds.
        boolean previewHovered = mouseX >= previewData.x && mouseX <= previewData.x + previewData.width
                && mouseY >= previewData.y && mouseY <= previewData.y + previewData.height;
        HexagonRenderer.renderQuestHexagon(guiGraphics, this.field_22793, previewData, previewHovered, true, mouseX,
                mouseY);

        int y = modalY + 22;
        String titleLabel = ModLanguageManager.tr("Título:", "Title:");
        // The label sits at y + 5, beside titleInput, which method_25426 placed at the same y.
        guiGraphics.method_51433(this.field_22793, titleLabel, modalX + 15, y + 5, 0xFFE2E8F0, false);

        // Called last so the widgets are drawn on top of the modal panel and the preview.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }
}
