/*
 * Carries a client request that names a quest and gives one of three action codes. The codec
 * writes the quest id and then the action byte, and the reader must consume them in that same
 * order.
 */
package net.quanotor.questlinemod.network;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.quanotor.questlinemod.QuestlineMod;

public record QuestActionPayload(String questId, byte action) implements class_8710 {

    /**
     * Codes 0 to 2 are the only ones the server receiver acts on; it silently ignores any other
     * byte.
     */
    public static final byte ACTION_ACCEPT = 0;
    public static final byte ACTION_CLAIM = 1;
    public static final byte ACTION_REQUEST_SYNC = 2;

    public static final class_8710.class_9154<QuestActionPayload> TYPE =
            new class_8710.class_9154<>(QuestlineMod.id("quest_action"));

    public static final class_9139<class_2540, QuestActionPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                // A null quest id is written as the empty string.
                buf.method_10814(payload.questId != null ? payload.questId : "");
                buf.method_52997(payload.action);
            },
            buf -> new QuestActionPayload(buf.method_19772(), buf.readByte())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
