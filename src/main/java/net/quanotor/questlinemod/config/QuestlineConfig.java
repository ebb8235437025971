/*
 * Holds the questline layout, its tabs and its quest elements in one static QuestlineData, and
 * keeps that object in step with a JSON file through Gson. getActiveFile picks the file that is
 * read and written. It is a per-world copy once setWorldContext has been given a non-blank name,
 * and the global questline.json otherwise. Each context change first updates QuestProgressManager
 * and then reloads currentData, so callers see the new data as soon as the call returns. Edits to
 * the object from getData reach disk only when saveData, removeTab or saveRawJson runs. A separate
 * modpack.txt file holds a lock flag as the text true or false.
 */
package net.quanotor.questlinemod.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.quanotor.questlinemod.quest.QuestProgressManager;
import net.quanotor.questlinemod.quest.QuestRequirement;
import net.quanotor.questlinemod.quest.QuestReward;

/**
 * Uso el formato JSON con GSON
 * - ELEMENTOS POR TAB: Cada ElementData tiene String tab que asocia
 * cada elemento a una tab concreta. Al borrar una tab con removeTab()
 * se eliminan tambien sus elementos.
 *
 * - BANDERAS DE TEXTURA: ElementData guarda hoverTexturePath y
 * pressedTexturePath ademas de texturePath (vacios por defecto).
 *
 * - ARCHIVO POR MUNDO: currentWorldId identifica el mundo activo.
 * El archivo global es questline.json dentro de config/questlinemod/,
 * pero activeQuestlineJson apunta a una copia por mundo en
 * config/questlinemod/worlds/{nombreMundo}/ creada la primera vez que
 * se entra a ese mundo. Al salir (clearWorldContext) se vuelve al global.
 */
public class QuestlineConfig {

    /**
     * Pretty printing writes indented, multi-line files, and saveData, getRawJson and both parse
     * paths share this one instance.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Every other path is derived from this directory under the loader's config folder, resolved
     * once when the class loads.
     */
    public static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("questlinemod");
    public static final File MODPACK_TXT = CONFIG_DIR.resolve("modpack.txt").toFile();
    /**
     * Serves as the seed copied into each new world folder, and as the file in use whenever no
     * world file is active.
     */
    public static final File QUESTLINE_JSON = CONFIG_DIR.resolve("questline.json").toFile();
    public static final Path IMAGES_DIR = CONFIG_DIR.resolve("images");

    // Ficheros por mundo. null = contexto global.
    private static File activeQuestlineJson = null;
    /**
     * Kept apart from activeQuestlineJson: initServerContext sets it to "server" while the global
     * file stays active, and a blank name is stored as given even though it selects the global
     * file.
     */
    private static String currentWorldId = null;

    // =========================================================================
    // Contexto de mundo
    // =========================================================================
    public static void setWorldContext(String worldName) {
        currentWorldId = worldName;
        if (worldName != null && !worldName.isBlank()) {
            // Any character other than a letter, digit, dot, underscore or hyphen becomes an
            // underscore, so "My World #2" maps to the folder My_World__2.
            String safe = worldName.replaceAll("[^a-zA-Z0-9._\\-]", "_");
            Path worldDir = CONFIG_DIR.resolve("worlds").resolve(safe);
            try {
                // A failure here is only logged, and the method carries on with the copy and the
                // reload.
                if (!Files.exists(worldDir)) Files.createDirectories(worldDir);
            } catch (Exception e) { e.printStackTrace(); }
            File worldFile = worldDir.resolve("questline.json").toFile();
            // The global file is copied only when the world has no file yet, so later global edits
            // never reach an existing world. With no global file nothing is copied, and loadData
            // then creates the world file from defaults.
            if (!worldFile.exists() && QUESTLINE_JSON.exists()) {
                try { Files.copy(QUESTLINE_JSON.toPath(), worldFile.toPath()); }
                catch (Exception e) { e.printStackTrace(); }
            }
            activeQuestlineJson = worldFile;
            // QuestProgressManager receives the same world folder that holds this world's
            // questline.json.
            QuestProgressManager.setWorldContext(worldDir);
        } else {
            activeQuestlineJson = null;
            QuestProgressManager.setWorldContext(null);
        }
        // Progress is initialised before the layout is reloaded, and both steps run on every call,
        // including the blank-name path.
        QuestProgressManager.init();
        loadData();
    }

