/*
 * Drives the questline screens in a booted client joined to an integrated world named Canvas,
 * checking rendered pixels against a known background colour and reading back that world's saved
 * questline.json. Each test calls reset, which unlocks the modpack flag file, installs its quests
 * and sets the background, before opening the screen and driving it through clicks, drags, typed
 * text and button labels. Pixel and click coordinates depend on the node sizes, pan limits and
 * modal layouts traced in each test's comments, so changing any of those layouts means updating
 * the coordinates here.
 */
package net.quanotor.questlinemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.quanotor.questlinemod.client.gui.EditHexagonQuestScreen;
import net.quanotor.questlinemod.client.gui.ItemPickerScreen;
import net.quanotor.questlinemod.client.gui.QuestPlayScreen;
import net.quanotor.questlinemod.client.gui.QuestRequirementEditScreen;
import net.quanotor.questlinemod.client.gui.QuestlineScreen;
import net.quanotor.questlinemod.config.QuestlineConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The questline screen opened with G and driven by clicks, offline in singleplayer. */
class QuestlineScreenTest {
    /**
     * Root of the mod's config: modpack.txt and worlds/Canvas/questline.json both sit under it.
     */
    static final Path DIR = Path.of("config", "questlinemod");
    /**
     * Fully opaque, so getRGB matches it exactly wherever nothing is drawn over the background.
     */
    static final int BG = 0xFF123456;
    static class_310 client;

    @BeforeAll
    static void boot() throws Exception {
        // The integrated world's name "Canvas" is also the folder that saved() reads.
        client = TestGame.boot();
        client.connectIntegrated(TestGame.startIntegrated("Canvas"));
    }

    /** Unlocked, the given quests only, an opaque background colour. */
    static void reset(QuestlineConfig.ElementData... quests) throws Exception {
        // Writing "false" unlocks editing; the lock test also writes "false" back at its end so
        // later tests start unlocked.
        Files.writeString(DIR.resolve("modpack.txt"), "false");
        TestGame.setQuests(quests);
        // Set on the live config data so the next rendered frame uses it.
        QuestlineConfig.getData().backgroundColor = BG;
    }

    static void open() {
        TestGame.openQuestline();
    }

