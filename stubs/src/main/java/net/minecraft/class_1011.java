// Stand-in for Minecraft's NativeImage (class_1011): real pixels, kept as ABGR like the game's.
// read() takes PNG only, as the game's does: any other stream throws "Bad PNG Signature". Part of the stand-in host in stubs/.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] abgr;
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.abgr = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        byte[] data = stream.readAllBytes();
        if (!Arrays.equals(PNG_SIGNATURE, Arrays.copyOf(data, PNG_SIGNATURE.length))) {
            throw new IOException("Bad PNG Signature");
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) throw new IOException("Could not load image: unknown format");
        class_1011 nativeImage = new class_1011(class_1012.field_4997, image.getWidth(), image.getHeight(), true);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                nativeImage.method_4305(x, y, swapRedBlue(image.getRGB(x, y)));
            }
        }
        return nativeImage;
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