    /**
     * Returns to the global file, and QuestProgressManager is told through its own clear method
     * instead of init.
     */
    public static void clearWorldContext() {
        currentWorldId = null;
        activeQuestlineJson = null;
        QuestProgressManager.clearWorldContext();
        loadData();
    }

    /**
     * Uses the global questline.json while still reporting "server" as the world id.
     */
    public static void initServerContext() {
        currentWorldId = "server";
        activeQuestlineJson = null;
        QuestProgressManager.init();
        loadData();
    }

    /**
     * Every load, save and raw read goes through this, so changing activeQuestlineJson redirects
     * all later file access.
     */
    private static File getActiveFile() {
        return activeQuestlineJson != null ? activeQuestlineJson : QUESTLINE_JSON;
    }

    public static String getCurrentWorldId() { return currentWorldId; }

    // =========================================================================
    // POJOs
    // =========================================================================
    public static class QuestlineData {
        public int backgroundColor = 0x80000000;
        public String backgroundImagePath = "";
        public boolean editMode = false;
        /**
         * On every load this is overwritten from ModLanguageManager, so the value stored in the
         * file has no effect.
         */
        public String language = "ES";
        public int maxPanX = 100;
        public int maxPanY = 100;
        public List<String> tabs = new ArrayList<>();
        public List<ElementData> elements = new ArrayList<>();

        /**
         * Gson builds objects through this constructor, so "Principal" is added first. A "tabs"
         * array in the JSON replaces the whole list, and an explicit null or empty array is
         * repaired after parsing.
         */
        public QuestlineData() {
            this.tabs.add("Principal");
        }
    }

    /**
     * The tab field ties each element to an entry of QuestlineData.tabs, and removeTab compares
     * the two case-insensitively.
     */
    public static class ElementData {
        public String id;
        public String type;
        public String tab = "Principal";
        public int x = 50, y = 50, width = 30, height = 30;
        public String text = "Nuevo Elemento";

        // Texturas principales
        public String texturePath = "";
        // - Banderas: texturas de hover y pulsado. Vacías por defecto.
        public String hoverTexturePath   = "";
        public String pressedTexturePath = "";

        public String action = "NONE";
        public String actionTarget = "";
        public String entityId = "player";
        public String questTitle = "Nueva Misión";
        public String questType = "NONE";
        public List<QuestRequirement> requirements = new ArrayList<>();
        public QuestReward reward = new QuestReward();

        // - Lista de recompensas múltiples. Vacía por defecto. getRewards()
        //    usa rewards si no está vacía; si está vacía, cae a `reward` (legacy).
        public List<QuestReward> rewards = new ArrayList<>();

        // - IDs de misiones previas requeridas para desbloquear este hexágono.
        public List<String> prerequisiteIds = new ArrayList<>();

        /**
         * Gson and deepCopy use this constructor, so every field starts from the defaults declared
         * above.
         */
        public ElementData() {}

        /**
         * Sets only placement, type and text, and every other field keeps its declared default.
         */
        public ElementData(String id, String type, String tab, int x, int y, int width, int height, String text) {
            this.id = id;
            this.type = type;
            this.tab = tab;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.text = text;
        }

        /** Devuelve la lista efectiva de recompensas (rewards o reward legacy). */
        public List<QuestReward> getRewards() {
            // If rewards holds [empty, A], the result is [A]. If rewards is empty or every entry
            // is empty, a non-empty reward gives [reward]. Otherwise the list is empty. The list
            // is new, but its QuestReward objects are the originals, not copies.
            List<QuestReward> result = new ArrayList<>();
            if (rewards != null && !rewards.isEmpty()) {
                for (QuestReward r : rewards) if (r != null && !r.isEmpty()) result.add(r);
            }
            if (result.isEmpty() && reward != null && !reward.isEmpty()) result.add(reward);
            return result;
        }

