// Stand-in for Minecraft's TextureManager (class_1060): registered dynamic textures, and bundled
// ones read from assets/<namespace>/<path> on the class path. Part of the stand-in host in stubs/.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();
    private final Map<class_2960, Optional<BufferedImage>> bundled = new ConcurrentHashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }

    /** Host's part: the pixels behind an id, or null when there are none. */
    public BufferedImage image(class_2960 id) {
        if (textures.get(id) instanceof class_1043 texture) return texture.method_4525().toBufferedImage();
        return bundled.computeIfAbsent(id, key -> {
            try (InputStream in = class_1060.class.getClassLoader().getResourceAsStream("assets/" + key.method_12836() + "/" + key.method_12832())) {
                return Optional.ofNullable(in != null ? ImageIO.read(in) : null);
            } catch (Exception e) {
                return Optional.empty();
            }
        }).orElse(null);
    }
}
