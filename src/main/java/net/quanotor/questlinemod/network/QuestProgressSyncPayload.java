/*
 * Sends a player's quest progress map to the client as one JSON string. fromMap serializes the map
 * with Gson, the codec writes and reads that string, and parseProgress turns it back into a
 * string-keyed map of QuestInstanceProgress.
 */
package net.quanotor.questlinemod.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.quanotor.questlinemod.QuestlineMod;
import net.quanotor.questlinemod.quest.QuestInstanceProgress;

public record QuestProgressSyncPayload(String jsonData) implements class_8710 {

    private static final Gson GSON = new GsonBuilder().create();
    /**
     * The TypeToken captures the generic map type, so Gson builds QuestInstanceProgress values
     * instead of plain nested maps.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, QuestInstanceProgress>>() {}.getType();

    public static final class_8710.class_9154<QuestProgressSyncPayload> TYPE =
            new class_8710.class_9154<>(QuestlineMod.id("quest_progress_sync"));

    /**
     * Null JSON is written as an empty object, which parseProgress decodes to an empty map.
     */
    public static final class_9139<class_2540, QuestProgressSyncPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_10814(payload.jsonData != null ? payload.jsonData : "{}"),
            buf -> new QuestProgressSyncPayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * This never returns null: a JSON null literal, for which Gson yields null, and any parse
     * failure both give a fresh empty map.
     */
    public Map<String, QuestInstanceProgress> parseProgress() {
        try {
            Map<String, QuestInstanceProgress> data = GSON.fromJson(jsonData, MAP_TYPE);
            return data != null ? data : new HashMap<>();
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public static QuestProgressSyncPayload fromMap(Map<String, QuestInstanceProgress> progress) {
        return new QuestProgressSyncPayload(GSON.toJson(progress));
    }
}
