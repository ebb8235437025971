/*
 * Links the quest client to the server through Fabric play networking: two receivers apply
 * incoming progress and config syncs, and four helpers send quest actions and edited config.
 * Receivers hand their work to the client thread, so quest progress, op state, config and images
 * change there. A config sync sets the connection and op flags, which later gate
 * sendSaveServerQuest. After that it may replace the config, stores any bundled images, and then
 * rebuilds an open QuestlineScreen so it shows the new data.
 */
package net.quanotor.questlinemod.client.network;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.quanotor.questlinemod.client.ClientOpState;
import net.quanotor.questlinemod.client.gui.QuestlineScreen;
import net.quanotor.questlinemod.client.quest.ClientQuestProgress;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.network.QuestActionPayload;
import net.quanotor.questlinemod.network.QuestProgressSyncPayload;
import net.quanotor.questlinemod.network.SaveServerQuestPayload;
import net.quanotor.questlinemod.network.ServerQuestConfigSyncPayload;

@Environment(EnvType.CLIENT)
public class ClientQuestNetworking {

    public static void registerClient() {
        // Receivers may run off the client thread, so execute defers the update to the client
        // thread.
        ClientPlayNetworking.registerGlobalReceiver(QuestProgressSyncPayload.TYPE, (payload, context) -> {
            context.client().execute(() ->
                    ClientQuestProgress.updateFromServer(payload.parseProgress()));
        });

        ClientPlayNetworking.registerGlobalReceiver(ServerQuestConfigSyncPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // The flags are set before the config loads and the screen rebuilds, so rebuilt
                // widgets see the current op and connection state.
                boolean isRemoteServer = !context.client().method_1496();
                ClientOpState.setConnectedToServer(isRemoteServer);
                ClientOpState.setOp(payload.playerIsOp());

                if (isRemoteServer) {
                    // Config is replaced only when method_1496 reports false and the JSON is
                    // non-blank, so otherwise the local config stays as it is.
                    if (payload.jsonConfig() != null && !payload.jsonConfig().isBlank()) {
                        QuestlineConfig.loadFromRawJson(payload.jsonConfig());
                    }
                }

                // Images are stored whether or not the server is remote. Files.write replaces an
                // existing file of the same name.
                if (payload.customImages() != null && !payload.customImages().isEmpty()) {
                    try {
                        Path imgDir = QuestlineConfig.IMAGES_DIR;
                        if (!Files.exists(imgDir)) {
                            Files.createDirectories(imgDir);
                        }
                        Path baseDir = imgDir.toAbsolutePath().normalize();
                        for (Map.Entry<String, byte[]> entry : payload.customImages().entrySet()) {
                            Path imgFile = imgDir.resolve(entry.getKey());
                            // Server-supplied names must stay inside the images directory
                            if (!imgFile.toAbsolutePath().normalize().startsWith(baseDir)) {
                                continue;
                            }
                            Files.write(imgFile, entry.getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (context.client().field_1755 instanceof QuestlineScreen questlineScreen) {
                    questlineScreen.rebuildEditorWidgets();
                }
            });
        });
    }

    public static void sendAcceptQuest(String questId) {
        ClientPlayNetworking.send(new QuestActionPayload(questId, QuestActionPayload.ACTION_ACCEPT));
    }

    public static void sendClaimReward(String questId) {
        ClientPlayNetworking.send(new QuestActionPayload(questId, QuestActionPayload.ACTION_CLAIM));
    }

    public static void requestSync() {
        // A sync request targets no quest, so it sends an empty id.
        ClientPlayNetworking.send(new QuestActionPayload("", QuestActionPayload.ACTION_REQUEST_SYNC));
    }

    public static void sendSaveServerQuest(String jsonConfig) {
        // Saving is silently dropped unless the last config sync reported a remote server and op
        // rights.
        if (ClientOpState.isConnectedToServer() && ClientOpState.isOp()) {
            ClientPlayNetworking.send(new SaveServerQuestPayload(jsonConfig));
        }
    }
}
