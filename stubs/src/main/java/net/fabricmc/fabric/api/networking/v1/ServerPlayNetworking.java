// Stand-in for Fabric API's ServerPlayNetworking. send() carries the payload through its codec;
// the server player keeps it, and a client connected as that player receives it. Part of the
// stand-in host in stubs/.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 arrived = PayloadTypeRegistry.playS2C().transfer(payload);
        player.received.add(arrived);
        class_310 client = class_310.method_1551();
        if (client.isConnectedAs(player)) {
            ClientPlayNetworking.receive(arrived, client);
        }
    }

    /** Host's part: a payload that arrived from the client of this player. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload, class_3222 player) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) handler.receive(payload, new Context(player.method_5682(), player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, class_3222 player) {}
}
