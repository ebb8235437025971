/*
 * Shows one quest in a modal: an animated header icon, title and type, one progress line and bar
 * per requirement, then the rewards, with a claim or close button below. Quest state and
 * per-requirement counts come from ClientQuestProgress, while accepting and claiming go out
 * through ClientQuestNetworking. Init and render compute the same modal size from the requirement
 * count and whether rewards exist, so both formulas must change together. Render reads state and
 * progress again each frame. The button is chosen only in init, so it reflects the state when the
 * screen was built.
 */
package net.quanotor.questlinemod.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.quanotor.questlinemod.client.network.ClientQuestNetworking;
import net.quanotor.questlinemod.client.quest.ClientQuestProgress;
import net.quanotor.questlinemod.config.ModLanguageManager;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.quest.QuestInstanceProgress;
import net.quanotor.questlinemod.quest.QuestProgressManager;
import net.quanotor.questlinemod.quest.QuestRequirement;
import net.quanotor.questlinemod.quest.QuestReward;
import net.quanotor.questlinemod.quest.QuestState;

@Environment(EnvType.CLIENT)
public class QuestPlayScreen extends class_437 {
    private final class_437 parentScreen;
    private final QuestlineConfig.ElementData quest;

    public QuestPlayScreen(class_437 parentScreen, QuestlineConfig.ElementData quest) {
        super(class_2561.method_43470(quest.questTitle != null ? quest.questTitle : ModLanguageManager.tr("Misión", "Mission")));
        this.parentScreen = parentScreen;
        this.quest = quest;
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        // Opening the screen for an AVAILABLE or ACTIVE quest sends an accept. This runs on every
        // init, including re-inits after a resize, so the message can go out more than once.
        QuestState state = ClientQuestProgress.getQuestState(quest);
        if (state == QuestState.AVAILABLE || state == QuestState.ACTIVE) {
            ClientQuestNetworking.sendAcceptQuest(quest.id);
        }

        int reqCount = quest.requirements != null ? quest.requirements.size() : 1;
        int modalW = 320;
        // Height grows 22 px per requirement plus 40 when rewards exist, at least 250 and at most
        // the window height minus 16. Six requirements with rewards give 130+132+40 = 302; three
        // give 236, raised to 250. A null requirement list counts as one.
        int modalH = Math.min(this.field_22790 - 16, Math.max(250, 130 + reqCount * 22 + (quest.getRewards().isEmpty() ? 0 : 40)));
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        int btnY = modalY + modalH - 28;
        // Only COMPLETED gets the claim button; every other state, CLAIMED included, gets a plain
        // close button.
        if (state == QuestState.COMPLETED) {
            String claimText = ModLanguageManager.tr("Reclamar Recompensa", "Claim Reward");
            this.method_37063(new QuestlineScreen.FancyButton(modalX + 15, btnY, modalW - 30, 20, class_2561.method_43470(claimText), b -> {
                QuestInstanceProgress prog = ClientQuestProgress.getQuestProgress(quest.id);
                // Local progress is marked claimed before the request goes out, so this client
                // shows the claim without waiting for an update.
                if (prog != null) prog.rewardClaimed = true;
                ClientQuestNetworking.sendClaimReward(quest.id);
                this.field_22787.method_1507(this.parentScreen);
            }, true));
        } else {
            String closeText = ModLanguageManager.tr("Cerrar", "Close");
            this.method_37063(new QuestlineScreen.FancyButton(modalX + (modalW - 100) / 2, btnY, 100, 20, class_2561.method_43470(closeText), b -> {
                this.field_22787.method_1507(this.parentScreen);
            }, false));
        }
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0090D16);

        int reqCount = quest.requirements != null ? quest.requirements.size() : 1;
        int modalW = 320;
        int modalH = Math.min(this.field_22790 - 16, Math.max(250, 130 + reqCount * 22 + (quest.getRewards().isEmpty() ? 0 : 40)));
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        QuestState state = ClientQuestProgress.getQuestState(quest);
        // Completed and claimed quests share one border colour, active and available another, and
        // any other state a third.
        int borderColor = switch (state) {
            case COMPLETED, CLAIMED -> 0xFF10B981;
            case ACTIVE, AVAILABLE -> 0xFF64748B;
            default -> 0xFF475569;
        };

