// Stand-in for Minecraft's PacketByteBuf (class_2540): a growable byte buffer with the game's
// VarInt and UTF-8 string encodings and their length checks. Part of the stand-in host in stubs/.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Beyond those checks, the exceptions differ: for an oversized or malformed string the game's
 * buffer throws Netty's EncoderException or DecoderException, while this stub throws
 * IllegalStateException.
 */
public class class_2540 {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public class_2540 method_52997(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        return data[readerIndex++];
    }

    public class_2540 method_52964(boolean value) { return method_52997(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public class_2540 method_52983(byte[] bytes) {
        for (byte b : bytes) method_52997(b);
        return this;
    }

    public class_2540 method_52979(byte[] target) {
        if (readableBytes() < target.length) throw new IndexOutOfBoundsException("need " + target.length + " bytes, have " + readableBytes());
        System.arraycopy(data, readerIndex, target, 0, target.length);
        readerIndex += target.length;
        return this;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            method_52997((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return method_52997(value);
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10814(String string) { return method_10788(string, 32767); }

    /**
     * Only the character count is checked here; the game also rejects a string whose UTF-8 form is
     * longer than three bytes per allowed character.
     */
    public class_2540 method_10788(String string, int maxLength) {
        if (string.length() > maxLength) throw new IllegalStateException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        return method_52983(bytes);
    }

    public String method_19772() { return method_10800(32767); }

    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[length];
        method_52979(bytes);
        String string = new String(bytes, StandardCharsets.UTF_8);
        if (string.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        return string;
    }
}
