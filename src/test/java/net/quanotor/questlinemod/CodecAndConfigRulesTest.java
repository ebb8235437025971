/*
 * Checks, without joining a world, the rules behind the mod's wire formats and stored settings.
 * Payloads passed through the registries' transfer must come back equal, and QuestlineConfig must
 * repair odd JSON or keep its data when the JSON is bad. The language and modpack files are read
 * leniently, ClientOpState decides edit rights from the connection and op flags, and
 * QuestlineElement maps mouse points to resize handles and hit areas. The tests share one game
 * booted in boot and change static state: the loaded config, the language, connection flags and
 * files under CONFIG_DIR. Some of them set that state back at their end so later tests start from
 * known values.
 */
package net.quanotor.questlinemod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.quanotor.questlinemod.client.ClientOpState;
import net.quanotor.questlinemod.client.gui.QuestlineElement;
import net.quanotor.questlinemod.client.gui.QuestlineElement.ResizeHandle;
import net.quanotor.questlinemod.config.ModLanguageManager;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.network.QuestActionPayload;
import net.quanotor.questlinemod.network.QuestProgressSyncPayload;
import net.quanotor.questlinemod.network.SaveServerQuestPayload;
import net.quanotor.questlinemod.network.ServerQuestConfigSyncPayload;
import net.quanotor.questlinemod.quest.QuestInstanceProgress;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Payload codecs, config normalisation, language, edit rights and element hit tests. */
class CodecAndConfigRulesTest {
    /**
     * The directory QuestlineConfig itself reads, so files written here reach the code under test.
     */
    static final Path DIR = QuestlineConfig.CONFIG_DIR;

    @BeforeAll
    static void boot() throws Exception {
        // Boots the shared game once, before all tests of the class.
        TestGame.boot();
    }

    /**
     * The id is the tab name followed by x, so tab Extra at x 1 gives Extra1; elements in
     * different tabs or columns therefore get distinct ids.
     */
    static QuestlineConfig.ElementData element(String type, String tab, int x, int y, int w, int h) {
        return new QuestlineConfig.ElementData(tab + x, type, tab, x, y, w, h, "");
    }

    @Test
    void payloadCodecsRoundTrip() {
        // transfer is expected to hand back the payload as decoded after encoding, so equality
        // shows the codec keeps both the quest id and the action byte.
        assertEquals(new QuestActionPayload("q1", (byte) 1),
                PayloadTypeRegistry.playC2S().transfer(new QuestActionPayload("q1", (byte) 1)));
        // A null quest id decodes as the empty string rather than null.
        assertEquals("", ((QuestActionPayload) PayloadTypeRegistry.playC2S().transfer(new QuestActionPayload(null, (byte) 2))).questId());

        QuestInstanceProgress inst = new QuestInstanceProgress();
        inst.accepted = true;
        inst.setProgress(1, 7);
        // fromMap turns the progress map into the payload's text form, and parseProgress turns
        // that text back into a map keyed by quest id; accepted, completed and the objective value
        // must all survive.
        var sync = (QuestProgressSyncPayload) PayloadTypeRegistry.playS2C().transfer(QuestProgressSyncPayload.fromMap(Map.of("q1", inst)));
        QuestInstanceProgress back = sync.parseProgress().get("q1");
        assertTrue(back.accepted && !back.completed);
        assertEquals(7, back.getProgress(1));
        // Unparseable text and the JSON literal null both give an empty map instead of an
        // exception or a null.
        assertTrue(new QuestProgressSyncPayload("{not json").parseProgress().isEmpty());
        assertTrue(new QuestProgressSyncPayload("null").parseProgress().isEmpty());

        // A config far beyond 32767 characters, as large quest lines get
        String big = "{\"tabs\":[\"Principal\"],\"pad\":\"" + "x".repeat(60000) + "\"}";
        // On the way to the server the save payload must carry the whole string unchanged, 60031
        // characters here.
        assertEquals(big, ((SaveServerQuestPayload) PayloadTypeRegistry.playC2S().transfer(new SaveServerQuestPayload(big))).jsonConfig());

        // (byte) 200 is -56 as a signed byte, and the codec must return the same raw bytes.
        byte[] bytes = {1, 2, 3, (byte) 200};
        var cfg = (ServerQuestConfigSyncPayload) PayloadTypeRegistry.playS2C().transfer(
                new ServerQuestConfigSyncPayload("{}", Map.of("a.png", bytes, "b.gif", new byte[0]), true));
        assertEquals("{}", cfg.jsonConfig());
        assertArrayEquals(bytes, cfg.customImages().get("a.png"));
        assertEquals(0, cfg.customImages().get("b.gif").length);
        assertTrue(cfg.playerIsOp());
        // A null JSON and a null image map still encode; only the op flag is checked after
        // decoding.
        assertFalse(((ServerQuestConfigSyncPayload) PayloadTypeRegistry.playS2C().transfer(
                new ServerQuestConfigSyncPayload(null, null, false))).playerIsOp());
        // What an operator may save must also reach the players in the join sync
        assertEquals(big, ((ServerQuestConfigSyncPayload) PayloadTypeRegistry.playS2C().transfer(
                new ServerQuestConfigSyncPayload(big, Map.of(), false))).jsonConfig());
    }