        context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        context.method_49601(modalX, modalY, modalW, modalH, borderColor);

        // Resolve the list of items and mobs to cycle in our unified dynamic display slot
        List<class_1792> itemList = new ArrayList<>();
        List<String> mobList = new ArrayList<>();

        if (quest.requirements != null && !quest.requirements.isEmpty()) {
            for (QuestRequirement req : quest.requirements) {
                if (req == null || req.targetId == null || req.targetId.isBlank()) continue;
                // For kill quests every target id is treated as a mob and never looked up as an
                // item.
                if ("KILL".equalsIgnoreCase(quest.questType)) {
                    // The contains checks give duplicate targets a single slot in the cycle.
                    if (!mobList.contains(req.targetId)) mobList.add(req.targetId);
                } else {
                    class_1792 item = QuestProgressManager.resolveItem(req.targetId);
                    if (item != null) {
                        if (!itemList.contains(item)) itemList.add(item);
                    } else {
                        // Fallback for non-item requirement types
                        if (!mobList.contains(req.targetId)) mobList.add(req.targetId);
                    }
                }
            }
        }

        // Fall back to the reward item when no requirement resolved
        if (itemList.isEmpty() && mobList.isEmpty() && quest.reward != null && quest.reward.itemId != null && !quest.reward.itemId.isBlank()) {
            class_1792 item = QuestProgressManager.resolveItem(quest.reward.itemId);
            if (item != null) itemList.add(item);
        }

        if (itemList.isEmpty() && mobList.isEmpty() && "KILL".equalsIgnoreCase(quest.questType)) {
            // A kill quest with no usable targets falls back to quest.entityId, or to zombie when
            // that is blank.
            String mId = (quest.entityId != null && !quest.entityId.isBlank()) ? quest.entityId : "zombie";
            mobList.add(mId);
        }

        class_1792 itemToRender = null;
        String mobIdToRender = null;

        // Mobs take priority over items. The index advances every 2000 ms and wraps: with three
        // entries at 5000 ms, 5000/2000 = 2 picks the third.
        if (!mobList.isEmpty()) {
            int mobIdx = (int) ((System.currentTimeMillis() / 2000) % mobList.size());
            mobIdToRender = mobList.get(mobIdx);
        } else if (!itemList.isEmpty()) {
            int itemIdx = (int) ((System.currentTimeMillis() / 2000) % itemList.size());
            itemToRender = itemList.get(itemIdx);
        }

        // Local coordinates for the header icon/slot rendering
        int headerX = modalX + 15;
        int headerY = modalY + 12;
        int headerSize = 44;

        if (mobIdToRender != null) {
            EntityRenderHelper.renderEntity(context, headerX, headerY, headerSize, headerSize, mouseX, mouseY, mobIdToRender);
        } else if (itemToRender != null) {
            // Item bobs gently up and down
            int floatY = (int) (Math.sin(System.currentTimeMillis() / 250.0) * 1.5);
            context.method_51427(new class_1799(itemToRender), headerX + 14, headerY + 14 + floatY);
        }

        String title = quest.questTitle != null ? quest.questTitle : ModLanguageManager.tr("Misión", "Mission");
        context.method_51433(this.field_22793, title, modalX + 68, modalY + 22, 0xFFFFFFFF, false);

        // Uppercasing makes the match case-insensitive; a null or unknown type gets the generic
        // label.
        String typeText = switch (quest.questType != null ? quest.questType.toUpperCase() : "") {
            case "COLLECT" -> ModLanguageManager.tr("📦 Conseguir Ítems", "📦 Collect Items");
            case "KILL" -> ModLanguageManager.tr("⚔ Matar Mobs", "⚔ Kill Mobs");
            case "CRAFT" -> ModLanguageManager.tr("🔨 Craftear Ítems", "🔨 Craft Items");
            default -> ModLanguageManager.tr("❓ Misión", "❓ Mission");
        };
        context.method_51433(this.field_22793, typeText, modalX + 68, modalY + 34, 0xFF94A3B8, false);

