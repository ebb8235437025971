// Stand-in for Minecraft's NativeImage (class_1011): real pixels, kept as ABGR like the game's.
// Part of the stand-in host in stubs/.
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] abgr;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.abgr = new int[width * height];
    }

    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }

    public void method_4305(int x, int y, int color) { abgr[y * width + x] = color; }

    /** Host's part: the pixels as an ARGB image for drawing. */
    public BufferedImage toBufferedImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < abgr.length; i++) image.setRGB(i % width, i / width, swapRedBlue(abgr[i]));
        return image;
    }

    @Override
    public void close() {}

    public enum class_1012 {
        field_4997
    }
}