    @Test
    void removeTabRefusesLastTabMatchesCaseInsensitivelyAndDropsItsElements() {
        // With a single tab left, removeTab changes nothing.
        QuestlineConfig.loadFromRawJson("{\"tabs\":[\"Solo\"]}");
        QuestlineConfig.removeTab("Solo");
        assertEquals(List.of("Solo"), QuestlineConfig.getData().tabs);

        QuestlineConfig.loadFromRawJson("{\"tabs\":[\"Principal\",\"Extra\"]}");
        QuestlineConfig.getData().elements.add(element("IMAGE", "Extra", 1, 1, 10, 10));
        QuestlineConfig.getData().elements.add(element("IMAGE", "Principal", 2, 2, 10, 10));
        // Upper-case EXTRA still matches Extra. The element placed in that tab goes with it, while
        // the Principal element stays.
        QuestlineConfig.removeTab("EXTRA");
        assertEquals(List.of("Principal"), QuestlineConfig.getData().tabs);
        assertEquals(List.of("Principal"), QuestlineConfig.getData().elements.stream().map(e -> e.tab).toList());

        // The two tabs differ only in case, so removing a takes out both, and the now empty list
        // comes back as the single default tab Principal.
        QuestlineConfig.loadFromRawJson("{\"tabs\":[\"A\",\"a\"]}");
        QuestlineConfig.removeTab("a");
        assertEquals(List.of("Principal"), QuestlineConfig.getData().tabs);
    }

    @Test
    void rawJsonIsNormalisedAndMalformedJsonKeepsData() {
        // An empty tab list becomes the default tab, and a null element list becomes a list. The
        // language in the JSON is replaced by the language manager's current one, ES here, so the
        // EN in the text is ignored.
        QuestlineConfig.loadFromRawJson("{\"tabs\":[],\"elements\":null,\"language\":\"EN\"}");
        QuestlineConfig.QuestlineData d = QuestlineConfig.getData();
        assertEquals(List.of("Principal"), d.tabs);
        assertNotNull(d.elements);
        assertEquals(ModLanguageManager.getLanguage(), d.language);
        assertEquals("ES", d.language);
        // An object with no tabs key also gets the default tab.
        QuestlineConfig.loadFromRawJson("{}");
        assertEquals(List.of("Principal"), QuestlineConfig.getData().tabs);

        // Keep the current data object so the check below can show that bad input replaced
        // nothing.
        d = QuestlineConfig.getData();
        // Cut-off JSON and a blank string are both rejected, and getData still returns the very
        // same object.
        QuestlineConfig.loadFromRawJson("{\"tabs\":[");
        QuestlineConfig.loadFromRawJson("   ");
        assertSame(d, QuestlineConfig.getData());
    }

    @Test
    void modpackLockOnlyForTrueText() throws Exception {
        Path file = QuestlineConfig.MODPACK_TXT.toPath();
        // Spaces, a newline and upper case are accepted: the text counts as true after trimming,
        // ignoring case.
        Files.writeString(file, " TRUE \n");
        assertTrue(QuestlineConfig.isModpackLocked());
        // Any other word, even one meaning yes, leaves the pack unlocked, and so does a missing
        // file.
        Files.writeString(file, "yes");
        assertFalse(QuestlineConfig.isModpackLocked());
        Files.delete(file);
        assertFalse(QuestlineConfig.isModpackLocked());
        // Write the file back with false so that later tests find an unlocked pack.
        Files.writeString(file, "false");
    }

    @Test
    void languageFileFallsBackToSpanishAndTrPicksEnglishOnlyForEn() throws Exception {
        Path file = DIR.resolve("language.txt");
        // Padding is trimmed and case is raised, so a padded lower-case en loads as EN.
        Files.writeString(file, " en \n");
        ModLanguageManager.loadLanguage();
        assertEquals("EN", ModLanguageManager.getLanguage());
        // tr takes the Spanish text first and the English text second, and returns the English one
        // in EN.
        assertEquals("yes", ModLanguageManager.tr("si", "yes"));
        // An unknown language name read from the file falls back to ES.
        Files.writeString(file, "klingon");
        ModLanguageManager.loadLanguage();
        assertEquals("ES", ModLanguageManager.getLanguage());
        assertEquals("si", ModLanguageManager.tr("si", "yes"));
        // Another code such as fr still gets the Spanish text from tr, since only EN selects
        // English.
        ModLanguageManager.setLanguage("fr");
        assertEquals("si", ModLanguageManager.tr("si", "yes"));
        // Restore ES for the tests that follow.
        ModLanguageManager.setLanguage("ES");
    }