        int reqY = modalY + 68;
        context.method_51433(this.field_22793, ModLanguageManager.tr("Objetivos:", "Objectives:"), modalX + 15, reqY, 0xFFE2E8F0, false);
        reqY += 14;

        QuestInstanceProgress prog = ClientQuestProgress.getQuestProgress(quest.id);
        if (quest.requirements != null && !quest.requirements.isEmpty()) {
            for (int reqIdx = 0; reqIdx < quest.requirements.size(); reqIdx++) {
                QuestRequirement req = quest.requirements.get(reqIdx);
                // Progress is looked up by list position, so counts match requirements only while
                // their order is unchanged; without a progress record every count shows 0.
                int current = prog != null ? prog.getProgress(reqIdx) : 0;
                String name = QuestProgressManager.formatTargetName(req.targetId);
                String line = name + " (" + current + "/" + req.amount + ")";

                int textOffsetX = 15;
                // Kill rows always get an entity icon, falling back to zombie, while other rows
                // get an item icon only when the target resolves. With an icon the text moves from
                // 15 to 35 px.
                if ("KILL".equalsIgnoreCase(quest.questType)) {
                    String mId = (req.targetId != null && !req.targetId.isBlank()) ? req.targetId : "zombie";
                    EntityRenderHelper.renderEntity(context, modalX + 15, reqY - 2, 16, 16, mouseX, mouseY, mId);
                    textOffsetX = 35;
                } else {
                    class_1792 reqItem = QuestProgressManager.resolveItem(req.targetId);
                    if (reqItem != null) {
                        context.method_51427(new class_1799(reqItem), modalX + 15, reqY);
                        textOffsetX = 35;
                    }
                }

                // An amount of 0 or less gives an empty bar instead of dividing by zero, and
                // overshoot is capped at full. For example, 5 of 8 with an icon gives pct 0.625,
                // barW 320−35−25 = 260 and 162 px filled.
                float pct = req.amount > 0 ? (float) current / req.amount : 0f;
                int barW = modalW - textOffsetX - 25;
                int filled = (int) (barW * Math.min(1.0f, pct));

                context.method_51433(this.field_22793, line, modalX + textOffsetX, reqY, 0xFFE2E8F0, false);
                int barY = reqY + 10;
                context.method_25294(modalX + textOffsetX, barY, modalX + textOffsetX + barW, barY + 4, 0xFF1E293B);
                // The bar switches to the completed colour once the count reaches the amount.
                int barColor = pct >= 1.0f ? 0xFF10B981 : 0xFF3B82F6;
                context.method_25294(modalX + textOffsetX, barY, modalX + textOffsetX + filled, barY + 4, barColor);
                // Rows with an icon advance 20 px, rows without 18.
                reqY += textOffsetX > 15 ? 20 : 18;
            }
        } else {
            context.method_51433(this.field_22793, ModLanguageManager.tr("Sin requisitos configurados", "No requirements configured"), modalX + 15, reqY, 0xFF64748B, false);
            reqY += 16;
        }

        List<QuestReward> rewardsList = quest.getRewards();
        if (rewardsList != null && !rewardsList.isEmpty()) {
            reqY += 2;
            context.method_51433(this.field_22793, ModLanguageManager.tr("Recompensas:", "Rewards:"), modalX + 15, reqY, 0xFFFBBF24, false);
            reqY += 14;

            int rX = modalX + 15;
            for (QuestReward r : rewardsList) {
                // Null or empty rewards, and rewards whose item does not resolve, are skipped
                // without taking horizontal space.
                if (r == null || r.isEmpty()) continue;
                class_1792 item = QuestProgressManager.resolveItem(r.itemId);
                if (item != null) {
                    // The stack count is at least 1, so a zero or negative amount still draws one
                    // item. The xN label appears only above 1 and widens the step by its text
                    // width.
                    context.method_51427(new class_1799(item, Math.max(1, r.amount)), rX, reqY);
                    if (r.amount > 1) {
                        context.method_51433(this.field_22793, "x" + r.amount, rX + 16, reqY + 4, 0xFFFDE68A, false);
                        rX += 22 + this.field_22793.method_1727("x" + r.amount);
                    } else {
                        rX += 22;
                    }
                }
            }
        }

        // Drawn last so the claim or close button lies above the modal.
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
