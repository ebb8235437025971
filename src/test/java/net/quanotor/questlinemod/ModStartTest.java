/*
 * Checks what starting the mod leaves behind. That covers the default files and folders under
 * config/questlinemod, the payload ids registered in each direction, the key binding and its keys
 * in en_us.json, and the settings screen offered through the Mod Menu entry point. The two
 * settings files are read in boot, before any test runs, so later changes such as the language
 * toggle do not affect the start checks.
 */
package net.quanotor.questlinemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.quanotor.questlinemod.client.config.QuestlineConfigScreen;
import net.quanotor.questlinemod.config.ModLanguageManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The mod started from fabric.mod.json on the stand-in host. */
class ModStartTest {
    static final Path DIR = Path.of("config", "questlinemod");
    static class_310 client;
    /**
     * File contents captured right after boot, before any test can change them.
     */
    static String modpackAtStart, languageAtStart;

    @BeforeAll
    static void boot() throws Exception {
        client = TestGame.boot();
        modpackAtStart = Files.readString(DIR.resolve("modpack.txt"));
        languageAtStart = Files.readString(DIR.resolve("language.txt"));
    }

    @Test
    void mainStartWritesConfigFilesAndRegistersPayloads() throws Exception {
        // Start writes an unlocked pack and the language ES.
        assertEquals("false", modpackAtStart);
        assertEquals("ES", languageAtStart);
        assertTrue(Files.isRegularFile(DIR.resolve("questline.json")));
        assertTrue(Files.isDirectory(DIR.resolve("images")));
        // Two ids go from client to server and two from server to client; each id is passed as the
        // assertion message so a failure names it.
        for (String id : new String[] {"quest_action", "save_server_quest"}) {
            assertTrue(PayloadTypeRegistry.playC2S().isRegistered(QuestlineMod.id(id)), id);
        }
        for (String id : new String[] {"quest_progress_sync", "server_quest_config_sync"}) {
            assertTrue(PayloadTypeRegistry.playS2C().isRegistered(QuestlineMod.id(id)), id);
        }
    }

    @Test
    void clientStartRegistersTheGKeyNamedInTheLangFile() throws Exception {
        // Only the first binding in REGISTERED is checked.
        class_304 key = KeyBindingHelper.REGISTERED.get(0);
        assertEquals(71, key.boundKey().code());
        JsonObject lang;
        try (var in = getClass().getClassLoader().getResourceAsStream("assets/questlinemod/lang/en_us.json")) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Both strings the binding returns from method_1431 and method_1423 must be keys in the
        // English lang file.
        assertTrue(lang.has(key.method_1431()));
        assertTrue(lang.has(key.method_1423()));
    }

    @Test
    void settingsScreenTogglesLanguageAndReturnsToParent() throws Exception {
        ModMenuApi api = Host.entrypoints("modmenu", ModMenuApi.class).get(0);
        // An empty anonymous screen serves as the parent, so the last check can tell the settings
        // screen went back to it.
        class_437 parent = new class_437(net.minecraft.class_2561.method_43470("parent")) {};
        client.method_1507(api.getModConfigScreenFactory().create(parent));
        assertInstanceOf(QuestlineConfigScreen.class, client.field_1755);

        // One click switches ES to EN and writes it to language.txt at once, before any save.
        TestGame.click("Idioma / Language");
        assertEquals("EN", Files.readString(DIR.resolve("language.txt")));
        assertTrue(ModLanguageManager.isEnglish());
        // Save & Done returns to the very screen passed to the factory.
        TestGame.click("Save & Done");
        assertEquals(parent, client.field_1755);
    }
}
