/*
 * Stores the mod's language choice, "ES" by default, in language.txt in the config folder. tr
 * picks the Spanish or English text by that choice.
 */
package net.quanotor.questlinemod.config;

import java.io.File;
import java.nio.file.Files;

public class ModLanguageManager {
    private static final File LANGUAGE_FILE = QuestlineConfig.CONFIG_DIR.resolve("language.txt").toFile();

    private static String currentLanguage = "ES";

    public static void loadLanguage() {
        try {
            if (LANGUAGE_FILE.exists()) {
                String content = Files.readString(LANGUAGE_FILE.toPath()).trim().toUpperCase();
                // Only EN or ES is accepted after trimming and uppercasing, for example " en\n"
                // gives "EN". Anything else, or a read error, falls back to ES.
                if ("EN".equals(content) || "ES".equals(content)) {
                    currentLanguage = content;
                } else {
                    currentLanguage = "ES";
                }
            } else {
                // Guardar el archivo con ES por defecto
                currentLanguage = "ES";
                // A missing file is created with ES, so the choice is on disk from the first load.
                saveLanguageFile();
            }
        } catch (Exception e) {
            currentLanguage = "ES";
        }
    }

    private static void saveLanguageFile() {
        try {
            if (!LANGUAGE_FILE.getParentFile().exists()) {
                LANGUAGE_FILE.getParentFile().mkdirs();
            }
            Files.writeString(LANGUAGE_FILE.toPath(), currentLanguage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any language other than EN, even an unknown code set through setLanguage, gets the Spanish
     * text.
     */
    public static String tr(String esText, String enText) {
        if ("EN".equalsIgnoreCase(currentLanguage)) {
            return enText;
        }
        return esText;
    }

    public static boolean isEnglish() {
        return "EN".equalsIgnoreCase(currentLanguage);
    }

    public static String getLanguage() {
        return currentLanguage;
    }

    public static void setLanguage(String lang) {
        // The code is not checked, only uppercased, so "fr" is stored and saved as "FR". It is
        // written to the file before the config data field is updated.
        currentLanguage = lang != null ? lang.toUpperCase() : "ES";
        saveLanguageFile();
        // Reflejar el idioma también en los datos de configuración
        QuestlineConfig.getData().language = currentLanguage;
    }
}
