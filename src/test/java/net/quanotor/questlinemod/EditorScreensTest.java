/*
 * Drives the questline screen and its editors through clicks and typing, on a client joined to an
 * integrated server for a world named Editors. Each test checks both the live QuestlineConfig data
 * and the questline.json written for that world. A test sets up its quests and mode with open,
 * reaches a screen through its Spanish button labels, fills text fields by index and then saves or
 * cancels. All tests share the client, server and player made in boot, so a test's inventory and
 * config changes stay visible to later ones.
 */
package net.quanotor.questlinemod;

import static net.quanotor.questlinemod.client.gui.EditBackgroundScreen.parseHexColor;
import static net.quanotor.questlinemod.client.gui.EditBackgroundScreen.parseHexColorWithOpacity;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1132;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.quanotor.questlinemod.client.gui.EditBackgroundScreen;
import net.quanotor.questlinemod.client.gui.EditCanvasLimitsScreen;
import net.quanotor.questlinemod.client.gui.QuestPlayScreen;
import net.quanotor.questlinemod.client.gui.QuestlineScreen;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.quest.QuestInstanceProgress;
import net.quanotor.questlinemod.quest.QuestProgressManager;
import net.quanotor.questlinemod.quest.QuestReward;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The editor screens opened from the questline screen, and the save rules of the quest editor. */
class EditorScreensTest {
    static class_310 client;
    static class_1132 server;
    static class_3222 player;

    @BeforeAll
    static void boot() throws Exception {
        // The world is named Editors, and saved() reads that world's config file, so the two names
        // must match.
        client = TestGame.boot();
        server = TestGame.startIntegrated("Editors");
        player = client.connectIntegrated(server);
    }

    /** Presses G with the given quests, in play or edit mode. */
    static void open(boolean edit, QuestlineConfig.ElementData... quests) {
        // Quests and the edit-mode flag are set before the questline screen opens, so it starts
        // with them.
        TestGame.setQuests(quests);
        QuestlineConfig.getData().editMode = edit;
        TestGame.openQuestline();
    }

    static JsonObject saved() throws Exception {
        // The file is reread on each call, so a check sees what the last save wrote.
        return JsonParser.parseString(Files.readString(Path.of("config/questlinemod/worlds/Editors/questline.json"))).getAsJsonObject();
    }

    @Test
    void questScreenAcceptsShowsCountsAndClaimsTheReward() {
        // The quest needs 3 diamonds while the player is given 2 at index 0 below, so it starts
        // partly done.
        QuestlineConfig.ElementData q = TestGame.quest("Q1", "COLLECT", "minecraft:diamond", 3);
        QuestReward reward = new QuestReward();
        reward.itemId = "minecraft:emerald";
        reward.amount = 2;
        q.rewards.add(reward);
        player.method_31548().field_7547.set(0, new class_1799(TestGame.item("minecraft:diamond"), 2));
        open(false, q);
        // In play mode, a click on the quest opens the quest screen and accepts the quest, and the
        // progress already counts the 2 diamonds held.
        client.click(115, 115);
        assertInstanceOf(QuestPlayScreen.class, client.field_1755);
        // prog is the stored progress object itself; it is checked again after the claim further
        // down.
        QuestInstanceProgress prog = QuestProgressManager.getProgress(player.method_5667()).get("Q1");
        assertTrue(prog.accepted);
        assertEquals(2, prog.getProgress(0));
        // The objective bar (x 302..562, y 207) is filled 2/3 in blue
        BufferedImage frame = client.renderFrame(0, 0);
        // Two thirds of the 260-pixel bar ends near x 475 (302 + 173), so x 470 is filled and x
        // 480 still shows the empty colour.
        assertEquals(0xFF3B82F6, frame.getRGB(470, 208));
        assertEquals(0xFF1E293B, frame.getRGB(480, 208));

        // Raise the stack to 3 and tick the server twice so the third diamond can be counted
        // before the screen is reopened.
        player.method_31548().field_7547.set(0, new class_1799(TestGame.item("minecraft:diamond"), 3));
        TestGame.tick(server, 2);
        TestGame.click("Cerrar");
        client.click(115, 115);
        // Reopened after the objective is met, the same pixel of the bar shows another colour.
        assertEquals(0xFF10B981, client.renderFrame(0, 0).getRGB(470, 208));
        // Claiming returns to the questline screen, marks the reward claimed and puts a stack of 2
        // emeralds in the inventory.
        TestGame.click("Reclamar Recompensa");
        assertInstanceOf(QuestlineScreen.class, client.field_1755);
        assertTrue(prog.rewardClaimed);
        assertTrue(player.method_31548().field_7547.stream()
                .anyMatch(s -> s.method_31574(TestGame.item("minecraft:emerald")) && s.method_7947() == 2));
    }

