/*
 * Tests the mod's server side end to end: per-world questline and progress folders for integrated
 * worlds, what a joining player is sent, accept and claim actions sent as payloads, tick-driven
 * progress tracking and syncing, and operator-only saving of the server questline. The client is
 * booted once; each test starts its own server, connects players either directly or through the
 * client, and stops the server at the end. Assertions read the payloads each player received, the
 * client's ClientQuestProgress view and the JSON files under the active progress directory.
 */
package net.quanotor.questlinemod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1132;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_7923;
import net.quanotor.questlinemod.client.network.ClientQuestNetworking;
import net.quanotor.questlinemod.client.quest.ClientQuestProgress;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.network.QuestActionPayload;
import net.quanotor.questlinemod.network.QuestProgressSyncPayload;
import net.quanotor.questlinemod.network.ServerQuestConfigSyncPayload;
import net.quanotor.questlinemod.quest.QuestInstanceProgress;
import net.quanotor.questlinemod.quest.QuestProgressManager;
import net.quanotor.questlinemod.quest.QuestReward;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server's work, driven through payloads, ticks and joins. */
class ServerJobsTest {
    /**
     * Address the client uses to join each test's dedicated server.
     */
    static final String ADDRESS = "localhost:25565";
    static class_310 client;

    @BeforeAll
    static void boot() throws Exception {
        client = TestGame.boot();
    }