    /**
     * Rereads the file on every call, so each assertion sees what the screen last wrote to disk.
     */
    static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(DIR.resolve("worlds/Canvas/questline.json"))).getAsJsonObject();
    }

    static JsonArray elements() throws Exception {
        return saved().getAsJsonArray("elements");
    }

    static JsonObject el(int i) throws Exception {
        return elements().get(i).getAsJsonObject();
    }

    @Test
    void gOpensTheQuestlineScreenOnlyWhenNoScreenIsOpen() {
        open();
        assertInstanceOf(QuestlineScreen.class, client.field_1755);

        class_437 other = new class_437(class_2561.method_43470("other")) {};
        // The screen is cleared first, then a different screen is opened after the key press but
        // before the tick that handles it, so the press must not replace it.
        client.method_1507(null);
        client.pressKey(71);
        client.method_1507(other); // a screen opens before the tick handles the press
        client.tick();
        assertSame(other, client.field_1755);
    }

    @Test
    void playModeDrawsNodesAndLinesPansWithinLimitsAndOpensOnlyUnlockedQuests() throws Exception {
        QuestlineConfig.ElementData a = TestGame.quest("PA", "COLLECT", "minecraft:stone", 1);
        QuestlineConfig.ElementData b = TestGame.quest("PB", "COLLECT", "minecraft:stone", 1);
        // PA at (300, 200) and PB at (400, 200), each with a 30x30 node; PB needs PA.
        a.x = 300; a.y = 200; b.x = 400; b.y = 200;
        b.prerequisiteIds.add("PA");
        reset(a, b);
        open();
        BufferedImage frame = client.renderFrame(0, 0);
        // (600, 350) is empty canvas.
        assertEquals(BG, frame.getRGB(600, 350));
        // With no pan, (315, 215) is the centre of PA's node, and (365, 215) lies on the segment
        // between the two centres.
        assertNotEquals(BG, frame.getRGB(315, 215)); // node PA
        assertNotEquals(BG, frame.getRGB(365, 215)); // line PA -> PB

        client.drag(600, 350, 900, 470); // wants pan (300, 120), held at (100, 100)
        frame = client.renderFrame(0, 0);
        // After the clamped pan of (100, 100), PA's centre moves from (315, 215) to (415, 315) and
        // its old spot shows background.
        assertEquals(BG, frame.getRGB(315, 215));
        assertNotEquals(BG, frame.getRGB(415, 315));

        // From pan (100, 100), a drag of (-500, -250) would give (-400, -150); each axis is held
        // at -100, so PA's centre is now at (215, 115) and PB's at (315, 115).
        client.drag(600, 350, 100, 100); // wants (-400, -150), held at (-100, -100)
        // Clicking a locked quest leaves the questline screen open; clicking the unlocked one
        // opens its play screen.
        client.click(315, 115); // PB, locked
        assertInstanceOf(QuestlineScreen.class, client.field_1755);
        client.click(215, 115); // PA
        assertInstanceOf(QuestPlayScreen.class, client.field_1755);
    }

    @Test
    void editModeAddsAQuestThroughTheEditorAndItsPickers() throws Exception {
        reset();
        open();
        // Toggling the mode button is written to disk at once, as the saved editMode shows.
        TestGame.click("Modo: Juego");
        assertTrue(saved().get("editMode").getAsBoolean());
        // The quest list is empty, so mid-canvas shows only the background.
        assertEquals(BG, client.renderFrame(0, 0).getRGB(427, 240));

        TestGame.click("+ Misión");
        assertInstanceOf(EditHexagonQuestScreen.class, client.field_1755);
        // Field 0 is the quest title.
        TestGame.type(0, "Mina");
        TestGame.click("+ Añadir Requisito");
        assertInstanceOf(QuestRequirementEditScreen.class, client.field_1755);
        TestGame.click("Elegir");
        assertInstanceOf(ItemPickerScreen.class, client.field_1755);
        TestGame.type(0, "diamond");
        client.click(427, 164); // first row: modal at (247, 100), list from y 150, rows 28 high
        // Field 1 of the requirement editor is its amount.
        TestGame.type(1, "3");
        TestGame.click("Guardar");
        TestGame.click("+ Añadir Recompensa");
        // Opens the editor for the first reward, which again goes through the item picker.
        TestGame.click("Rec 1");
        TestGame.type(0, "emerald");
        client.click(427, 164);
        TestGame.type(1, "5"); // the reward's amount field
        TestGame.click("Guardar");
        assertInstanceOf(QuestlineScreen.class, client.field_1755);

        JsonObject q = el(0);
        assertEquals("Mina", q.get("questTitle").getAsString());
        JsonObject req = q.getAsJsonArray("requirements").get(0).getAsJsonObject();
        // Typing "diamond" in the picker stores the namespaced id.
        assertEquals("minecraft:diamond", req.get("targetId").getAsString());
        assertEquals(3, req.get("amount").getAsInt());
        JsonObject rew = q.getAsJsonArray("rewards").get(0).getAsJsonObject();
        assertEquals("minecraft:emerald", rew.get("itemId").getAsString());
        assertEquals(5, rew.get("amount").getAsInt());
        assertNotEquals(BG, client.renderFrame(0, 0).getRGB(427, 240)); // new quests sit mid-canvas
    }

    @Test
    void editModeMovesResizesDuplicatesDeletesAndAddsImageAndEntityElements() throws Exception {
        reset(TestGame.quest("M1", "COLLECT", "minecraft:stone", 1)); // (100, 100), 30x30
        open();
        TestGame.click("Modo: Juego");
        client.drag(115, 115, 165, 145); // the press selects it, the drag moves it
        // The drag adds (50, 30) to the node at (100, 100), giving (150, 130).
        assertEquals(150, el(0).get("x").getAsInt());
        assertEquals(130, el(0).get("y").getAsInt());
        // The moved node's bottom-right corner is (180, 160); dragging it by (20, 20) grows 30 to
        // 50 on each side.
        client.drag(180, 160, 200, 180); // bottom-right handle
        assertEquals(50, el(0).get("width").getAsInt());
        assertEquals(50, el(0).get("height").getAsInt());

        // The copy is offset by 10 on x (150 to 160), keeps the title and gets a fresh id.
        TestGame.click("Duplicar");
        assertEquals(2, elements().size());
        assertEquals(160, el(1).get("x").getAsInt());
        assertEquals("M1", el(1).get("questTitle").getAsString());
        assertNotEquals("M1", el(1).get("id").getAsString());
        TestGame.click("Borrar"); // the copy is selected
        assertEquals(1, elements().size());
        // The original, not the copy, remains at index 0.
        assertEquals("M1", el(0).get("id").getAsString());

        TestGame.click("+ Imagen");
        client.click(300, 229); // second row (quest2.png): modal at (257, 120), list from y 190, rows 26 high
        TestGame.click("+ Entidad");
        TestGame.type(0, "zombie");
        client.click(300, 185); // first row: modal at (267, 125), list from y 173, rows 24 high
        assertInstanceOf(QuestlineScreen.class, client.field_1755);
        // New elements are appended after M1 in the order they were added.
        assertEquals("IMAGE", el(1).get("type").getAsString());
        assertEquals("quest2.png", el(1).get("texturePath").getAsString());
        assertEquals("ENTITY", el(2).get("type").getAsString());
        assertEquals("minecraft:zombie", el(2).get("entityId").getAsString());
    }

    @Test
    void tabsAreAddedSwitchedAndRemovedWithTheirElements() throws Exception {
        reset(TestGame.quest("T1", "COLLECT", "minecraft:stone", 1));
        open();
        TestGame.click("Modo: Juego");
        // field_22763 of the remove-tab button is false while only one tab exists.
        assertFalse(TestGame.widget("- Pestaña").field_22763); // the last tab stays
        TestGame.click("+ Pestaña");
        TestGame.type(0, "Cuevas");
        TestGame.click("Añadir");
        // Tab names are saved in order, with the new tab appended after "Principal".
        assertEquals("[\"Principal\",\"Cuevas\"]", saved().get("tabs").toString());

        TestGame.click("Cuevas");
        // Elements are shown per tab, so T1's centre shows background on "Cuevas".
        assertEquals(BG, client.renderFrame(0, 0).getRGB(115, 115)); // T1 is not on this tab
        TestGame.click("+ Imagen");
        // Same image modal as before: with the list starting at y 190 and rows 26 high, y 203
        // falls in the first row.
        client.click(300, 203); // first row
        assertEquals("Cuevas", el(1).get("tab").getAsString());

        // Removing the tab also removes its image and returns to "Principal", where T1 is drawn
        // again.
        TestGame.click("- Pestaña");
        assertEquals("[\"Principal\"]", saved().get("tabs").toString());
        assertEquals(1, elements().size());
        assertNull(TestGame.widget("Cuevas"));
        assertNotEquals(BG, client.renderFrame(0, 0).getRGB(115, 115));
    }

    @Test
    void modpackLockHidesTheEditControlsAndTheLockButtonLocks() throws Exception {
        reset();
        // editMode is true in the data, yet the lock file alone hides the mode toggle and the add
        // buttons.
        QuestlineConfig.getData().editMode = true;
        Files.writeString(DIR.resolve("modpack.txt"), "true");
        open();
        assertNull(TestGame.widget("Modo"));
        assertNull(TestGame.widget("+ Misión"));

        Files.writeString(DIR.resolve("modpack.txt"), "false");
        open();
        assertNotNull(TestGame.widget("+ Misión"));
        // The lock button writes "true" to modpack.txt and hides the edit controls on the open
        // screen straight away.
        TestGame.click("Bloquear Modpack");
        assertEquals("true", Files.readString(DIR.resolve("modpack.txt")));
        assertNull(TestGame.widget("Modo"));
        assertNull(TestGame.widget("+ Misión"));
        Files.writeString(DIR.resolve("modpack.txt"), "false");
    }
}
