/*
 * Initializes quest config and progress storage, then hooks server events. Each joining player
 * gets a full quest sync, and at the end of every second server tick each online player is passed
 * to QuestProgressManager.tickPlayer.
 */
package net.quanotor.questlinemod.quest;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.network.QuestNetworking;

public class QuestEventHandler {

    /**
     * Only the parity of this counter matters. After int overflow it turns negative, where % 2
     * gives -1 or 0, so every other tick is still skipped.
     */
    private static int tickCounter = 0;

    public static void register() {
        QuestlineConfig.init();
        QuestProgressManager.init();

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            QuestNetworking.syncToPlayer(handler.method_32311()));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter++;

            // Players are only ticked every second server tick
            if (tickCounter % 2 != 0) {
                return;
            }

            server.method_3760().method_14571().forEach(QuestProgressManager::tickPlayer);
        });
    }
}
