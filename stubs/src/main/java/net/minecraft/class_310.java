// Stand-in for Minecraft's MinecraftClient (class_310): screen, player, world, session, window,
// textures and a task queue. The host's part connects it to an integrated or remote server (firing
// Fabric's events), ticks it, hands it key, mouse and typing input, and draws one frame (the HUD
// callback, then the open screen) into an image. No game loop, no GPU. Part of the stand-in host in stubs/.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public final class_312 field_1729 = new class_312();
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_1060 textureManager = new class_1060();
    private final class_1041 window = new class_1041();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_320 session = new class_320("Player");
    private class_1132 integratedServer;
    private class_642 serverEntry;
    private MinecraftServer connectedServer;
    private class_3222 connectedPlayer;
    private long renderTime;

    /**
     * The game assigns its one instance in the client's constructor; this stub creates it on the
     * first call.
     */
    public static synchronized class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    /**
     * The game calls removed on the outgoing screen and, with no world loaded, opens the title
     * screen in place of null; this stub only swaps the field.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    public boolean method_1496() { return integratedServer != null; }

    public class_1132 method_1576() { return integratedServer; }

    public class_642 method_1558() { return serverEntry; }

    public class_320 method_1548() { return session; }

    public class_1060 method_1531() { return textureManager; }

    public class_1041 method_22683() { return window; }

    public long method_47600() { return renderTime; }

    /** The game loop; the stand-in has none. */
    public void method_1514() {}

    // Host's part.
    public void setSessionName(String name) { session = new class_320(name); }

    public GameProfile profile() {
        String name = session.method_1676();
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public class_3222 connectedPlayer() { return connectedPlayer; }

    public boolean isConnectedAs(class_3222 player) {
        return connectedServer != null && connectedServer == player.method_5682() && profile().getId().equals(player.method_5667());
    }

    public class_3222 connectIntegrated(class_1132 server) {
        integratedServer = server;
        return join(server);
    }

    public class_3222 connectRemote(MinecraftServer server, String address) {
        serverEntry = new class_642(address);
        return join(server);
    }

    private class_3222 join(MinecraftServer server) {
        field_1687 = new class_638();
        field_1724 = new class_746(field_1687, profile());
        connectedServer = server;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), ClientPlayNetworking::send, this);
        connectedPlayer = server.connect(profile());
        return connectedPlayer;
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), this);
        connectedServer.disconnect(connectedPlayer);
        connectedServer = null;
        connectedPlayer = null;
        integratedServer = null;
        serverEntry = null;
        field_1724 = null;
        field_1687 = null;
        method_1507(null);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void pressKey(int keyCode) {
        if (field_1755 != null) field_1755.method_25404(keyCode, 0, 0);
        else class_304.method_1420(class_3675.method_15985(keyCode, 0));
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (field_1755 != null) field_1755.method_25400(c, 0);
        }
    }

    public void click(double x, double y) {
        drag(x, y, x, y);
    }

    public void drag(double fromX, double fromY, double toX, double toY) {
        field_1729.leftButtonDown = true;
        if (field_1755 != null) field_1755.method_25402(fromX, fromY, 0);
        if (field_1755 != null && (fromX != toX || fromY != toY)) field_1755.method_25403(toX, toY, 0, toX - fromX, toY - fromY);
        field_1729.leftButtonDown = false;
        if (field_1755 != null) field_1755.method_25406(toX, toY, 0);
    }

    public void scroll(double x, double y, double amount) {
        if (field_1755 != null) field_1755.method_25401(x, y, 0, amount);
    }

    public BufferedImage renderFrame(int mouseX, int mouseY) {
        renderTime++;
        BufferedImage image = new BufferedImage(window.method_4486(), window.method_4502(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image);
        // Stands for the world behind the HUD and screens.
        context.method_25294(0, 0, image.getWidth(), image.getHeight(), 0xFF5A7A9A);
        HudRenderCallback.EVENT.invoker().onHudRender(context, () -> 1.0f);
        if (field_1755 != null) field_1755.method_25394(context, mouseX, mouseY, 1.0f);
        return image;
    }
}