        /**
         * Lists are rebuilt, and each QuestRequirement and QuestReward is copied through its own
         * deepCopy, so edits to the copy do not touch this element. Null requirement and reward
         * entries become new default objects, and null lists become empty ones. The id is kept, so
         * the copy shares its id with the source.
         */
        public ElementData deepCopy() {
            ElementData copy = new ElementData();
            copy.id = this.id;
            copy.type = this.type;
            copy.tab = this.tab;
            copy.x = this.x;
            copy.y = this.y;
            copy.width = this.width;
            copy.height = this.height;
            copy.text = this.text;
            copy.texturePath = this.texturePath;
            copy.hoverTexturePath   = this.hoverTexturePath;
            copy.pressedTexturePath = this.pressedTexturePath;
            copy.action = this.action;
            copy.actionTarget = this.actionTarget;
            copy.entityId = this.entityId;
            copy.questTitle = this.questTitle;
            copy.questType = this.questType;
            copy.requirements = new ArrayList<>();
            if (this.requirements != null) {
                for (QuestRequirement req : this.requirements)
                    copy.requirements.add(req != null ? req.deepCopy() : new QuestRequirement());
            }
            copy.reward = this.reward != null ? this.reward.deepCopy() : new QuestReward();
            copy.rewards = new ArrayList<>();
            if (this.rewards != null) {
                for (QuestReward r : this.rewards)
                    copy.rewards.add(r != null ? r.deepCopy() : new QuestReward());
            }
            copy.prerequisiteIds = new ArrayList<>();
            if (this.prerequisiteIds != null)
                copy.prerequisiteIds.addAll(this.prerequisiteIds);
            return copy;
        }

        /**
         * The type is matched case-insensitively, and a null type gives false.
         */
        public boolean isHexagonQuest() {
            return "HEXAGON_QUEST".equalsIgnoreCase(this.type);
        }
    }

    /**
     * Searches the loaded elements in order and returns the first with an equal id. A null id or
     * no match gives null, and each call reads whatever currentData holds at that moment.
     */
    public static ElementData findElementById(String id) {
        if (id == null) return null;
        for (ElementData e : currentData.elements) {
            if (id.equals(e.id)) return e;
        }
        return null;
    }

    /**
     * loadData and loadFromRawJson replace this object instead of mutating it, so a reference from
     * getData held across a reload still points to the old data.
     */
    private static QuestlineData currentData = new QuestlineData();

    /**
     * Missing folders are created, along with a modpack.txt holding false. The language is then
     * loaded before loadData, which copies it into currentData.
     */
    public static void init() {
        try {
            if (!Files.exists(CONFIG_DIR)) Files.createDirectories(CONFIG_DIR);
            if (!Files.exists(IMAGES_DIR)) Files.createDirectories(IMAGES_DIR);
            if (!MODPACK_TXT.exists()) Files.writeString(MODPACK_TXT.toPath(), "false");
        } catch (Exception e) { e.printStackTrace(); }

        ModLanguageManager.loadLanguage();
        loadData();
    }

    /**
     * Only the text true, in any case and with surrounding whitespace ignored, counts as locked. A
     * missing file, any other text or a read error gives false.
     */
    public static boolean isModpackLocked() {
        try {
            if (!MODPACK_TXT.exists()) return false;
            String content = Files.readString(MODPACK_TXT.toPath()).trim();
            return content.equalsIgnoreCase("true");
        } catch (Exception e) { e.printStackTrace(); return false; }
    }