    @Test
    void canEditCountsOnlyOpOnServerAndOnlyLockOffline() {
        // When connected to a server only the op flag counts: an op may edit with the argument
        // true, and a non-op may not edit with false.
        ClientOpState.setConnectedToServer(true);
        ClientOpState.setOp(true);
        assertTrue(ClientOpState.canEdit(true));
        ClientOpState.setOp(false);
        assertFalse(ClientOpState.canEdit(false));

        ClientOpState.setOp(true);
        // Going offline makes isOp false even though op was set. canEdit then follows only its
        // argument: true refuses and false allows.
        ClientOpState.setConnectedToServer(false);
        assertFalse(ClientOpState.isOp());
        assertTrue(ClientOpState.canEdit(false));
        assertFalse(ClientOpState.canEdit(true));
        // Reconnecting does not bring back the op flag set before going offline, so editing is
        // refused again.
        ClientOpState.setConnectedToServer(true);
        assertFalse(ClientOpState.canEdit(false));
        // Leave the state offline for the tests that follow.
        ClientOpState.setConnectedToServer(false);
    }

    @Test
    void resizeHandlesPreferCornersWithinSixPixels() {
        // The box spans (100,100) to (140,140). Each handle reaches 6 pixels from its line or
        // corner, inclusive.
        QuestlineElement el = new QuestlineElement(element("IMAGE", "Principal", 100, 100, 40, 40));
        // (104,105) is within 6 of both the top and the left line, so the corner wins over either
        // edge.
        assertEquals(ResizeHandle.TOP_LEFT, el.getResizeHandleAt(104, 105));
        // (146,94) is exactly 6 outside both the right and the top line and is still a corner hit.
        assertEquals(ResizeHandle.TOP_RIGHT, el.getResizeHandleAt(146, 94));
        assertEquals(ResizeHandle.BOTTOM_LEFT, el.getResizeHandleAt(100, 140));
        assertEquals(ResizeHandle.BOTTOM_RIGHT, el.getResizeHandleAt(140, 140));
        assertEquals(ResizeHandle.TOP, el.getResizeHandleAt(120, 106));
        assertEquals(ResizeHandle.BOTTOM, el.getResizeHandleAt(120, 134));
        assertEquals(ResizeHandle.LEFT, el.getResizeHandleAt(94, 120));
        assertEquals(ResizeHandle.RIGHT, el.getResizeHandleAt(140, 120));
        // These are one pixel past the reach: y 107 is 7 below the top line, and x 93 is 7 left of
        // the left line.
        assertEquals(ResizeHandle.NONE, el.getResizeHandleAt(120, 107));
        assertEquals(ResizeHandle.NONE, el.getResizeHandleAt(93, 120));
        assertEquals(ResizeHandle.NONE, el.getResizeHandleAt(200, 100)); // on the top line, past the box
    }

    @Test
    void hexagonQuestsHitAsDiscOtherElementsAsBox() {
        QuestlineElement box = new QuestlineElement(element("IMAGE", "Principal", 100, 100, 40, 40));
        QuestlineElement hex = new QuestlineElement(element("hexagon_quest", "Principal", 100, 100, 40, 40));
        assertTrue(box.isMouseOver(101, 101));
        // (101,101) lies inside the box but about 26.9 from the centre, outside the disc.
        assertFalse(hex.isMouseOver(101, 101));
        assertTrue(box.isMouseOver(140, 140));
        // The box includes x 140 but not 141.
        assertFalse(box.isMouseOver(141, 120));
        // (120,100) is exactly 20 from the centre, on the circle, and counts; one pixel higher
        // does not.
        assertTrue(hex.isMouseOver(120, 100));
        assertFalse(hex.isMouseOver(120, 99));
        // The type matches regardless of case, and for 60 by 20 the centre is (130,110) and the
        // radius is 10.
        QuestlineElement wide = new QuestlineElement(element("HEXAGON_QUEST", "Principal", 100, 100, 60, 20));
        assertFalse(wide.isMouseOver(105, 110)); // radius from the shorter side
        // (105,110) above lies 25 from the centre and misses, while (130,101) lies 9 from it and
        // hits.
        assertTrue(wide.isMouseOver(130, 101));
    }
}
