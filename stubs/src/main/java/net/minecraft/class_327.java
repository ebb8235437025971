// Stand-in for Minecraft's TextRenderer (class_327): a monospace font, 6 px a character, as
// class_332 draws it. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_327 {
    public static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