    @Test
    void backgroundScreenSavesColourOpacityAndImage() throws Exception {
        // Edit mode with no quests; the Fondo button opens the background editor.
        open(true);
        TestGame.click("Fondo");
        assertInstanceOf(EditBackgroundScreen.class, client.field_1755);
        // The image first here; below, the fields first, kept when picking rebuilds the screen.
        TestGame.click("Imagen: Ninguna");
        client.click(300, 255); // third row (quest3.png): modal at (257, 120), list from y 190, rows 26 high
        // Field 0 takes the colour and field 1 the opacity in percent. 50 gives alpha 0x80, since
        // 50 × 255 / 100 = 127.5 rounds to 128.
        TestGame.type(0, "#FF8800");
        TestGame.type(1, "50");
        TestGame.click("Guardar");
        assertInstanceOf(QuestlineScreen.class, client.field_1755);
        // The live data and the saved file hold the same packed value: alpha 0x80 over colour
        // FF8800.
        assertEquals(0x80FF8800, QuestlineConfig.getData().backgroundColor);
        assertEquals("quest3.png", QuestlineConfig.getData().backgroundImagePath);
        assertEquals(0x80FF8800, saved().get("backgroundColor").getAsInt());
        assertEquals("quest3.png", saved().get("backgroundImagePath").getAsString());

        TestGame.click("Fondo");
        TestGame.type(0, "#00FF00");
        // 25 percent gives alpha 0x40, since 63.75 rounds to 64.
        TestGame.type(1, "25");
        // The image button now shows the picked file name without its extension.
        TestGame.click("Imagen: quest3");
        client.click(300, 229); // second row (quest2.png)
        TestGame.click("Guardar");
        assertEquals(0x4000FF00, saved().get("backgroundColor").getAsInt());
        assertEquals("quest2.png", saved().get("backgroundImagePath").getAsString());
    }

    @Test
    void hexColourAndOpacityRules() {
        // Three digits expand to six by doubling each one, and a missing alpha becomes FF.
        assertEquals(0xFFFFAAFF, parseHexColor("FAF"));
        assertEquals(0xFF1A1A20, parseHexColor("#1A1A20"));
        // A 0x prefix with eight digits keeps the given alpha.
        assertEquals(0x80FF0000, parseHexColor("0x80FF0000"));
        // Digits that are not hex give half-transparent black, while a blank string gives opaque
        // black.
        assertEquals(0x80000000, parseHexColor("#GGHHII"));
        assertEquals(0xFF000000, parseHexColor(" "));
        // Opacity is a percentage with an optional % sign, scaled to 0..255 and rounded: 75 gives
        // 191.25, which is 0xBF.
        assertEquals(0xBFFF0000, parseHexColorWithOpacity("#FF0000", "75%"));
        assertEquals(0xBFFF0000, parseHexColorWithOpacity("FF0000", "75"));
        // Out-of-range percentages are clamped, 150 to 0xFF and -5 to 0x00, and text that is not a
        // number leaves the colour fully opaque.
        assertEquals(0xFFFF0000, parseHexColorWithOpacity("FF0000", "150"));
        assertEquals(0x00FF0000, parseHexColorWithOpacity("FF0000", "-5"));
        assertEquals(0xFFFF0000, parseHexColorWithOpacity("FF0000", "abc"));
        assertEquals(0x80000000, parseHexColorWithOpacity("nope", "50"));
    }

