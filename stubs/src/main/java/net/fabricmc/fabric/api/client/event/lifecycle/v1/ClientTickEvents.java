// Stand-in for Fabric API's ClientTickEvents (end of a client tick). Part of the stand-in host in stubs/.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(list -> client -> list.forEach(l -> l.onEndTick(client)));

    private ClientTickEvents() {}

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
