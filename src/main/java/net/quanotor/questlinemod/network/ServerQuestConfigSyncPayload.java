/*
 * Carries the server quest config JSON, a map of named image byte arrays and the recipient's op
 * flag from server to client. The writer emits the JSON, the image count, each image's name,
 * length and bytes, and finally the flag. The reader consumes these in exactly that order, so a
 * change to one side must be mirrored in the other.
 */
package net.quanotor.questlinemod.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.quanotor.questlinemod.QuestlineMod;

public record ServerQuestConfigSyncPayload(String jsonConfig, Map<String, byte[]> customImages, boolean playerIsOp) implements class_8710 {

    public static final class_8710.class_9154<ServerQuestConfigSyncPayload> TYPE =
            new class_8710.class_9154<>(QuestlineMod.id("server_quest_config_sync"));

    public static final class_9139<class_2540, ServerQuestConfigSyncPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {

                buf.method_10788(payload.jsonConfig != null ? payload.jsonConfig : "", 2097152);

                // A null image map is sent as zero entries, so the reader always builds a non-null
                // map.
                Map<String, byte[]> images = payload.customImages != null ? payload.customImages : new HashMap<>();
                buf.method_10804(images.size());
                for (Map.Entry<String, byte[]> entry : images.entrySet()) {
                    buf.method_10814(entry.getKey());
                    byte[] data = entry.getValue();
                    // Each image is length-prefixed so the reader knows how many bytes to
                    // allocate; a 300-byte image writes 300 and then its 300 bytes.
                    buf.method_10804(data.length);
                    buf.method_52983(data);
                }

                buf.method_52964(payload.playerIsOp);
            },
            buf -> {

                String json = buf.method_10800(2097152);
                // The loop below reads as many name, length and bytes groups as this count says.
                int imageCount = buf.method_10816();

                Map<String, byte[]> images = new HashMap<>();
                for (int i = 0; i < imageCount; i++) {
                    String fileName = buf.method_19772();
                    int length = buf.method_10816();
                    byte[] data = new byte[length];
                    buf.method_52979(data);
                    images.put(fileName, data);
                }

                // The flag is read last, after all image data, which matches its position in the
                // writer.
                boolean isOp = buf.readBoolean();

                return new ServerQuestConfigSyncPayload(json, images, isOp);
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
