package net.quanotor.questlinemod.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_5218;
import net.quanotor.questlinemod.client.gui.QuestProgressHud;
import net.quanotor.questlinemod.client.network.ClientQuestNetworking;
import net.quanotor.questlinemod.client.quest.ClientQuestProgress;
import net.quanotor.questlinemod.client.texture.ExternalTextureManager;
import net.quanotor.questlinemod.config.QuestlineConfig;

@Environment(EnvType.CLIENT)
public class QuestlineModClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        QuestlineConfig.init();
        ClientQuestNetworking.registerClient();
        ExternalTextureManager.preloadAll();
        KeyInputHandler.register();

        // Wire save callback: when local OP saves, send JSON to server
        QuestlineConfig.onSaveCallback = () -> {
            // Edits go to the server only when connected as op. Otherwise saving stays local.
            if (ClientOpState.isConnectedToServer() && ClientOpState.isOp()) {
                ClientQuestNetworking.sendSaveServerQuest(QuestlineConfig.getRawJson());
            }
        };

        // On join, set up the local world context when playing singleplayer
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // execute queues the work onto the client's own thread instead of running it inside
            // the connection callback.
            client.execute(() -> {
                String worldId = resolveWorldId(client);

                // Only the method_1496 case sets a context here. Any other join leaves the context
                // untouched, and a null id is skipped too.
                if (client.method_1496()) {
                    // Singleplayer: derive context from the local integrated server.
                    if (worldId != null) {
                        ClientOpState.setConnectedToServer(false);
                        QuestlineConfig.setWorldContext(worldId);
                    }
                }
            });
        });

        // Disconnect: reset op state and clear world context
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Op flag, cached progress and world context are all reset, so the next join starts
            // from an empty state.
            client.execute(() -> {
                ClientOpState.setConnectedToServer(false);
                ClientQuestProgress.reset();
                QuestlineConfig.clearWorldContext();
            });
        });

        // Tick progress HUD
        ClientTickEvents.END_CLIENT_TICK.register(mc -> QuestProgressHud.tick());

        // Render progress HUD overlay
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> QuestProgressHud.render(drawContext, tickCounter.method_60638()));
    }

    /**
     * Tries to resolve a world identifier usable by QuestlineConfig.setWorldContext.
     * Priority: singleplayer save folder name (as the server chose it), current server address,
     * null otherwise.
     */
    private static String resolveWorldId(class_310 mc) {
        // Singleplayer: use the save folder of the integrated server, so worlds that share a level
        // name keep their own data.
        if (mc.method_1576() != null) {
            try {
                // An exception here falls through to the server-address check instead of aborting.
                return mc.method_1576().method_27050(class_5218.field_24188).normalize().getFileName().toString();
            } catch (Exception ignored) {}
        }
        // Multiplayer: use the server address.
        if (mc.method_1558() != null) {
            return mc.method_1558().field_3761;
        }
        return null;
    }
}
