/*
 * Drives the mod's client code inside a booted test game and checks it end to end: the progress
 * notice, config and progress syncs from a server, when edits are sent upward, the world context,
 * and image loading. boot runs once, so every test shares one client and the global state of
 * QuestlineConfig, ClientQuestProgress and ClientOpState, while each test starts and stops its own
 * server. Helpers make tiny solid images, PNG bytes and progress entries, poll the background
 * texture loader by ticking the client, and read one pixel of a registered texture.
 */
package net.quanotor.questlinemod;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1043;
import net.minecraft.class_1132;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import net.quanotor.questlinemod.client.ClientOpState;
import net.quanotor.questlinemod.client.gui.QuestProgressHud;
import net.quanotor.questlinemod.client.gui.QuestlineScreen;
import net.quanotor.questlinemod.client.network.ClientQuestNetworking;
import net.quanotor.questlinemod.client.quest.ClientQuestProgress;
import net.quanotor.questlinemod.client.texture.ExternalTextureManager;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.network.QuestProgressSyncPayload;
import net.quanotor.questlinemod.network.SaveServerQuestPayload;
import net.quanotor.questlinemod.network.ServerQuestConfigSyncPayload;
import net.quanotor.questlinemod.quest.QuestInstanceProgress;
import net.quanotor.questlinemod.quest.QuestRequirement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client side: progress notices, config sync, edits sent to the server, world context and images. */
class ClientSyncTest {
    /**
     * Images folder of the config, where synced and test images land.
     */
    static final Path IMAGES = QuestlineConfig.IMAGES_DIR;
    /**
     * One client for all tests, set once in boot.
     */
    static class_310 client;

    @BeforeAll
    static void boot() throws Exception {
        client = TestGame.boot();
    }

    static void clearHud() {
        // Ticks long enough for a notice to expire; the first test shows it still visible after 90
        // ticks and gone by 100.
        for (int i = 0; i < 100; i++) client.tick();
    }

    static BufferedImage image(int rgb) {
        // 4 by 4 so single pixels and quarter subimages are easy to check; every pixel gets the
        // same colour.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // Index i maps to column i % 4 and row i / 4, covering all 16 pixels.
        for (int i = 0; i < 16; i++) img.setRGB(i % 4, i / 4, rgb);
        return img;
    }

