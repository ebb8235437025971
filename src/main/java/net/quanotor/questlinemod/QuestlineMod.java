package net.quanotor.questlinemod;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2960;
import net.minecraft.class_5218;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.network.QuestNetworking;
import net.quanotor.questlinemod.quest.QuestEventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestlineMod implements ModInitializer {

    public static final String MOD_ID = "questlinemod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Modder42's questline mod initializing...");

        QuestNetworking.registerServer();
        QuestEventHandler.register();

        // Chooses the data context each time a server starts. When method_3816() is true one
        // server-wide context is used; otherwise the context is per world.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            if (server.method_3816()) {
                QuestlineConfig.initServerContext();
            } else {
                // Integrated / singleplayer server: identify the world by its save
                // directory name, falling back to the level name from level.dat.
                String levelName = server.method_27728().method_150();
                String worldDirId;
                try {
                    // Any exception while resolving the save directory falls back to the level
                    // name, so a world context is always set. ROOT is "<world>/.", so the path is
                    // normalized before its last part is taken.
                    worldDirId = server.method_27050(class_5218.field_24188).normalize().getFileName().toString();
                } catch (Exception ignored) {
                    worldDirId = levelName; // fallback
                }
                QuestlineConfig.setWorldContext(worldDirId);
            }
        });

        // Save runs before the context is cleared, so it still applies to the world that just
        // stopped.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            QuestlineConfig.saveData();
            QuestlineConfig.clearWorldContext();
        });

        LOGGER.info("Modder42's questline mod initialized!");
    }

    /**
     * Builds a class_2960 with MOD_ID as the namespace and the given path.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
