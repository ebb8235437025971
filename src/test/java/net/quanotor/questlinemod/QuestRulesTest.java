/*
 * Exercises the quest rules in QuestProgressManager against one dedicated test server: requirement
 * counts read from held stacks and statistics, target id resolution and title formatting, overall
 * progress fractions, quest states and reward claims. The server is started once before all tests.
 * Each test connects its own named player, so held items and saved progress do not leak between
 * tests. Quests are installed with TestGame.setQuests and then accepted, ticked and claimed in the
 * order the asserted states need.
 */
package net.quanotor.questlinemod;

import static net.quanotor.questlinemod.quest.QuestProgressManager.formatTargetName;
import static net.quanotor.questlinemod.quest.QuestProgressManager.getOverallProgress;
import static net.quanotor.questlinemod.quest.QuestProgressManager.getQuestState;
import static net.quanotor.questlinemod.quest.QuestProgressManager.resolveEntity;
import static net.quanotor.questlinemod.quest.QuestProgressManager.resolveItem;
import static net.quanotor.questlinemod.quest.QuestState.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.quest.QuestInstanceProgress;
import net.quanotor.questlinemod.quest.QuestProgressManager;
import net.quanotor.questlinemod.quest.QuestRequirement;
import net.quanotor.questlinemod.quest.QuestReward;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Quest rules: counts, target ids, overall progress, quest states, claims, config size. */
class QuestRulesTest {
    /**
     * Shared by every test; set once in boot before any player is connected.
     */
    static MinecraftServer server;

    /**
     * Boots the game before starting the dedicated server, since the helpers below look up items
     * and entity types for every test.
     */
    @BeforeAll
    static void boot() throws Exception {
        TestGame.boot();
        server = TestGame.startDedicated();
    }

