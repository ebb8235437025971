// Stand-in for Fabric API's ClientPlayNetworking. send() carries the payload through its codec to
// the server the client is connected to. Part of the stand-in host in stubs/.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client.connectedPlayer() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayNetworking.receive(PayloadTypeRegistry.playC2S().transfer(payload), client.connectedPlayer());
    }

    /** Host's part: a payload that arrived from the server. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload, class_310 client) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) handler.receive(payload, new Context(client));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {}
}