    @Test
    void canvasLimitsKeepOnlyNumbersOfAtLeast100() throws Exception {
        // Field 0 holds the X pan limit and field 1 the Y limit.
        open(true);
        TestGame.click("Límites");
        assertInstanceOf(EditCanvasLimitsScreen.class, client.field_1755);
        TestGame.type(0, "1500");
        TestGame.type(1, "800");
        TestGame.click("Guardar");
        assertEquals(1500, saved().get("maxPanX").getAsInt());
        assertEquals(800, saved().get("maxPanY").getAsInt());

        TestGame.click("Límites");
        // 50 is below 100, so X keeps 1500 while the valid Y of 2000 is still saved: each field is
        // checked on its own.
        TestGame.type(0, "50");
        TestGame.type(1, "2000");
        TestGame.click("Guardar");
        assertEquals(1500, QuestlineConfig.getData().maxPanX);
        assertEquals(2000, saved().get("maxPanY").getAsInt());

        TestGame.click("Límites");
        // Text that is not a number discards the whole save, so Y stays 2000 even though 3000 is
        // valid; the screen still closes back to the questline screen.
        TestGame.type(0, "abc");
        TestGame.type(1, "3000");
        TestGame.click("Guardar");
        assertInstanceOf(QuestlineScreen.class, client.field_1755);
        assertEquals(1500, QuestlineConfig.getData().maxPanX);
        assertEquals(2000, QuestlineConfig.getData().maxPanY);
    }

    @Test
    void questEditorSaveRules() throws Exception {
        // One stone to collect and a reward of 4 bread, so the editor has a reward amount field at
        // index 1.
        QuestlineConfig.ElementData q = TestGame.quest("R1", "COLLECT", "minecraft:stone", 1);
        QuestReward reward = new QuestReward();
        reward.itemId = "minecraft:bread";
        reward.amount = 4;
        q.rewards.add(reward);
        open(true, q);
        client.click(115, 115); // select
        TestGame.click("Editar");
        TestGame.type(0, ""); // title
        TestGame.type(1, "0"); // reward amount
        TestGame.type(2, "5"); // width
        TestGame.type(3, "7"); // height
        TestGame.click("Guardar");
        JsonObject e = saved().getAsJsonArray("elements").get(0).getAsJsonObject();
        // A blank title falls back to Nueva Misión, a reward amount of 0 becomes 1, and sizes
        // under 10 become 10.
        assertEquals("Nueva Misión", e.get("questTitle").getAsString());
        assertEquals(1, e.getAsJsonArray("rewards").get(0).getAsJsonObject().get("amount").getAsInt());
        assertEquals(10, e.get("width").getAsInt());
        assertEquals(10, e.get("height").getAsInt());

        TestGame.click("Editar");
        TestGame.type(2, "abc");
        TestGame.type(3, "50");
        TestGame.click("Guardar");
        e = saved().getAsJsonArray("elements").get(0).getAsJsonObject();
        // A width that is not a number and a height of 50 both end up as 30.
        assertEquals(30, e.get("width").getAsInt());
        assertEquals(30, e.get("height").getAsInt());

        TestGame.click("Editar"); // edits, rebuilds, then Cancel: the quest stays as it was
        TestGame.type(0, "Otro");
        TestGame.type(2, "-5");
        TestGame.click("+ Añadir Recompensa");
        TestGame.click("Matar");
        TestGame.click("Cancelar");
        // The config element is unchanged. The title Otro, the width of -5, the added reward and
        // the Matar choice were all dropped, and entityId keeps player.
        QuestlineConfig.ElementData live = QuestlineConfig.getData().elements.get(0);
        assertEquals("Nueva Misión", live.questTitle);
        assertEquals(30, live.width);
        assertEquals("player", live.entityId);
    }
}
