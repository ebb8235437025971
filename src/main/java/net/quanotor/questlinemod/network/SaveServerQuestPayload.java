/*
 * Carries an edited quest config as raw JSON from the client to the server, where QuestNetworking
 * accepts it only from operators.
 */
package net.quanotor.questlinemod.network;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.quanotor.questlinemod.QuestlineMod;

public record SaveServerQuestPayload(String jsonConfig) implements class_8710 {

    public static final class_8710.class_9154<SaveServerQuestPayload> TYPE =
            new class_8710.class_9154<>(QuestlineMod.id("save_server_quest"));

    /**
     * The same 2097152 limit is passed on the write and read sides, and the two must stay equal so
     * whatever is written can be read back. A null config is sent as empty, and the server's blank
     * check ignores it.
     */
    public static final class_9139<class_2540, SaveServerQuestPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_10788(payload.jsonConfig != null ? payload.jsonConfig : "", 2097152),
            buf -> new SaveServerQuestPayload(buf.method_10800(2097152))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
