/*
 * Holds the client's copy of per-quest progress sent by the server, and shows HUD notices when an
 * update changes it. updateFromServer swaps in a copy of the new map and compares it with the old
 * map for each hexagon quest in QuestlineConfig. A quest that has just completed calls
 * showCompleted, and a rise in any objective calls show. All read methods answer from that one
 * static map.
 */
package net.quanotor.questlinemod.client.quest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.quanotor.questlinemod.client.gui.QuestProgressHud;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.quest.QuestInstanceProgress;
import net.quanotor.questlinemod.quest.QuestProgressManager;
import net.quanotor.questlinemod.quest.QuestState;

@Environment(EnvType.CLIENT)
public class ClientQuestProgress {
    private static Map<String, QuestInstanceProgress> progress = new HashMap<>();

    public static void updateFromServer(Map<String, QuestInstanceProgress> serverProgress) {
        Map<String, QuestInstanceProgress> oldProgress = progress;
        // The map is copied, so later edits to the caller's map do not reach this state. A null
        // update counts as an empty one.
        progress = serverProgress != null ? new HashMap<>(serverProgress) : new HashMap<>();
        detectAndNotify(oldProgress, progress);
    }

    public static void reset() {
        // The map is cleared in place, so the next update is compared with an empty map. Every
        // accepted quest that is already completed in that update then gets its completed notice
        // again.
        progress.clear();
    }

    private static void detectAndNotify(Map<String, QuestInstanceProgress> oldProg, Map<String, QuestInstanceProgress> newProg) {
        for (QuestlineConfig.ElementData quest : QuestlineConfig.getData().elements) {
            if (!quest.isHexagonQuest()) continue;
            String id = quest.id;
            if (id == null) continue;

            QuestInstanceProgress oldInst = oldProg.get(id);
            QuestInstanceProgress newInst = newProg.get(id);

            if (newInst == null || !newInst.accepted) continue;

            // A quest missing from the old map counts as not completed, so the first time it
            // arrives completed, the notice still fires.
            boolean wasCompleted = oldInst != null && oldInst.completed;
            boolean nowCompleted = newInst.completed;

            // Completion comes first. A quest that just completed shows only the completed notice.
            // Progress notices go only to quests that are neither completed nor have their reward
            // claimed.
            if (nowCompleted && !wasCompleted) {
                // Quest acaba de completarse
                QuestProgressHud.showCompleted(id);
            } else if (!newInst.rewardClaimed && !nowCompleted) {
                // Verificar si el progreso subió
                if (hasProgressChanged(oldInst, newInst)) {
                    QuestProgressHud.show(id);
                }
            }
        }
    }

    /**
     * Keys are objective indices written as decimal strings, and values that are not a Number
     * count as 0. Example: old {"0": 2} and new {"0": 3} gives 3 > 2, so the result is true. With
     * no old instance, every old value is 0.
     */
    private static boolean hasProgressChanged(QuestInstanceProgress oldInst, QuestInstanceProgress newInst) {
        if (newInst == null || newInst.progress == null) return false;
        for (var entry : newInst.progress.entrySet()) {
            int newVal = entry.getValue() instanceof Number ? ((Number) entry.getValue()).intValue() : 0;
            int oldVal = oldInst != null ? oldInst.getProgress(Integer.parseInt(entry.getKey())) : 0;
            if (newVal > oldVal) return true;
        }
        return false;
    }

    /**
     * This is the live map, not a copy. updateFromServer replaces it, so a map a caller holds on
     * to stops seeing later updates.
     */
    public static Map<String, QuestInstanceProgress> getProgress() {
        return progress;
    }

    public static QuestInstanceProgress getQuestProgress(String questId) {
        return progress.get(questId);
    }

    public static QuestState getQuestState(QuestlineConfig.ElementData quest) {
        // When class_310.method_1551().field_1724 is null, there is no player id, so every quest
        // reads as LOCKED.
        UUID playerId = class_310.method_1551().field_1724 != null
                ? class_310.method_1551().field_1724.method_5667() : null;
        if (playerId == null) return QuestState.LOCKED;
        // En el cliente se usa el mapa de progreso local
        return QuestProgressManager.getQuestState(playerId, quest, progress);
    }

    public static float getOverallProgress(QuestlineConfig.ElementData quest) {
        QuestInstanceProgress inst = progress.get(quest.id);
        return QuestProgressManager.getOverallProgress(quest, inst);
    }
}
