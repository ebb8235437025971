// Stand-in for Minecraft's ServerPlayerEntity (class_3222): its server, statistics, and the
// payloads sent to it, kept for the host to read. Part of the stand-in host in stubs/.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final class_3442 statHandler = new class_3442();
    /** Host's part: every payload sent to this player, as it arrived. */
    public final List<class_8710> received = new CopyOnWriteArrayList<>();

    public class_3222(MinecraftServer server, GameProfile profile) {
        super(new class_1937(), profile);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() { return server; }

    public class_3442 method_14248() { return statHandler; }
}