    /**
     * Same name-to-UUID scheme as the other tests, so a name always maps to the same progress
     * file.
     */
    static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
    }

    static class_1799 stack(String id, int count) {
        return new class_1799(TestGame.item(id), count);
    }

    /**
     * Received payloads of one type, kept in arrival order.
     */
    static <T> List<T> got(class_3222 p, Class<T> type) {
        return p.received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * The most recent payload of that type; with none received, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static <T> T last(class_3222 p, Class<T> type) {
        return got(p, type).get(got(p, type).size() - 1);
    }

    static int syncs(class_3222 p) {
        return got(p, QuestProgressSyncPayload.class).size();
    }

    static Map<String, QuestInstanceProgress> synced(class_3222 p) {
        return last(p, QuestProgressSyncPayload.class).parseProgress();
    }

    /**
     * Hands an action payload to the server's receive path as if p had sent it, without going
     * through the client.
     */
    static void send(class_3222 p, QuestActionPayload payload) {
        ServerPlayNetworking.receive(PayloadTypeRegistry.playC2S().transfer(payload), p);
    }

    /**
     * Reads requirement 0 from the client's view, so it expects the client to hold an entry for
     * the quest.
     */
    static int shown(String questId) {
        return ClientQuestProgress.getQuestProgress(questId).getProgress(0);
    }

    /**
     * Progress files are named by the player's UUID in the active progress directory, and each
     * holds one object per quest id.
     */
    static JsonObject saved(class_3222 p, String questId) throws Exception {
        Path file = QuestProgressManager.getActiveProgressDir().resolve(p.method_5667() + ".json");
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject(questId);
    }

    @Test
    void integratedWorldsKeepTheirOwnQuestlineAndProgress() throws Exception {
        // Dedicated servers use cfg/progress; integrated worlds each get cfg/worlds/<world id>.
        Path cfg = QuestlineConfig.CONFIG_DIR, global = cfg.resolve("progress");
        Path worldA = cfg.resolve("worlds/J2A");
        var alex = profile("Alex");
        Path globalFile = global.resolve(alex.getId() + ".json");
        TestGame.setQuests(TestGame.quest("w1", "COLLECT", "minecraft:dirt", 1), TestGame.quest("w2", "COLLECT", "minecraft:stone", 1));
        // The global questline text is kept so the per-world copy can be compared with it byte for
        // byte.
        String globalJson = Files.readString(QuestlineConfig.QUESTLINE_JSON.toPath());
        Files.createDirectories(global);
        // Alex's global progress already has w1 completed before any world exists.
        Files.writeString(globalFile, "{\"w1\":{\"accepted\":true,\"completed\":true}}");

        // Starting J2A sets the current world id, switches progress to worlds/J2A/progress and
        // copies the global questline.json into the world folder unchanged.
        class_1132 a = TestGame.startIntegrated("J2A");
        assertEquals("J2A", QuestlineConfig.getCurrentWorldId());
        assertEquals(worldA.resolve("progress"), QuestProgressManager.getActiveProgressDir());
        assertEquals(globalJson, Files.readString(worldA.resolve("questline.json")));
        var p = a.connect(alex);
        assertTrue(synced(p).get("w1").completed); // migrated from the global folder
        p.method_31548().field_7547.set(0, stack("stone", 1));
        // Stone is already held, so accepting w2 completes it at once and saves it in the world's
        // progress folder.
        send(p, new QuestActionPayload("w2", QuestActionPayload.ACTION_ACCEPT));
        assertTrue(saved(p, "w2").get("completed").getAsBoolean()); // in worlds/J2A/progress
        // Stopping the world clears the world id and returns progress to the global folder, whose
        // file never received w2.
        a.stop();
        assertNull(QuestlineConfig.getCurrentWorldId());
        assertEquals(global, QuestProgressManager.getActiveProgressDir());
        assertFalse(Files.readString(globalFile).contains("w2"));

        // A second world also takes w1 from the global progress but has no w2, which lives only in
        // J2A.
        class_1132 b = TestGame.startIntegrated("J2B");
        var inB = synced(b.connect(alex));
        assertTrue(inB.containsKey("w1"));
        assertFalse(inB.containsKey("w2"));
        b.stop();

        // Later global changes reach neither A's questline nor its progress.
        TestGame.setQuests(TestGame.quest("w3", "KILL", "minecraft:pig", 1));
        // Reopening J2A uses its own copied questline without w3, and its own progress where w2 is
        // still completed.
        a = TestGame.startIntegrated("J2A");
        assertNull(QuestlineConfig.findElementById("w3"));
        assertTrue(synced(a.connect(alex)).get("w2").completed);
        a.stop();

        // A dedicated server reads the global questline and the global progress folder.
        var dedicated = TestGame.startDedicated();
        assertNotNull(QuestlineConfig.findElementById("w3"));
        assertEquals(global, QuestProgressManager.getActiveProgressDir());
        dedicated.stop();
    }

    @Test
    void joiningPlayerIsSentProgressConfigImagesAndOpFlag() throws Exception {
        TestGame.setQuests(TestGame.quest("j3", "KILL", "minecraft:zombie", 2));
        // Three arbitrary bytes, compared back exactly after the sync.
        byte[] png = {1, 2, 3};
        Files.write(QuestlineConfig.IMAGES_DIR.resolve("j3.png"), png);
        var server = TestGame.startDedicated();
        var op = profile("J3Op");
        // The progress file is written before the player connects, recording 1 of the 2 kills.
        Files.writeString(QuestProgressManager.getActiveProgressDir().resolve(op.getId() + ".json"),
                "{\"j3\":{\"accepted\":true,\"progress\":{\"0\":1}}}");
        // method_14582 on this profile makes the config payload report playerIsOp true.
        server.method_3760().method_14582(op);

        var p = server.connect(op);
        assertEquals(1, synced(p).get("j3").getProgress(0));
        var config = last(p, ServerQuestConfigSyncPayload.class);
        // The config payload carries the questline file's exact text and each image's bytes keyed
        // by file name.
        assertEquals(Files.readString(QuestlineConfig.QUESTLINE_JSON.toPath()), config.jsonConfig());
        assertArrayEquals(png, config.customImages().get("j3.png"));
        assertTrue(config.playerIsOp());
        // A player not passed to method_14582 gets playerIsOp false.
        assertFalse(last(server.connect(profile("J3Guest")), ServerQuestConfigSyncPayload.class).playerIsOp());
        server.stop();
    }

    @Test
    void acceptWaitsForPrerequisiteCountsHeldItemsSavesAndSyncs() throws Exception {
        var first = TestGame.quest("j4a", "COLLECT", "minecraft:dirt", 1);
        var second = TestGame.quest("j4b", "COLLECT", "minecraft:stone", 2);
        // j4b needs j4a and asks for 2 stone.
        second.prerequisiteIds.add("j4a");
        TestGame.setQuests(first, second);
        var server = TestGame.startDedicated();
        client.setSessionName("J4");
        var p = client.connectRemote(server, ADDRESS);
        // 5 stone held before either accept.
        p.method_31548().field_7547.set(0, stack("stone", 5));

        ClientQuestNetworking.sendAcceptQuest("j4a");
        // j4a is accepted but, with no dirt held, not completed, so j4b's accept is refused and
        // the client has no entry for it.
        ClientQuestNetworking.sendAcceptQuest("j4b"); // j4a accepted but not completed
        assertNull(ClientQuestProgress.getQuestProgress("j4b"));

        // Dirt in the first slot of field_7544 also counts for COLLECT; the ticks complete j4a.
        p.method_31548().field_7544.set(0, stack("dirt", 1));
        TestGame.tick(server, 2);
        // The held 5 stone count at acceptance, so j4b completes at once with progress capped at
        // its amount: min(5, 2) = 2.
        ClientQuestNetworking.sendAcceptQuest("j4b");
        var inst = ClientQuestProgress.getQuestProgress("j4b");
        assertTrue(inst.completed);
        assertEquals(2, inst.getProgress(0));
        assertTrue(saved(p, "j4b").get("completed").getAsBoolean());
        client.disconnect();
        server.stop();
    }

    @Test
    void ticksTrackCollectCraftAndKillAndSyncOnlyOnARise() throws Exception {
        // gems wants 10 of diamond or emerald, sticks 5 crafted, mobs 3 zombie or skeleton kills.
        TestGame.setQuests(TestGame.quest("gems", "COLLECT", "minecraft:diamond|emerald", 10),
                TestGame.quest("sticks", "CRAFT", "minecraft:stick", 5), TestGame.quest("mobs", "KILL", "zombie,skeleton", 3));
        var server = TestGame.startDedicated();
        client.setSessionName("J5");
        var p = client.connectRemote(server, ADDRESS);
        for (String id : List.of("gems", "sticks", "mobs")) ClientQuestNetworking.sendAcceptQuest(id);

        var inv = p.method_31548();
        // Diamonds 2 + 1 across two lists plus 3 emeralds give 6 for gems.
        inv.field_7547.set(0, stack("diamond", 2));
        inv.field_7548.set(0, stack("diamond", 1));
        inv.field_7544.set(0, stack("emerald", 3));
        // 4 sticks held against 3 crafted: the larger, 4, is counted.
        inv.field_7547.set(1, stack("stick", 4));
        p.method_14248().method_15023(p, class_3468.field_15370.method_14956(TestGame.item("stick")), 3);
        // One kill each of zombie and skeleton gives 2.
        for (String mob : List.of("zombie", "skeleton")) {
            var type = class_7923.field_41177.method_10223(class_2960.method_12829("minecraft:" + mob));
            p.method_14248().method_15023(p, class_3468.field_15403.method_14956(type), 1);
        }
        // Three quests rose during these ticks, yet exactly one progress sync arrives.
        int n = syncs(p);
        TestGame.tick(server, 2);
        assertEquals(n + 1, syncs(p));
        assertEquals(6, shown("gems"));
        assertEquals(4, shown("sticks")); // held 4 > crafted 3
        assertEquals(2, shown("mobs"));
        // The rise is also written to the player's progress file.
        assertEquals(6, saved(p, "gems").getAsJsonObject("progress").get("0").getAsInt());

        inv.field_7547.set(0, class_1799.field_8037); // a fall is neither saved nor sent
        TestGame.tick(server, 2);
        assertEquals(n + 1, syncs(p));
        assertEquals(6, saved(p, "gems").getAsJsonObject("progress").get("0").getAsInt());

        // Crafted 9 now beats 4 held; capped at 5, sticks completes, and this rise brings exactly
        // one more sync.
        p.method_14248().method_15023(p, class_3468.field_15370.method_14956(TestGame.item("stick")), 9);
        TestGame.tick(server, 2);
        assertEquals(n + 2, syncs(p));
        assertTrue(ClientQuestProgress.getQuestProgress("sticks").completed);
        assertEquals(5, shown("sticks"));
        client.disconnect();
        server.stop();
    }

    @Test
    void claimGivesRewardsOnceDropsWhatDoesNotFitAndRequestSyncResends() throws Exception {
        var quest = TestGame.quest("j6", "COLLECT", "minecraft:dirt", 1);
        for (String id : List.of("diamond", "emerald")) {
            QuestReward reward = new QuestReward();
            reward.itemId = id;
            // 70 diamonds are more than one full stack, and 2 emeralds follow them.
            reward.amount = id.equals("diamond") ? 70 : 2;
            quest.rewards.add(reward);
        }
        TestGame.setQuests(quest);
        var server = TestGame.startDedicated();
        client.setSessionName("J6");
        var p = client.connectRemote(server, ADDRESS);
        var main = p.method_31548().field_7547;
        // Slots 0 to 34 of main are full stacks of stone, leaving slot 35 as the only free slot.
        for (int i = 0; i < 35; i++) main.set(i, stack("stone", 64));

        ClientQuestNetworking.sendAcceptQuest("j6");
        // Claiming before completion gives nothing, so slot 35 stays empty.
        ClientQuestNetworking.sendClaimReward("j6"); // not completed yet
        assertTrue(main.get(35).method_7960());
        // Dirt in field_7544 completes j6 on the next ticks.
        p.method_31548().field_7544.set(0, stack("dirt", 1));
        TestGame.tick(server, 2);
        ClientQuestNetworking.sendClaimReward("j6");
        // The repeated claim gives nothing more: the counts below match a single payout.
        ClientQuestNetworking.sendClaimReward("j6"); // already claimed
        // 64 diamonds fill slot 35 and the other 70 - 64 = 6 are dropped first, then both emeralds
        // are dropped because nothing is free.
        assertEquals(64, main.get(35).method_7947());
        assertTrue(main.get(35).method_31574(TestGame.item("diamond")));
        assertEquals(2, p.dropped.size());
        assertEquals(6, p.dropped.get(0).method_7947());
        assertTrue(p.dropped.get(1).method_31574(TestGame.item("emerald")));
        // The claim reaches both the client's view and the saved file.
        assertTrue(ClientQuestProgress.getQuestProgress("j6").rewardClaimed);
        assertTrue(saved(p, "j6").get("rewardClaimed").getAsBoolean());

        int received = p.received.size();
        // A sync request makes exactly two more payloads arrive.
        ClientQuestNetworking.requestSync();
        assertEquals(received + 2, p.received.size());
        client.disconnect();
        server.stop();
    }

    @Test
    void operatorSaveReplacesServerQuestsForEveryoneNonOperatorSaveIsIgnored() throws Exception {
        TestGame.setQuests(TestGame.quest("old", "KILL", "minecraft:pig", 1));
        var server = TestGame.startDedicated();
        client.setSessionName("J8Op");
        // The client's own profile is passed to method_14582 before it joins, so it connects as an
        // operator.
        server.method_3760().method_14582(client.profile());
        var op = client.connectRemote(server, ADDRESS);
        var other = server.connect(profile("J8Other"));

        String json = "{\"elements\":[{\"id\":\"new\",\"type\":\"HEXAGON_QUEST\"}]}";
        // An operator's save replaces the questline file verbatim, reloads it on the server and
        // sends the new text to every connected player.
        ClientQuestNetworking.sendSaveServerQuest(json);
        assertEquals(json, Files.readString(QuestlineConfig.QUESTLINE_JSON.toPath()));
        assertNotNull(QuestlineConfig.findElementById("new"));
        assertEquals(json, last(other, ServerQuestConfigSyncPayload.class).jsonConfig());
        assertEquals(json, last(op, ServerQuestConfigSyncPayload.class).jsonConfig());
        ClientQuestNetworking.sendSaveServerQuest("{\"elements\":["); // broken text is not stored
        assertEquals(json, Files.readString(QuestlineConfig.QUESTLINE_JSON.toPath()));

        // De-opped on the server; the client, not told yet, still sends.
        server.method_3760().method_14604(client.profile());
        int received = other.received.size();
        // The server refuses the save: the file is unchanged and the other player receives
        // nothing.
        ClientQuestNetworking.sendSaveServerQuest("{\"elements\":[]}");
        assertEquals(json, Files.readString(QuestlineConfig.QUESTLINE_JSON.toPath()));
        assertEquals(received, other.received.size());
        client.disconnect();
        server.stop();
    }

    @Test
    void opChangeDuringPlayResyncsOnTheNextPlayerTick() throws Exception {
        var server = TestGame.startDedicated();
        var gp = profile("J9");
        var p = server.connect(gp);
        // Config payloads counted after the join; each later change should add exactly one.
        int configs = got(p, ServerQuestConfigSyncPayload.class).size();
        TestGame.tick(server, 2); // unchanged: no re-sync (counted at the end)
        // method_14582 during play flips playerIsOp, and the change is resent after the next
        // ticks.
        server.method_3760().method_14582(gp);
        TestGame.tick(server, 2);
        assertTrue(last(p, ServerQuestConfigSyncPayload.class).playerIsOp());
        server.method_3760().method_14604(gp);
        TestGame.tick(server, 2);
        assertFalse(last(p, ServerQuestConfigSyncPayload.class).playerIsOp());
        // Two changes add two payloads, so the unchanged ticks at the start sent none.
        assertEquals(configs + 2, got(p, ServerQuestConfigSyncPayload.class).size());
        server.stop();
    }
}