    public static void setModpackLocked(boolean locked) {
        try {
            Files.writeString(MODPACK_TXT.toPath(), locked ? "true" : "false");
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Nothing happens while there is one tab or none, so the last tab cannot be removed. Names
     * match case-insensitively: removing "a" from ["A", "a"] drops both tabs and all their
     * elements, and the now-empty list is refilled with Principal.
     */
    public static void removeTab(String tabName) {
        if (tabName == null || currentData.tabs.size() <= 1) return;
        currentData.tabs.removeIf(t -> t.equalsIgnoreCase(tabName));
        currentData.elements.removeIf(e -> e.tab != null && e.tab.equalsIgnoreCase(tabName));
        if (currentData.tabs.isEmpty()) currentData.tabs.add("Principal");
        saveData();
    }

    public static QuestlineData getData() { return currentData; }

    public static void loadData() {
        File file = getActiveFile();
        // Gson returns null for an empty file and throws on malformed JSON. In both cases these
        // defaults stay active, so data loaded from another file is never carried over.
        currentData = new QuestlineData();
        // Set before the file is read, so the fallback defaults also carry the current language.
        currentData.language = ModLanguageManager.getLanguage();
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                QuestlineData data = GSON.fromJson(reader, QuestlineData.class);
                if (data != null) {
                    // Only an explicit null or empty tabs array gets here, because an absent key
                    // keeps the constructor's Principal tab. Both cases become a single Principal
                    // tab.
                    if (data.tabs == null || data.tabs.isEmpty()) {
                        data.tabs = new ArrayList<>();
                        data.tabs.add("Principal");
                    }
                    if (data.elements == null) data.elements = new ArrayList<>();
                    data.language = ModLanguageManager.getLanguage();
                    currentData = data;
                }
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            // A missing file is created from the defaults, which is how a new world file or a
            // first-run global file first appears.
            saveData();
        }
    }

    /**
     * The four built-in names come first, followed by files from the images folder in listing
     * order. Only png, jpg, jpeg and gif are kept, by case-insensitive extension, and a name
     * already in the list is skipped. A listing error is logged, and the names gathered so far are
     * returned.
     */
    public static List<String> getAvailableImages() {
        List<String> images = new ArrayList<>();
        images.add("quest1.png");
        images.add("quest2.png");
        images.add("quest3.png");
        images.add("icon.png");
        if (Files.exists(IMAGES_DIR)) {
            try (Stream<Path> stream = Files.list(IMAGES_DIR)) {
                stream.filter(p -> !Files.isDirectory(p))
                        .map(p -> p.getFileName().toString())
                        .filter(name -> {
                            String l = name.toLowerCase();
                            return l.endsWith(".png") || l.endsWith(".jpg") || l.endsWith(".jpeg") || l.endsWith(".gif");
                        })
                        .forEach(img -> { if (!images.contains(img)) images.add(img); });
            } catch (Exception e) { e.printStackTrace(); }
        }
        return images;
    }

    /**
     * Runs after each saveData write that completes. Anything it throws is swallowed, so it never
     * reaches the saving code.
     */
    public static Runnable onSaveCallback = null;

    /**
     * Replaces the file's contents with all of currentData. If the write fails, the error is
     * logged and the callback is skipped.
     */
    public static void saveData() {
        File file = getActiveFile();
        try {
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(currentData, writer);
            }
            if (onSaveCallback != null) {
                try { onSaveCallback.run(); } catch (Throwable ignored) {}
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void saveRawJson(String json) {
        if (json == null || json.isBlank()) return;
        try {
            // The JSON is parsed into memory first, then written verbatim rather than
            // re-serialized. Text that does not parse to quest data is neither loaded nor written.
            // Unlike saveData, this does not run onSaveCallback.
            QuestlineData before = currentData;
            loadFromRawJson(json);
            // loadFromRawJson swaps currentData only on a successful non-null parse, so the same
            // reference here means the text was rejected.
            if (currentData == before) return;
            File file = getActiveFile();
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            // The caller's text is stored exactly, so its formatting and any extra fields survive
            // in the file, while currentData keeps only known fields and the current language.
            Files.writeString(file.toPath(), json);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns the file's text as stored, which can differ from currentData after unsaved in-memory
     * edits. With no file, or on a read error, it serialises currentData instead.
     */
    public static String getRawJson() {
        try {
            File file = getActiveFile();
            if (file.exists()) return Files.readString(file.toPath());
            return GSON.toJson(currentData);
        } catch (Exception e) { e.printStackTrace(); return GSON.toJson(currentData); }
    }

    /**
     * Applies the same repairs as loadData but writes nothing. Blank text, text that parses to
     * null and malformed text all leave the current data in place.
     */
    public static void loadFromRawJson(String json) {
        if (json == null || json.isBlank()) return;
        try {
            QuestlineData data = GSON.fromJson(json, QuestlineData.class);
            if (data != null) {
                if (data.tabs == null || data.tabs.isEmpty()) {
                    data.tabs = new ArrayList<>();
                    data.tabs.add("Principal");
                }
                if (data.elements == null) data.elements = new ArrayList<>();
                data.language = ModLanguageManager.getLanguage();
                currentData = data;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
