// Stand-in for Fabric API's ClientPlayConnectionEvents (join and disconnect), fired by the
// stand-in client. Part of the stand-in host in stubs/.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(list -> (handler, sender, client) -> list.forEach(l -> l.onPlayReady(handler, sender, client)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(list -> (handler, client) -> list.forEach(l -> l.onPlayDisconnect(handler, client)));

    private ClientPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
