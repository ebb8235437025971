// Stand-in for Minecraft's MinecraftServer: a world folder and level name, dedicated or not,
// players and operators, and tasks. The host's part starts, ticks and stops it (firing Fabric's
// events) and connects players; there is no world simulation. Part of the stand-in host in stubs/.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5219;

public class MinecraftServer {
    private final Path worldDir;
    private final class_5219 saveProperties;
    private final boolean dedicated;
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Thread thread;

    public MinecraftServer(Path worldDir, String levelName, boolean dedicated) {
        this.worldDir = worldDir;
        this.saveProperties = new class_5219(levelName);
        this.dedicated = dedicated;
    }

    public class_3324 method_3760() { return playerManager; }

    public boolean method_3816() { return dedicated; }

    public class_5219 method_27728() { return saveProperties; }

    public Path method_27050(class_5218 path) { return worldDir.resolve(path.method_27423()); }

    /** Loads the world; the stand-in has none to load. */
    public void method_3735() {}

    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    // Host's part.
    public void start() throws Exception {
        thread = Thread.currentThread();
        Files.createDirectories(worldDir);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        method_3735();
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        playerManager.method_14571().clear();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public class_3222 connect(GameProfile profile) {
        class_3222 player = new class_3222(this, profile);
        playerManager.method_14571().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), payload -> ServerPlayNetworking.send(player, payload), this);
        return player;
    }

    public void disconnect(class_3222 player) {
        playerManager.method_14571().remove(player);
    }
}
