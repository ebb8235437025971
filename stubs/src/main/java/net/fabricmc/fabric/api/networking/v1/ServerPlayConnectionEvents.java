// Stand-in for Fabric API's ServerPlayConnectionEvents (a player ready to play). Part of the
// stand-in host in stubs/.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(list -> (handler, sender, server) -> list.forEach(l -> l.onPlayReady(handler, sender, server)));

    private ServerPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }
}
