package net.quanotor.questlinemod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.class_1132;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.quest.QuestRequirement;
import standin.Host;

/**
 * Test helper: a clean game folder (the working directory, mod/target/game), the mod started from
 * fabric.mod.json on the stand-in host, servers, and a player's clicks and typing. Each test class
 * runs in its own JVM (see mod/pom.xml), so boot once per class, in @BeforeAll.
 */
public final class TestGame {
    private TestGame() {}

    /** Wipes the game folder's config/ and saves/, then starts the mod (main, then client). */
    public static class_310 boot() throws Exception {
        delete(Path.of("config"));
        delete(Path.of("saves"));
        Host.boot();
        return class_310.method_1551();
    }

    public static void delete(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> walk = Files.walk(path)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    public static class_1132 startIntegrated(String world) throws Exception {
        class_1132 server = new class_1132(Path.of("saves", world), world);
        server.start();
        return server;
    }

    public static MinecraftServer startDedicated() throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of("world"), "world", true);
        server.start();
        return server;
    }

    /** Server and client ticks, n of each. */
    public static void tick(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            class_310.method_1551().tick();
        }
    }

    /** A registered item by id ("diamond" or "minecraft:diamond"); air for an unknown id. */
    public static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_12829(id));
    }

    /** Closes any screen and presses G, as a player opens the questline screen. */
    public static void openQuestline() {
        class_310 client = class_310.method_1551();
        client.method_1507(null);
        client.pressKey(71);
        client.tick();
    }

    /** A quest node in the "Principal" tab. */
    public static QuestlineConfig.ElementData quest(String id, String type, String target, int amount) {
        QuestlineConfig.ElementData q = new QuestlineConfig.ElementData(id, "HEXAGON_QUEST", "Principal", 100, 100, 30, 30, id);
        q.questTitle = id;
        q.questType = type;
        if (target != null) q.requirements.add(new QuestRequirement(target, amount));
        return q;
    }

    /** Replaces the quest config with the given elements and saves it. */
    public static void setQuests(QuestlineConfig.ElementData... quests) {
        QuestlineConfig.loadFromRawJson("{}");
        QuestlineConfig.getData().elements.addAll(java.util.List.of(quests));
        QuestlineConfig.saveData();
    }

    /** The widget of the open screen whose label contains the text (Spanish or English), or null. */
    public static class_339 widget(String text) {
        class_437 screen = class_310.method_1551().field_1755;
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_339 w && w.method_25369().getString().contains(text)) return w;
        }
        return null;
    }

    /** Clicks the centre of the widget of the open screen whose label contains the text. */
    public static void click(String text) {
        class_339 w = widget(text);
        if (w == null) throw new AssertionError("no widget '" + text + "' on " + class_310.method_1551().field_1755);
        class_310.method_1551().click(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0);
    }

    /** The n-th text field of the open screen. */
    public static class_342 field(int n) {
        int i = 0;
        for (class_364 child : class_310.method_1551().field_1755.method_25396()) {
            if (child instanceof class_342 f && i++ == n) return f;
        }
        throw new AssertionError("no text field " + n);
    }

    /** Clicks the n-th text field, clears it with backspace and types the text, as a player would. */
    public static void type(int n, String text) {
        class_342 f = field(n);
        class_310 client = class_310.method_1551();
        client.click(f.method_46426() + 2, f.method_46427() + 2);
        for (int i = f.method_1882().length(); i > 0; i--) client.pressKey(259);
        client.type(text);
    }
}
