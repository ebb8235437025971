/*
 * Tracks each player's quest progress: per-player maps from quest id to progress are loaded lazily
 * into a UUID-keyed cache from JSON files, and written back to whichever progress directory is
 * active at save time. Switching or clearing the world context first saves and empties that cache,
 * then points the directory at a world's "progress" folder, seeded with copies of the global
 * files, or back at the global folder. State queries, accepting, claiming rewards and a per-player
 * tick all read these maps. They recompute requirement counts from the player's inventory and
 * statistics, then save and sync to the client when something changed.
 */
package net.quanotor.questlinemod.quest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_7923;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.network.QuestNetworking;

public class QuestProgressManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path DEFAULT_PROGRESS_DIR = FabricLoader.getInstance().getConfigDir()
            .resolve("questlinemod").resolve("progress");

    /**
     * The captured generic type lets Gson build a map of QuestInstanceProgress values when
     * loading, instead of raw maps.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, QuestInstanceProgress>>() {
    }.getType();

    /**
     * Null means no world is selected and files go to DEFAULT_PROGRESS_DIR; only the world-context
     * methods set or reset it.
     */
    private static Path activeProgressDir = null;
    /**
     * Maps handed out by getProgress are changed in place by callers, so savePlayerProgress writes
     * exactly what they changed; entries stay until a world-context change clears the cache.
     */
    private static final Map<UUID, Map<String, QuestInstanceProgress>> cache = new HashMap<>();

    public static void init() {
        try {
            // Creates whichever directory is active at call time, which is the global one unless a
            // world context was already set; failures are only printed.
            Files.createDirectories(getActiveProgressDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Path getActiveProgressDir() {
        if (activeProgressDir != null) {
            return activeProgressDir;
        }
        return DEFAULT_PROGRESS_DIR;
    }

    /**
     * Saving runs before activeProgressDir changes because savePlayerProgress resolves each file
     * from the directory current at that moment; in the other order the previous world's progress
     * would be written into the new one.
     */
    public static void setWorldContext(Path worldDir) {
        // Salva o progresso atual antes de trocar de mundo
        saveAllCachedProgress();
        // Emptying the cache makes the next getProgress reload from the new directory instead of
        // serving maps from the previous world.
        cache.clear();

        if (worldDir == null) {
            activeProgressDir = null;
        } else {
            activeProgressDir = worldDir.resolve("progress");
            try {
                if (!Files.exists(activeProgressDir)) {
                    Files.createDirectories(activeProgressDir);
                }

                // Migração de progresso global para o mundo:
                // Se existem arquivos globais e o da pasta do mundo ainda não existe, copia.
                if (Files.exists(DEFAULT_PROGRESS_DIR)) {
                    // Only top-level .json files are copied, and a file already present in the
                    // world folder is never replaced by its global counterpart; a failed copy is
                    // ignored and the remaining files are still tried.
                    try (Stream<Path> stream = Files.list(DEFAULT_PROGRESS_DIR)) {
                        stream.filter(p -> !Files.isDirectory(p) && p.toString().endsWith(".json"))
                              .forEach(globalFile -> {
                                  Path target = activeProgressDir.resolve(globalFile.getFileName());
                                  if (!Files.exists(target)) {
                                      try {
                                          Files.copy(globalFile, target);
                                      } catch (Exception ignored) {
                                      }
                                  }
                              });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearWorldContext() {
        // Salva tudo antes de limpar o contexto
        saveAllCachedProgress();
        cache.clear();
        activeProgressDir = null; // Retorna para o global
    }

    public static void saveAllCachedProgress() {
        // Iterates over a snapshot of the keys rather than the live key set.
        for (UUID uuid : new ArrayList<>(cache.keySet())) {
            savePlayerProgress(uuid);
        }
    }

    /**
     * Resolves "<uuid>.json" inside the directory active at call time and creates that directory
     * if needed, so loads and saves follow the current world context.
     */
    private static File getPlayerFile(UUID uuid) {
        Path dir = getActiveProgressDir();
        try {
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir.resolve(uuid.toString() + ".json").toFile();
    }

    public static Map<String, QuestInstanceProgress> getProgress(UUID playerId) {
        // The file is read at most once per player per context: the first call loads and caches
        // the map, and later calls return that same mutable map.
        return cache.computeIfAbsent(playerId, QuestProgressManager::loadPlayerProgress);
    }

    /**
     * A missing file, an unreadable or malformed one, or JSON that parses to null all yield a new
     * empty map; errors are only printed.
     */
    private static Map<String, QuestInstanceProgress> loadPlayerProgress(UUID uuid) {
        File file = getPlayerFile(uuid);
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                Map<String, QuestInstanceProgress> data = GSON.fromJson(reader, MAP_TYPE);
                if (data != null)
                    return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new HashMap<>();
    }

    public static void savePlayerProgress(UUID uuid) {
        Map<String, QuestInstanceProgress> data = cache.get(uuid);
        // A player whose progress was never loaded has nothing cached, so nothing is written and
        // any existing file is left as it is.
        if (data == null)
            return;
        try (FileWriter writer = new FileWriter(getPlayerFile(uuid))) {
            GSON.toJson(data, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order: unknown or non-hexagon quests and quests with an unfinished
     * prerequisite are LOCKED even if already accepted. After that, no record or not accepted
     * gives AVAILABLE, completed gives CLAIMED or COMPLETED depending on rewardClaimed, and
     * anything else gives ACTIVE.
     */
    public static QuestState getQuestState(class_3222 player, QuestlineConfig.ElementData quest) {
        if (quest == null || !quest.isHexagonQuest())
            return QuestState.LOCKED;
        if (!arePrerequisitesMet(player, quest)) {
            return QuestState.LOCKED;
        }

        Map<String, QuestInstanceProgress> progress = getProgress(player.method_5667());
        QuestInstanceProgress prog = progress.get(quest.id);
        if (prog == null || !prog.accepted)
            return QuestState.AVAILABLE;

        if (prog.completed) {
            return prog.rewardClaimed ? QuestState.CLAIMED : QuestState.COMPLETED;
        } else {
            return QuestState.ACTIVE;
        }
    }

    // Variante para quando já temos o mapa de progresso em mãos
    public static QuestState getQuestState(UUID playerId, QuestlineConfig.ElementData quest,
            Map<String, QuestInstanceProgress> progress) {
        // Same decision order as the player overload, but it reads only the supplied map, so the
        // cache is neither loaded nor changed.
        if (quest == null || !quest.isHexagonQuest())
            return QuestState.LOCKED;
        if (!arePrerequisitesMet(playerId, quest, progress)) {
            return QuestState.LOCKED;
        }

        QuestInstanceProgress prog = progress.get(quest.id);
        if (prog == null || !prog.accepted)
            return QuestState.AVAILABLE;

        if (prog.completed) {
            return prog.rewardClaimed ? QuestState.CLAIMED : QuestState.COMPLETED;
        } else {
            return QuestState.ACTIVE;
        }
    }

    public static boolean arePrerequisitesMet(class_3222 player, QuestlineConfig.ElementData quest) {
        return arePrerequisitesMet(player.method_5667(), quest, getProgress(player.method_5667()));
    }

    public static boolean arePrerequisitesMet(UUID playerId, QuestlineConfig.ElementData quest,
            Map<String, QuestInstanceProgress> progress) {
        // A null or empty prerequisite list means the quest is never locked by prerequisites.
        if (quest.prerequisiteIds == null || quest.prerequisiteIds.isEmpty()) {
            return true;
        }

        // Every listed id needs a record with completed set, and claiming its reward is not
        // required; with prerequisites "a" and "b" where only "a" is completed, the result is
        // false.
        for (String prereqId : quest.prerequisiteIds) {
            QuestInstanceProgress prereq = progress.get(prereqId);
            if (prereq == null || !prereq.completed) {
                return false;
            }
        }
        return true;
    }

    public static void acceptQuest(class_3222 player, String questId) {
        QuestlineConfig.ElementData quest = QuestlineConfig.findElementById(questId);
        if (quest == null || !quest.isHexagonQuest())
            return;
        if (!arePrerequisitesMet(player, quest))
            return;

        Map<String, QuestInstanceProgress> progress = getProgress(player.method_5667());
        // A missing record is created and stored here; a quest that is already accepted only
        // triggers a resync and keeps its counts.
        QuestInstanceProgress inst = progress.computeIfAbsent(questId, k -> new QuestInstanceProgress());

        if (inst.accepted) {
            QuestNetworking.syncToPlayer(player);
            return;
        }

        // Acceptance resets completion, the claim flag and the counts, then recomputes at once, so
        // items already held or statistics already earned can complete the quest in this same
        // call.
        inst.accepted = true;
        inst.completed = false;
        inst.rewardClaimed = false;
        inst.progress.clear();

        updateQuestProgress(player, quest, inst);
        savePlayerProgress(player.method_5667());
        QuestNetworking.syncToPlayer(player);
    }

    public static void claimReward(class_3222 player, String questId) {
        QuestlineConfig.ElementData quest = QuestlineConfig.findElementById(questId);
        if (quest == null || !quest.isHexagonQuest())
            return;

        Map<String, QuestInstanceProgress> progress = getProgress(player.method_5667());
        QuestInstanceProgress inst = progress.get(questId);

        // Rewards are given only for a completed quest whose reward is not yet claimed, so
        // repeated calls stop here.
        if (inst == null || !inst.completed || inst.rewardClaimed)
            return;

        List<QuestReward> rewardList = quest.getRewards();
        if (rewardList != null && !rewardList.isEmpty()) {
            for (QuestReward r : rewardList) {
                // Empty entries and ids that resolve to no item are skipped without stopping the
                // remaining rewards.
                if (r == null || r.isEmpty()) continue;

                class_1792 item = resolveItem(r.itemId);
                if (item == null) continue;

                class_1799 stack = new class_1799(item, Math.max(1, r.amount));
                // When method_7394 returns false, the same stack is passed to method_7328.
                if (!player.method_31548().method_7394(stack)) {
                    player.method_7328(stack, false);
                }
            }
        }

        // rewardClaimed is set even when every entry was skipped, so a quest with no usable
        // rewards still moves to CLAIMED.
        inst.rewardClaimed = true;
        savePlayerProgress(player.method_5667());
        QuestNetworking.syncToPlayer(player);
    }

    /**
     * Runs checkOpStatus first, then re-evaluates every accepted, unfinished hexagon quest;
     * completed quests are never recounted here.
     */
    public static void tickPlayer(class_3222 player) {
        QuestNetworking.checkOpStatus(player);

        Map<String, QuestInstanceProgress> progress = getProgress(player.method_5667());
        boolean changed = false;

        for (QuestlineConfig.ElementData quest : QuestlineConfig.getData().elements) {
            if (!quest.isHexagonQuest()) continue;

            QuestInstanceProgress inst = progress.get(quest.id);
            if (inst != null && inst.accepted && !inst.completed) {
                // Counts as they were before recomputing, compared afterwards to detect increases.
                Map<String, Integer> before = new HashMap<>(inst.progress);
                boolean wasComplete = inst.completed;

                updateQuestProgress(player, quest, inst);

                // Considera mudança apenas se progrediu ou acabou de completar
                if (inst.completed && !wasComplete) {
                    changed = true;
                } else {
                    // Verifica se algum progresso individual aumentou
                    for (Map.Entry<String, Integer> entry : inst.progress.entrySet()) {
                        Object rawPrev = before.get(entry.getKey());
                        // A missing or null count reads as 0. Falling counts never set changed:
                        // going from 5 to 2 after dropping items updates the record in memory but
                        // is neither saved nor synced, while going from 3 to 5 triggers both.
                        int prev = rawPrev instanceof Number ? ((Number) rawPrev).intValue() : 0;
                        int cur = entry.getValue() instanceof Number ? ((Number) entry.getValue()).intValue() : 0;
                        if (cur > prev) {
                            changed = true;
                            break;
                        }
                    }
                }
            }
        }

        // Saves and syncs at most once per tick, however many quests changed.
        if (changed) {
            savePlayerProgress(player.method_5667());
            QuestNetworking.syncToPlayer(player);
        }
    }

    private static void updateQuestProgress(class_3222 player, QuestlineConfig.ElementData quest, QuestInstanceProgress inst) {
        // Sem requisitos definidos, nada é atualizado
        if (quest.requirements == null || quest.requirements.isEmpty()) {
            return;
        }

        // A null questType becomes "NONE", which matches no case in getRequirementCount, so every
        // count is 0.
        String type = quest.questType != null ? quest.questType.toUpperCase() : "NONE";
        boolean allDone = true;

        for (int i = 0; i < quest.requirements.size(); i++) {
            QuestRequirement req = quest.requirements.get(i);
            int current = getRequirementCount(player, type, req);
            // Stored progress is capped at the amount while completion compares the raw count:
            // amount 10 with 14 counted stores 10 and is done, and an amount of 0 or less is done
            // at once.
            inst.setProgress(i, Math.min(current, req.amount));

            if (current < req.amount) {
                allDone = false;
            }
        }
        // Completion is recomputed from the current counts, so it is true only when every
        // requirement is met in the same call.
        inst.completed = allDone;
    }

    /**
     * questType must be a non-null upper-case name to match a case; any other value adds nothing.
     * targetId may list alternatives separated by commas or pipes, and their counts are summed:
     * "minecraft:zombie|minecraft:skeleton" with 3 and 4 kills gives 7.
     */
    public static int getRequirementCount(class_3222 player, String questType, QuestRequirement req) {
        if (req == null || req.targetId == null || req.targetId.isBlank())
            return 0;

        String[] targets = req.targetId.split("[,|]");
        int total = 0;

        for (String target : targets) {
            String cleanTarget = target.trim();
            if (cleanTarget.isEmpty())
                continue;

            switch (questType) {
                case "COLLECT":
                    total += countItemInInventory(player, cleanTarget);
                    break;
                case "CRAFT":
                    class_1792 item = resolveItem(cleanTarget);
                    // For each target the larger value wins rather than the sum: crafting 2 while
                    // holding 5 contributes 5, not 7; an unresolvable target contributes 0.
                    if (item != null) {
                        // Checa via estatística de craft
                        int craftedStat = player.method_14248().method_15025(class_3468.field_15370.method_14956(item));
                        // Checa também itens no inventário
                        int invCount = countItemInInventory(player, cleanTarget);

                        // Usa o maior dos dois valores
                        total += Math.max(craftedStat, invCount);
                    }
                    break;
                case "KILL":
                    class_1299<?> entity = resolveEntity(cleanTarget);
                    // KILL uses only the statistic for the resolved entity type; an unresolvable
                    // target adds 0.
                    if (entity != null) {
                        total += player.method_14248().method_15025(class_3468.field_15403.method_14956(entity));
                    }
                    break;
            }
        }
        return total;
    }

    // Sem acesso a inventário ou estatísticas: sempre retorna 0
    public static int getRequirementCount(UUID playerId, String questType, QuestRequirement req,
            Map<String, QuestInstanceProgress> progress) {
        return 0;
    }

    /**
     * Sums the sizes of matching stacks across the three stack lists of method_31548(); an
     * unresolvable id counts 0.
     */
    private static int countItemInInventory(class_3222 player, String itemId) {
        class_1792 item = resolveItem(itemId);
        if (item == null)
            return 0;

        int count = 0;
        for (class_1799 stack : player.method_31548().field_7547) {
            if (stack.method_31574(item))
                count += stack.method_7947();
        }
        for (class_1799 stack : player.method_31548().field_7544) {
            if (stack.method_31574(item))
                count += stack.method_7947();
        }
        for (class_1799 stack : player.method_31548().field_7548) {
            if (stack.method_31574(item))
                count += stack.method_7947();
        }
        return count;
    }

    /**
     * Normalizes before lookup by trimming, lower-casing, turning spaces into underscores and
     * defaulting the namespace to "minecraft", so " Diamond Sword " becomes
     * "minecraft:diamond_sword". An invalid id makes method_12829 return null, and a lookup
     * yielding class_1802.field_8162 is also reported as null so callers skip it.
     */
    public static class_1792 resolveItem(String id) {
        if (id == null || id.isBlank()) return null;
        String clean = id.trim().toLowerCase().replace(" ", "_");
        String fullId = clean.contains(":") ? clean : "minecraft:" + clean;

        class_2960 loc = class_2960.method_12829(fullId);
        if (loc == null) return null;

        class_1792 item = class_7923.field_41178.method_10223(loc);
        return item == class_1802.field_8162 ? null : item;
    }

    public static class_1299<?> resolveEntity(String id) {
        if (id == null || id.isBlank()) return null;
        String clean = id.trim().toLowerCase().replace(" ", "_");
        String fullId = clean.contains(":") ? clean : "minecraft:" + clean;

        class_2960 loc = class_2960.method_12829(fullId);
        // Presence is checked with method_10250 before the lookup, so an unknown id returns null
        // rather than whatever method_10223 would give for it.
        if (loc == null || !class_7923.field_41177.method_10250(loc)) return null;

        return class_7923.field_41177.method_10223(loc);
    }

    /**
     * Turns an id into display text: "minecraft:iron_ingot" becomes "Iron Ingot" and
     * "Diamond_SWORD" becomes "Diamond Sword". Only the text after the last colon is kept, and
     * blank input, or input that is empty once underscores become spaces, gives "???".
     */
    public static String formatTargetName(String id) {
        if (id == null || id.isBlank())
            return "???";
        String raw = id.trim();
        // Se tiver namespace, pega apenas o path
        String path = raw.contains(":") ? raw.substring(raw.lastIndexOf(':') + 1) : raw;
        // Substitui underline por espaço e trima
        path = path.replace('_', ' ').trim();
        if (path.isEmpty())
            return "???";

        // Formata Title Case manualmente
        String[] words = path.split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty()) continue;
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase()).append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Returns the fraction of the summed requirement amounts reached by the stored counts: amounts
     * 10 and 5 with stored 4 and 5 give 9/15 = 0.6. Without requirements or stored counts the
     * result is 1 when completed and 0 otherwise; null requirements are skipped, and a total of 0
     * or less gives 0.
     */
    public static float getOverallProgress(QuestlineConfig.ElementData quest, QuestInstanceProgress inst) {
        if (inst == null) return 0f;
        if (quest == null || quest.requirements == null || quest.requirements.isEmpty()) {
            return inst.completed ? 1f : 0f;
        }
        if (inst.progress == null || inst.progress.isEmpty()) return inst.completed ? 1f : 0f;

        float total = 0f;
        float done = 0f;
        for (int i = 0; i < quest.requirements.size(); i++) {
            QuestRequirement req = quest.requirements.get(i);
            if (req == null) continue;
            total += req.amount;
            done += inst.getProgress(i);
        }
        return total > 0 ? (done / total) : 0f;
    }
}