    /**
     * The UUID comes from nameUUIDFromBytes on the name's bytes, so a name always gives the same
     * UUID and the same progress entry, while distinct names keep tests apart.
     */
    static class_3222 player(String name) {
        return server.connect(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
    }

    /**
     * Expects a bare path such as "zombie"; the "minecraft:" namespace is always prefixed here.
     */
    static class_1299<?> entity(String id) {
        return class_7923.field_41177.method_10223(class_2960.method_12829("minecraft:" + id));
    }

    /**
     * Wraps the raw target string in a requirement of amount 1; the amount does not cap the
     * returned count, as the 11 below shows.
     */
    static int count(class_3222 p, String type, String targets) {
        return QuestProgressManager.getRequirementCount(p, type, new QuestRequirement(targets, 1));
    }

    /**
     * Sums only stacks in field_7547 that match the item, so stacks in the other inventory lists
     * are not counted here.
     */
    static int held(class_3222 p, String id) {
        return p.method_31548().field_7547.stream().filter(s -> s.method_31574(TestGame.item(id))).mapToInt(class_1799::method_7947).sum();
    }

    static QuestReward reward(String id, int amount) {
        QuestReward r = new QuestReward();
        r.itemId = id;
        r.amount = amount;
        return r;
    }

    @Test
    void requirementCountsSumTargetsTakeCraftMaximumAndIgnoreUnknowns() {
        var p = player("Counter");
        var inv = p.method_31548();
        // Diamonds and emerald sit in two different lists (field_7547 and field_7548), so a
        // COLLECT count must read both.
        inv.field_7547.set(0, new class_1799(TestGame.item("diamond"), 3));
        inv.field_7548.set(2, new class_1799(TestGame.item("emerald"), 2));
        inv.field_7547.set(1, new class_1799(TestGame.item("stick"), 2));
        inv.field_7547.set(2, new class_1799(TestGame.item("torch"), 4));
        var stats = p.method_14248();
        // Crafted statistics: 7 sticks against 2 held, and 1 torch against 4 held.
        stats.method_15023(p, class_3468.field_15370.method_14956(TestGame.item("stick")), 7);
        stats.method_15023(p, class_3468.field_15370.method_14956(TestGame.item("torch")), 1);
        stats.method_15023(p, class_3468.field_15403.method_14956(entity("zombie")), 2);
        stats.method_15023(p, class_3468.field_15403.method_14956(entity("skeleton")), 3);

        // Targets are trimmed and case-folded, and comma and bar both separate them; "nope"
        // resolves to nothing and adds 0, so 3 diamonds + 2 emerald = 5.
        assertEquals(5, count(p, "COLLECT", " Diamond , minecraft:emerald|nope"));
        // CRAFT takes the larger of crafted and held per target: stick max(7, 2) = 7 and torch
        // max(1, 4) = 4, so 11.
        assertEquals(11, count(p, "CRAFT", "stick|torch|nope")); // crafted 7 + held 4
        // Kill statistics: zombie 2 + skeleton 3 = 5, and "dragon" resolves to no entity type and
        // adds 0.
        assertEquals(5, count(p, "KILL", "zombie,minecraft:skeleton,dragon"));
        // MINE gives 0 even though three diamonds are held.
        assertEquals(0, count(p, "MINE", "diamond"));
        // Only spaces and separators leave no target at all, so the sum is 0.
        assertEquals(0, count(p, "COLLECT", " ,|"));

        // Null or unknown quest types never complete, though the diamonds are held.
        var none = TestGame.quest("nulltype", null, "minecraft:diamond", 1);
        var odd = TestGame.quest("oddtype", "MINE", "minecraft:diamond", 1);
        TestGame.setQuests(none, odd);
        QuestProgressManager.acceptQuest(p, "nulltype");
        QuestProgressManager.acceptQuest(p, "oddtype");
        // A COLLECT quest for one diamond would complete on this tick; the null and MINE types
        // leave both quests ACTIVE.
        QuestProgressManager.tickPlayer(p);
        assertEquals(ACTIVE, getQuestState(p, none));
        assertEquals(ACTIVE, getQuestState(p, odd));
    }

    @Test
    void targetIdsResolveNormalisedAndFormatAsTitles() {
        // Surrounding spaces are trimmed, case is folded and the inner space becomes an
        // underscore, so " Diamond Sword " finds diamond_sword.
        assertSame(TestGame.item("diamond_sword"), resolveItem(" Diamond Sword "));
        assertSame(TestGame.item("diamond"), resolveItem("minecraft:diamond"));
        // Air, an id with an illegal character and a blank string all give null rather than a
        // fallback item.
        assertNull(resolveItem("air"));
        assertNull(resolveItem("bad!id"));
        assertNull(resolveItem(" "));
        // Entity ids are case-folded the same way, so "Zombie" finds the zombie type.
        assertSame(entity("zombie"), resolveEntity("Zombie"));
        assertNull(resolveEntity("ender dragon")); // not the registry's default (pig)

        // The namespace is dropped and each underscore-separated word is title-cased.
        assertEquals("Iron Ingot", formatTargetName("minecraft:iron_ingot"));
        // Trimmed, the doubled underscore collapses into a single space and each word is recased:
        // "DIAMOND__sword" becomes "Diamond Sword".
        assertEquals("Diamond Sword", formatTargetName(" DIAMOND__sword "));
        // An empty path after the namespace, or a null id, both give the placeholder "???".
        assertEquals("???", formatTargetName("minecraft:"));
        assertEquals("???", formatTargetName(null));
    }

    @Test
    void overallProgressSumsCountsSkipsNullRequirementsAndFallsBack() {
        // Requirement 0 is 10 diamonds; a null at index 1 and 5 emeralds at index 2 are added
        // next.
        var quest = TestGame.quest("overall", "COLLECT", "minecraft:diamond", 10);
        quest.requirements.add(null);
        quest.requirements.add(new QuestRequirement("minecraft:emerald", 5));
        var inst = new QuestInstanceProgress();
        inst.setProgress(0, 4);
        inst.setProgress(2, 5);
        // Progress is summed over non-null requirements and capped per requirement: (4 + 5) / (10
        // + 5) = 0.6, with the null at index 1 adding to neither sum.
        assertEquals(0.6f, getOverallProgress(quest, inst), 1e-6);
        // A quest with no instance at all counts as no progress.
        assertEquals(0f, getOverallProgress(quest, null));

        var done = new QuestInstanceProgress();
        done.completed = true;
        assertEquals(1f, getOverallProgress(quest, done)); // no counts recorded
        // With no requirements left, only the completed flag decides: 1 when completed, 0
        // otherwise.
        quest.requirements.clear();
        assertEquals(1f, getOverallProgress(quest, done));
        assertEquals(0f, getOverallProgress(quest, new QuestInstanceProgress()));
    }

    @Test
    void questStateFollowsTypePrerequisitesAndProgress() {
        var p = player("Stater");
        var pre = TestGame.quest("pre", "COLLECT", "minecraft:dirt", 1);
        var next = TestGame.quest("next", "COLLECT", "minecraft:stone", 1);
        next.prerequisiteIds.add("pre");
        // A BOX element on the "Principal" tab, used to show that non-quest element types never
        // leave LOCKED.
        var box = new QuestlineConfig.ElementData("box", "BOX", "Principal", 0, 0, 10, 10, "box");
        TestGame.setQuests(pre, next, box);
        // The map fetched here is read again at the end by the UUID variant, where it already
        // reflects pre's claim.
        var progress = QuestProgressManager.getProgress(p.method_5667());
        var boxDone = new QuestInstanceProgress();
        boxDone.accepted = boxDone.completed = true;
        progress.put("box", boxDone);

        assertEquals(LOCKED, getQuestState(p, box)); // not a hexagon, whatever is saved
        // A null element is LOCKED rather than an error.
        assertEquals(LOCKED, getQuestState(p, null));
        assertEquals(AVAILABLE, getQuestState(p, pre));
        // next stays LOCKED while pre is merely accepted, and becomes AVAILABLE only once pre is
        // completed.
        assertEquals(LOCKED, getQuestState(p, next));
        QuestProgressManager.acceptQuest(p, "pre");
        assertEquals(ACTIVE, getQuestState(p, pre));
        assertEquals(LOCKED, getQuestState(p, next));

        // One dirt held satisfies pre, so the tick moves it from ACTIVE to COMPLETED.
        p.method_31548().field_7547.set(0, new class_1799(TestGame.item("dirt"), 1));
        QuestProgressManager.tickPlayer(p);
        assertEquals(COMPLETED, getQuestState(p, pre));
        assertEquals(AVAILABLE, getQuestState(p, next)); // completed, unclaimed prerequisite is met
        QuestProgressManager.claimReward(p, "pre");
        assertEquals(CLAIMED, getQuestState(p, pre));
        assertEquals(AVAILABLE, getQuestState(p, next));

        // The client's variant, by UUID and progress map.
        UUID id = p.method_5667();
        // The variant that takes a UUID and a progress map gives the same answer from the map
        // alone; with an empty map pre is not done, so next is LOCKED.
        assertEquals(AVAILABLE, getQuestState(id, next, progress));
        assertEquals(LOCKED, getQuestState(id, next, Map.of()));
    }

    @Test
    void claimSkipsInvalidRewardsAndFallsBackToTheLegacyReward() {
        var p = player("Claimer");
        var multi = TestGame.quest("multi", "COLLECT", "minecraft:dirt", 1);
        // Only the diamonds (2) and "Bread" (1) are valid: an empty id, a zero amount, an unknown
        // id and a null entry are each skipped.
        multi.rewards.addAll(Arrays.asList(reward("minecraft:diamond", 2), reward("", 5), reward("emerald", 0),
                reward("minecraft:nope", 3), null, reward("Bread", 1)));
        multi.reward = reward("apple", 9); // unused while valid rewards exist
        var legacy = TestGame.quest("legacy", "COLLECT", "minecraft:dirt", 1);
        // The list's only entry has a blank id, so claiming falls back to the single reward of 4
        // apples.
        legacy.rewards.add(reward(" ", 1));
        legacy.reward = reward("minecraft:apple", 4);
        TestGame.setQuests(multi, legacy);
        // One dirt satisfies both quests, so each one completes as it is accepted.
        p.method_31548().field_7547.set(0, new class_1799(TestGame.item("dirt"), 1));

        // Each quest is claimed right after being accepted with no tick between; rewardClaimed
        // still ends up true, so acceptance already counted the held dirt.
        for (String quest : List.of("multi", "legacy")) {
            QuestProgressManager.acceptQuest(p, quest);
            QuestProgressManager.claimReward(p, quest);
            assertTrue(QuestProgressManager.getProgress(p.method_5667()).get(quest).rewardClaimed, quest);
        }
        // 2 diamonds and 1 bread come from multi, and 4 apples from legacy rather than multi's 9;
        // the zero-amount emerald gives none.
        assertEquals(2, held(p, "diamond"));
        assertEquals(1, held(p, "bread"));
        assertEquals(4, held(p, "apple"));
        assertEquals(0, held(p, "emerald"));
        // Every reward fits into free slots, so nothing is dropped.
        assertTrue(p.dropped.isEmpty());
    }
}
