/*
 * Connects the quest packets to the server. registerServer registers two client-to-server and two
 * server-to-client payload types, then installs receivers that queue their work as server tasks.
 * Quest actions go to QuestProgressManager. Config saves are accepted only from operators and are
 * then rebroadcast to everyone. syncToPlayer is the single outbound path: it sends a progress
 * snapshot, then the server quest JSON, images and op flag, and records that flag in
 * lastKnownOpState so that checkOpStatus can resend only when the flag changes.
 */
package net.quanotor.questlinemod.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.quanotor.questlinemod.config.ExportManager;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.quest.QuestInstanceProgress;
import net.quanotor.questlinemod.quest.QuestProgressManager;

public class QuestNetworking {

    /**
     * Holds the op flag last sent to each player, keyed by UUID; syncToPlayer writes it and
     * checkOpStatus compares against it.
     */
    private static final Map<UUID, Boolean> lastKnownOpState = new ConcurrentHashMap<>();

    public static void registerServer() {
        PayloadTypeRegistry.playC2S().register(
                QuestActionPayload.TYPE, QuestActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(
                SaveServerQuestPayload.TYPE, SaveServerQuestPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(
                QuestProgressSyncPayload.TYPE, QuestProgressSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(
                ServerQuestConfigSyncPayload.TYPE, ServerQuestConfigSyncPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(QuestActionPayload.TYPE, (payload, context) -> {
            // The handling is queued with execute so it runs as a server task rather than inline
            // in the receiver callback.
            context.server().execute(() -> {
                class_3222 player = context.player();
                switch (payload.action()) {
                    case QuestActionPayload.ACTION_ACCEPT ->
                            QuestProgressManager.acceptQuest(player, payload.questId());
                    case QuestActionPayload.ACTION_CLAIM ->
                            QuestProgressManager.claimReward(player, payload.questId());
                    case QuestActionPayload.ACTION_REQUEST_SYNC ->
                            syncToPlayer(player);
                    default -> {}
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(SaveServerQuestPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                // Only operators may overwrite the server quest config
                if (player.method_5682() == null) return;
                if (!player.method_5682().method_3760().method_14569(player.method_7334())) return;

                String incomingJson = payload.jsonConfig();
                // Null or blank JSON is dropped, so an empty save cannot replace the stored
                // config; the rebroadcast happens only after an accepted save.
                if (incomingJson != null && !incomingJson.isBlank()) {
                    QuestlineConfig.saveRawJson(incomingJson);
                    // Every connected player, including the sender, receives the new config and
                    // their own progress again.
                    broadcastToAll(context.server());
                }
            });
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Each joining player gets a full sync, queued as a server task.
            server.execute(() -> syncToPlayer(handler.method_32311()));
        });
    }

    public static void broadcastToAll(MinecraftServer server) {
        if (server == null) return;
        for (class_3222 player : server.method_3760().method_14571()) {
            syncToPlayer(player);
        }
    }

    /**
     * Resends the full sync only when the op flag differs from the recorded one, and the first
     * call for a player always syncs. For example, if the recorded flag is false and the player is
     * now an op, the map is set to true and a sync is sent; a repeat call while still an op does
     * nothing.
     */
    public static void checkOpStatus(class_3222 player) {
        if (player == null || player.method_5682() == null) return;
        boolean currentOp = player.method_5682().method_3760().method_14569(player.method_7334());
        Boolean prevOp = lastKnownOpState.get(player.method_5667());

        if (prevOp == null || prevOp != currentOp) {
            lastKnownOpState.put(player.method_5667(), currentOp);
            syncToPlayer(player);
        }
    }

    public static void syncToPlayer(class_3222 player) {
        boolean isOp = player.method_5682() != null
                && player.method_5682().method_3760().method_14569(player.method_7334());
        // Recording the flag here stops checkOpStatus from resending right after a sync that
        // already carried the current flag.
        lastKnownOpState.put(player.method_5667(), isOp);

        Map<String, QuestInstanceProgress> progress = QuestProgressManager.getProgress(player.method_5667());
        ServerPlayNetworking.send(player, QuestProgressSyncPayload.fromMap(progress));

        String json = ExportManager.getServerQuestJson();
        Map<String, byte[]> images = ExportManager.getServerImages();
        // The op flag computed above travels in the same payload as the config JSON and images.
        ServerPlayNetworking.send(player, new ServerQuestConfigSyncPayload(json, images, isOp));
    }
}
