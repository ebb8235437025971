/*
 * Exercises questpack export and import, both through the questline screen's buttons and by
 * calling ExportManager directly, on a client joined to an integrated world named Packs. Export is
 * expected to write questline.json, a copy of the images directory and a questpack.zip holding
 * both under questexport. Import takes a .json or .zip file, copies packed images into the images
 * directory and replaces the world's active config, which is written to ACTIVE. The helpers build
 * a small PNG, pack JSON and zip files, and read zips back into maps for comparison.
 */
package net.quanotor.questlinemod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.quanotor.questlinemod.client.gui.ImportQuestpackScreen;
import net.quanotor.questlinemod.config.ExportManager;
import net.quanotor.questlinemod.config.QuestlineConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Export and import of questpacks from the questline screen. */
class ExportImportTest {
    static final Path DIR = Path.of("config", "questlinemod");
    static final Path OUT = DIR.resolve("questexport");
    /**
     * The config file of the world started in boot; its name must match the one passed to
     * startIntegrated.
     */
    static final Path ACTIVE = DIR.resolve("worlds/Packs/questline.json");
    /**
     * An opaque colour, so a rendered pixel can be compared with it exactly.
     */
    static final int BG = 0xFF203040;
    static class_310 client;

    @BeforeAll
    static void boot() throws Exception {
        client = TestGame.boot();
        client.connectIntegrated(TestGame.startIntegrated("Packs"));
    }

    static void openEditor(QuestlineConfig.ElementData... quests) {
        TestGame.setQuests(quests);
        QuestlineConfig.getData().editMode = true;
        TestGame.openQuestline();
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A 2 by 2 image is enough to compare bytes after copying.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", bytes);
        return bytes.toByteArray();
    }

    /** A pack with one quest at (300, 200) and an opaque background. */
    static String pack(String id) {
        // There is no editMode key, so an imported pack opens in play mode. The quest covers x
        // 300..330 and y 200..230.
        return "{\"backgroundColor\":" + BG + ",\"elements\":[{\"id\":\"" + id + "\",\"type\":\"HEXAGON_QUEST\","
                + "\"tab\":\"Principal\",\"x\":300,\"y\":200,\"width\":30,\"height\":30,\"questTitle\":\"" + id + "\"}]}";
    }

    static void zip(Path file, Map<String, byte[]> entries) throws Exception {
        // Each map entry becomes one zip entry, and try-with-resources closes the stream, which
        // finishes the archive.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
    }

    static Map<String, byte[]> unzip(Path file) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file))) {
            // readAllBytes on a ZipInputStream stops at the end of the current entry, so each name
            // maps to its own bytes only.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.put(e.getName(), zip.readAllBytes());
        }
        return entries;
    }

    @Test
    void exportButtonWritesTheJsonTheImagesAndTheZip() throws Exception {
        byte[] png = png();
        // Put an image in the images directory so the export has a file to copy.
        Files.write(DIR.resolve("images/pic.png"), png);
        openEditor(TestGame.quest("E1", "COLLECT", "minecraft:stone", 1));
        TestGame.click("Exportar");

        assertTrue(Files.readString(OUT.resolve("questline.json")).contains("\"E1\""));
        assertArrayEquals(png, Files.readAllBytes(OUT.resolve("images/pic.png")));
        Map<String, byte[]> zip = unzip(OUT.resolve("questpack.zip"));
        assertTrue(new String(zip.get("questline.json"), StandardCharsets.UTF_8).contains("\"E1\""));
        assertArrayEquals(png, zip.get("images/pic.png"));
    }

    @Test
    void importScreenListsPacksAndImportsAZipIntoTheQuestlineScreen() throws Exception {
        // Packs are listed from both questexport and the config directory itself; note.txt in
        // questexport is not listed, while extra.json in the config directory is.
        Files.createDirectories(OUT);
        byte[] png = png();
        zip(OUT.resolve("other.zip"), Map.of("questline.json", pack("I1").getBytes(StandardCharsets.UTF_8), "images/imp.png", png));
        Files.writeString(OUT.resolve("note.txt"), pack("N1"));
        Files.writeString(DIR.resolve("extra.json"), pack("X1"));
        openEditor(TestGame.quest("Old", "COLLECT", "minecraft:stone", 1));
        TestGame.click("Importar");
        assertInstanceOf(ImportQuestpackScreen.class, client.field_1755);
        assertNotNull(TestGame.widget("extra.json"));
        assertNull(TestGame.widget("note.txt"));

        // Each pack row has an Importar button at the same y as its name; the loop clicks the one
        // level with other.zip.
        class_339 row = TestGame.widget("other.zip");
        for (class_364 child : client.field_1755.method_25396()) {
            if (child instanceof class_339 b && b.method_25369().getString().equals("Importar") && b.method_46427() == row.method_46427()) {
                // Click 5 pixels inside the button's top-left corner.
                client.click(b.method_46426() + 5, b.method_46427() + 5);
            }
        }
        // The zip's images/ entry lands in the images directory under the same name.
        assertArrayEquals(png, Files.readAllBytes(DIR.resolve("images/imp.png")));
        assertNotNull(QuestlineConfig.findElementById("I1"));
        assertNull(QuestlineConfig.findElementById("Old"));
        // The import is also written to the world's active file, not only held in memory.
        assertTrue(Files.readString(ACTIVE).contains("\"I1\""));

        TestGame.click("Volver");
        assertNotNull(TestGame.widget("Modo: Juego")); // the pack's edit flag (off)
        // (600,350) lies outside the quest and shows the pack's opaque background; (315,215) is
        // the middle of the quest, which is drawn over it.
        BufferedImage frame = client.renderFrame(0, 0);
        assertEquals(BG, frame.getRGB(600, 350));
        assertNotEquals(BG, frame.getRGB(315, 215));
    }

    @Test
    void importRules() throws Exception {
        Path dir = Files.createDirectories(DIR.resolve("packs"));
        Files.writeString(dir.resolve("pack.json"), pack("J1"));
        // A plain .json file imports directly.
        assertTrue(ExportManager.importQuestpack(dir.resolve("pack.json")));
        assertTrue(Files.readString(ACTIVE).contains("\"J1\""));

        zip(dir.resolve("nojson.zip"), Map.of("images/only.png", png()));
        // A zip without questline.json fails, yet its image has already been copied into images.
        assertFalse(ExportManager.importQuestpack(dir.resolve("nojson.zip")));
        assertTrue(Files.exists(DIR.resolve("images/only.png")));

        Files.writeString(dir.resolve("pack.txt"), pack("T1"));
        // Other extensions and missing files fail too.
        assertFalse(ExportManager.importQuestpack(dir.resolve("pack.txt")));
        assertFalse(ExportManager.importQuestpack(dir.resolve("missing.json")));
        assertNotNull(QuestlineConfig.findElementById("J1")); // the failed imports left the config alone
    }
}