    static byte[] png(int rgb) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image(rgb), "png", out);
        return out.toByteArray();
    }

    static QuestInstanceProgress inst(boolean accepted, boolean completed, int count) {
        QuestInstanceProgress p = new QuestInstanceProgress();
        p.accepted = accepted;
        p.completed = completed;
        p.setProgress(0, count);
        return p;
    }

    /** Waits for the loader thread, ticking the client so its registration runs. */
    static class_2960 awaitTexture(String name) throws Exception {
        // At most 200 rounds of 20 ms, about four seconds, before failing.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            client.tick();
            class_2960 id = ExternalTextureManager.getTexture(name);
            if (id != null) return id;
        }
        throw new AssertionError("texture " + name + " never loaded");
    }

    static int pixel(class_2960 id) {
        // Reads the top-left pixel, as ARGB, of the texture registered under id.
        return ((class_1043) client.method_1531().method_4619(id)).method_4525().toBufferedImage().getRGB(0, 0);
    }

    @Test
    void progressRiseShowsHudTopRightHiddenUnderQuestScreenThenCompletedNotice() throws Exception {
        // Starts without a notice left over from earlier tests.
        clearHud();
        class_1132 server = TestGame.startIntegrated("Hud21");
        QuestlineConfig.ElementData q = TestGame.quest("hud21", "COLLECT", "minecraft:diamond", 10);
        q.requirements.add(new QuestRequirement("minecraft:stone", 1));
        q.requirements.add(new QuestRequirement("minecraft:dirt", 1));
        TestGame.setQuests(q);
        client.setSessionName("Hud21");
        class_3222 player = client.connectIntegrated(server);
        var diamond = class_7923.field_41178.method_10223(class_2960.method_12829("minecraft:diamond"));

        // Accepting a quest alone must not raise the notice.
        ClientQuestNetworking.sendAcceptQuest("hud21");
        assertTrue(ClientQuestProgress.getProgress().get("hud21").accepted);
        assertFalse(QuestProgressHud.isVisible());
        // Reference colours at the point checked throughout, taken with no notice showing, both on
        // the plain view and under QuestlineScreen.
        int plain = client.renderFrame(0, 0).getRGB(845, 40);
        client.method_1507(new QuestlineScreen());
        int screenPlain = client.renderFrame(0, 0).getRGB(845, 40);
        client.method_1507(null);

        // Three of ten diamonds raises progress; two server ticks carry it to the client.
        player.method_31548().field_7547.set(0, new class_1799(diamond, 3));
        TestGame.tick(server, 2);
        assertTrue(QuestProgressHud.isVisible());
        int active = client.renderFrame(0, 0).getRGB(845, 40);
        assertNotEquals(plain, active);
        // Blue channel above green marks the dark box.
        assertTrue((active & 0xFF) > ((active >> 8) & 0xFF), "dark box");
        BufferedImage frame = client.renderFrame(0, 0);
        int bottom = 40;
        while (frame.getRGB(845, bottom) != plain) bottom++;
        assertEquals(bottom, QuestProgressHud.getHudHeight()); // three rows: the box ends at y 100
        client.method_1507(new QuestlineScreen());
        // Under QuestlineScreen the pixel keeps its no-notice colour, so the notice is not drawn
        // over the screen.
        assertEquals(screenPlain, client.renderFrame(0, 0).getRGB(845, 40));
        client.method_1507(null);

        for (int i = 0; i < 90; i++) client.tick();
        assertTrue(QuestProgressHud.isVisible());
        for (int i = 0; i < 10; i++) client.tick();
        assertFalse(QuestProgressHud.isVisible());
        assertEquals(0, QuestProgressHud.getHudHeight());
        assertEquals(plain, client.renderFrame(0, 0).getRGB(845, 40));

        // Filling all three requirements completes the quest, and the completed box has green
        // above blue.
        player.method_31548().field_7547.set(0, new class_1799(diamond, 10));
        player.method_31548().field_7547.set(1, new class_1799(TestGame.item("stone"), 1));
        player.method_31548().field_7547.set(2, new class_1799(TestGame.item("dirt"), 1));
        TestGame.tick(server, 2);
        assertTrue(QuestProgressHud.isVisible());
        int done = client.renderFrame(0, 0).getRGB(845, 40);
        assertTrue(((done >> 8) & 0xFF) > (done & 0xFF), "green completed box");
        client.disconnect();
        server.stop();
    }

    @Test
    void noticeRulesRiseAndFirstCompletionShowOnly() {
        TestGame.setQuests(TestGame.quest("rule21", "COLLECT", "minecraft:stone", 5));
        // Empties progress first, so the first step is compared with nothing.
        ClientQuestProgress.updateFromServer(Map.of());
        // Each row is an entry pushed from the server and whether the notice must show after it;
        // the notice is cleared before each, and each row is compared with the one before.
        Object[][] steps = {
                {inst(false, true, 0), false}, // not accepted: never
                {inst(true, false, 2), true},  // rise
                {inst(true, false, 2), false}, // unchanged
                {inst(true, false, 1), false}, // fall
                {inst(true, true, 5), true},   // completion
                {inst(true, true, 5), false},  // completed again: once only
        };
        for (Object[] step : steps) {
            clearHud();
            ClientQuestProgress.updateFromServer(Map.of("rule21", (QuestInstanceProgress) step[0]));
            assertEquals(step[1], QuestProgressHud.isVisible());
        }
        // Leaves no progress behind for later tests.
        ClientQuestProgress.reset();
    }

    @Test
    void remoteConfigSyncLoadsJsonWritesSafeImagesSetsOpAndRebuildsScreen() throws Exception {
        MinecraftServer server = TestGame.startDedicated();
        client.setSessionName("Remote22");
        // The client's profile is made op before joining.
        server.method_3760().method_14582(client.profile());
        // Writing the file leaves loaded data unchanged; the tab appears only after joining,
        // through the server's config sync.
        Files.writeString(QuestlineConfig.QUESTLINE_JSON.toPath(), "{\"tabs\":[\"Principal\",\"Remota\"]}");
        assertFalse(QuestlineConfig.getData().tabs.contains("Remota"));
        class_3222 player = client.connectRemote(server, "play.example:25565");
        assertTrue(QuestlineConfig.getData().tabs.contains("Remota"));
        assertTrue(ClientOpState.isConnectedToServer() && ClientOpState.isOp());

        // Another operator's save is broadcast; the open screen gains the new tab button
        client.method_1507(new QuestlineScreen());
        // The button is absent before the broadcast, so its later presence proves the open screen
        // was rebuilt.
        assertNull(TestGame.widget("Nueva"));
        class_3222 admin = server.connect(new GameProfile(UUID.randomUUID(), "Admin22"));
        server.method_3760().method_14582(admin.method_7334());
        // Another op's save reaches the server as if sent by that player, and its broadcast
        // rebuilds the open screen.
        ServerPlayNetworking.receive(PayloadTypeRegistry.playC2S().transfer(
                new SaveServerQuestPayload("{\"tabs\":[\"Principal\",\"Nueva\"]}")), admin);
        assertNotNull(TestGame.widget("Nueva"));

        byte[] png = png(0x112233);
        // One plain name and one that climbs out of the folder; only the plain one may be written.
        ServerPlayNetworking.send(player, new ServerQuestConfigSyncPayload("", Map.of("j22.png", png, "../evil.png", png), true));
        assertArrayEquals(png, Files.readAllBytes(IMAGES.resolve("j22.png")));
        assertFalse(Files.exists(IMAGES.resolve("../evil.png")));

        // A progress sync replaces the whole map rather than merging: after the second only p2
        // remains.
        ServerPlayNetworking.send(player, QuestProgressSyncPayload.fromMap(Map.of("p1", inst(true, false, 1))));
        ServerPlayNetworking.send(player, QuestProgressSyncPayload.fromMap(Map.of("p2", inst(true, false, 1))));
        assertEquals(Set.of("p2"), ClientQuestProgress.getProgress().keySet());
        client.disconnect();
        server.stop();

        class_1132 local = TestGame.startIntegrated("Local22");
        class_3222 localPlayer = client.connectIntegrated(local);
        // On an integrated server a config sync is ignored and the client does not count as
        // connected to a server.
        ServerPlayNetworking.send(localPlayer, new ServerQuestConfigSyncPayload("{\"tabs\":[\"Local\"]}", Map.of(), true));
        assertFalse(QuestlineConfig.getData().tabs.contains("Local"));
        assertFalse(ClientOpState.isConnectedToServer());
        client.disconnect();
        local.stop();
    }

    @Test
    void saveIsSentOnlyAsOpOnRemoteServer() throws Exception {
        MinecraftServer server = TestGame.startDedicated();
        client.setSessionName("Editor23");
        class_3222 player = client.connectRemote(server, "edit.example:25565");
        // Op on the server, but the client has not been told yet: nothing may be sent
        server.method_3760().method_14582(client.profile());
        // The size of player.received is the measure: an unchanged count means the save produced
        // no traffic.
        int before = player.received.size();
        QuestlineConfig.getData().tabs.add("Quiet23");
        QuestlineConfig.saveData();
        assertEquals(before, player.received.size());

        TestGame.tick(server, 2); // the op change is synced
        assertTrue(ClientOpState.isOp());
        int synced = player.received.size();
        QuestlineConfig.getData().tabs.add("Sent23");
        QuestlineConfig.saveData();
        List<class_8710> got = player.received;
        assertEquals(synced + 2, got.size()); // the server broadcast its new config
        assertTrue(((ServerQuestConfigSyncPayload) got.get(got.size() - 1)).jsonConfig().contains("Sent23"));
        client.disconnect();
        server.stop();

        class_1132 local = TestGame.startIntegrated("Local23");
        local.method_3760().method_14582(client.profile());
        class_3222 localPlayer = client.connectIntegrated(local);
        assertTrue(ClientOpState.isOp());
        int localBefore = localPlayer.received.size();
        // In single player a save stays local even for an op.
        QuestlineConfig.getData().tabs.add("Solo23");
        QuestlineConfig.saveData();
        assertEquals(localBefore, localPlayer.received.size());
        client.disconnect();
        local.stop();
    }

    @Test
    void singleplayerJoinSelectsWorldContextAndDisconnectClearsIt() throws Exception {
        // The save folder name differs from the level name, so the test can tell which becomes the
        // world id.
        class_1132 server = new class_1132(Path.of("saves", "dir24"), "Level24");
        server.start();
        assertEquals("dir24", QuestlineConfig.getCurrentWorldId());
        client.setSessionName("World24");
        server.method_3760().method_14582(client.profile());
        client.connectIntegrated(server);
        assertEquals("dir24", QuestlineConfig.getCurrentWorldId()); // the save folder, not the shared level name
        TestGame.setQuests(TestGame.quest("w24", "COLLECT", "minecraft:stone", 5));
        ClientQuestNetworking.sendAcceptQuest("w24");
        assertFalse(ClientQuestProgress.getProgress().isEmpty());
        assertTrue(ClientOpState.isOp());

        client.disconnect();
        // Disconnecting clears the world id, the op flag and the progress.
        assertNull(QuestlineConfig.getCurrentWorldId());
        assertFalse(ClientOpState.isOp());
        assertTrue(ClientQuestProgress.getProgress().isEmpty());
        server.stop();
    }

    @Test
    void imagesFolderFilesBecomeTexturesGifsAnimateAndBundledNamesFallBack() throws Exception {
        // Found by its name as on disk, though cached under the lowercased name.
        Files.write(IMAGES.resolve("Still25.png"), png(0x3366CC));
        // Loading runs in the background, so the first lookup is null and awaitTexture polls until
        // the texture is registered.
        assertNull(ExternalTextureManager.getTexture("Still25.png"));
        class_2960 still = awaitTexture("Still25.png");
        assertEquals(0xFF3366CC, pixel(still));

        // Two full-frame GIF frames, red then blue, written with default metadata.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(IMAGES.resolve("anim25.gif").toFile())) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(image(0xFF0000), null, null), null);
            writer.writeToSequence(new IIOImage(image(0x0000FF), null, null), null);
            writer.endWriteSequence();
        }
        assertNull(ExternalTextureManager.getTexture("anim25.gif"));
        awaitTexture("anim25.gif");
        Set<class_2960> frames = new HashSet<>();
        Set<Integer> colours = new HashSet<>();
        // Forty samples 15 ms apart must see both frames, each under its own id.
        for (int i = 0; i < 40; i++) {
            class_2960 id = ExternalTextureManager.getTexture("anim25.gif");
            frames.add(id);
            colours.add(pixel(id));
            Thread.sleep(15);
        }
        assertEquals(2, frames.size());
        assertEquals(Set.of(0xFFFF0000, 0xFF0000FF), colours);

        // An optimised GIF: the second frame is only the lower right quarter, drawn over the first.
        try (ImageOutputStream out = ImageIO.createImageOutputStream(IMAGES.resolve("part25.gif").toFile())) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(image(0xFF0000), null, null), null);
            BufferedImage quarter = image(0x0000FF).getSubimage(2, 2, 2, 2);
            IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(quarter), null);
            IIOMetadataNode tree = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode descriptor = (IIOMetadataNode) tree.getElementsByTagName("ImageDescriptor").item(0);
            // Places the 2 by 2 frame at 2,2 so it covers the lower right quarter.
            descriptor.setAttribute("imageLeftPosition", "2");
            descriptor.setAttribute("imageTopPosition", "2");
            meta.setFromTree("javax_imageio_gif_image_1.0", tree);
            writer.writeToSequence(new IIOImage(quarter, null, meta), null);
            writer.endWriteSequence();
        }
        awaitTexture("part25.gif");
        Set<Integer> corners = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            BufferedImage frame = client.method_1531().image(ExternalTextureManager.getTexture("part25.gif"));
            // Every sample must be a full 4 by 4 frame whose top-left stays red while the corner
            // alternates, showing that partial frames are drawn over the previous one.
            assertEquals(List.of(4, 4), List.of(frame.getWidth(), frame.getHeight()));
            assertEquals(0xFFFF0000, frame.getRGB(0, 0));
            corners.add(frame.getRGB(3, 3));
            Thread.sleep(15);
        }
        assertEquals(Set.of(0xFFFF0000, 0xFF0000FF), corners);

        // A name absent from the images folder resolves to the mod's bundled texture id.
        class_2960 bundled = ExternalTextureManager.getTexture("quest1.png");
        assertEquals("questlinemod:quest1.png", bundled.toString());
        assertNotNull(client.method_1531().image(bundled));

        // After a restart, the names in questline.json load as written: capitals, a missing file, a JPG.
        Files.write(IMAGES.resolve("Logo25.png"), png(0xCC6633));
        File jpg = IMAGES.resolve("photo25.jpg").toFile();
        ImageIO.write(image(0x33CC66), "jpg", jpg);
        // Names with a capital, a space, a missing file and a JPG; after saving, clearing the
        // cache and reloading, preloadAll picks them up.
        QuestlineConfig.loadFromRawJson("{\"backgroundImagePath\":\"Ghost25.png\",\"elements\":[{\"texturePath\":\"Logo25.png\",\"hoverTexturePath\":\"Lost 25.png\"},{\"texturePath\":\"photo25.jpg\"}]}");
        QuestlineConfig.saveData();
        ExternalTextureManager.clearCache();
        QuestlineConfig.init();
        ExternalTextureManager.preloadAll();
        // Missing files still get an id at once, lowercased and with the space turned into an
        // underscore.
        assertEquals("questlinemod:ghost25.png", ExternalTextureManager.getTexture("Ghost25.png").toString());
        assertEquals("questlinemod:lost_25.png", ExternalTextureManager.getTexture("Lost 25.png").toString());
        assertEquals(0xFFCC6633, pixel(awaitTexture("Logo25.png")));
        // JPG is lossy, so the expected pixel is read back from the written file rather than taken
        // from the source colour.
        assertEquals(ImageIO.read(jpg).getRGB(0, 0), pixel(awaitTexture("photo25.jpg")));
    }
}
