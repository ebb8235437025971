// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, one registry a
// direction. transfer() is the host's wire: it encodes a payload into a class_2540 with its
// registered codec and decodes it again, as the other side would. Part of the stand-in host in stubs/.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();

    private final Map<class_2960, class_9139<? super class_2540, ? extends class_8710>> codecs = new HashMap<>();

    public static PayloadTypeRegistry playC2S() { return C2S; }

    public static PayloadTypeRegistry playS2C() { return S2C; }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.id() + " is already registered!");
        }
    }

    public boolean isRegistered(class_2960 id) {
        return codecs.containsKey(id);
    }

    @SuppressWarnings("unchecked")
    public class_8710 transfer(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_9139<class_2540, class_8710> codec = (class_9139<class_2540, class_8710>) codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered");
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        class_8710 decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException(buf.readableBytes() + " bytes left unread in " + id);
        return decoded;
    }
}
