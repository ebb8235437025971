/*
 * Resolves image names from the quest config to texture locations, loading files from the images
 * folder in the background. getTexture answers from two caches, one for still images and one for
 * GIF frame sequences. On a miss for a file that exists, it hands one load per name to a
 * two-thread pool and returns null until the load is done. The loaders decode the image and
 * convert pixels to class_1011. They then pass registration and the cache write to
 * class_310.method_1551().execute, so callers must ask again on later calls to get the result.
 */
package net.quanotor.questlinemod.client.texture;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.quanotor.questlinemod.QuestlineMod;
import net.quanotor.questlinemod.config.QuestlineConfig;

@Environment(EnvType.CLIENT)
public class ExternalTextureManager {

    /**
     * Keyed by the lowercased, trimmed name. It also holds names that fell back to a bundled
     * resource.
     */
    private static final Map<String, class_2960> STATIC_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, GifSequence> GIF_CACHE = new ConcurrentHashMap<>();
    /**
     * Names with a load submitted and not yet finished. This stops repeated getTexture calls for
     * the same name from queuing duplicate loads.
     */
    private static final Set<String> LOADING_SET = ConcurrentHashMap.newKeySet();
    /**
     * Two daemon threads, so at most two images decode at once, and these threads do not keep the
     * JVM running.
     */
    private static final ExecutorService TEXTURE_LOADER_EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "QuestlineMod-TextureLoader");
        t.setDaemon(true);
        return t;
    });

    @Environment(EnvType.CLIENT)
    private static class GifSequence {
        List<class_2960> frames = new ArrayList<>();
        int frameDelayMs = 100;

        /**
         * The frame is chosen from wall-clock time, so every caller sees the same frame at the
         * same moment. Example: 1050 ms with a 100 ms delay and 3 frames gives (1050 / 100) % 3 =
         * 1. frameDelayMs stays at its 100 ms default; nothing here reads a delay from the file.
         */
        public class_2960 getCurrentFrame() {
            if (frames.isEmpty()) return null;
            long time = System.currentTimeMillis();
            int index = (int) ((time / frameDelayMs) % frames.size());
            return frames.get(index);
        }
    }

    /**
     * Returns null for a blank name and while a file is still loading. Callers must treat null as
     * "not ready yet" and ask again.
     */
    public static class_2960 getTexture(String fileName) {
        if (fileName == null || fileName.isBlank()) return null;

        String lowerName = fileName.toLowerCase().trim();

        // Names that already carry the mod's namespace are parsed as-is and never cached or looked
        // up on disk.
        if (lowerName.startsWith("questlinemod:")) {
            return class_2960.method_12829(lowerName);
        }

        if (lowerName.endsWith(".gif")) {
            GifSequence gif = GIF_CACHE.get(lowerName);
            // A cached GIF gives the frame for the current time rather than a fixed location.
            if (gif != null) return gif.getCurrentFrame();
        } else {
            class_2960 staticRes = STATIC_CACHE.get(lowerName);
            if (staticRes != null) return staticRes;
        }

        Path imagePath = QuestlineConfig.IMAGES_DIR.resolve(fileName);
        File imageFile = imagePath.toFile();

        if (imageFile.exists() && imageFile.isFile()) {
            // add returns false if the name is already loading, so only the first caller submits a
            // task.
            if (LOADING_SET.add(lowerName)) {
                TEXTURE_LOADER_EXECUTOR.submit(() -> loadTextureAsync(lowerName, fileName));
            }
            return null;
        } else {
            // When no such file exists, the name is treated as a bundled mod resource. This is
            // cached, so a file added later is not picked up until clearCache. Characters a
            // resource path cannot hold are replaced, e.g. "my pic.png" gives "my_pic.png".
            class_2960 modLoc = QuestlineMod.id(lowerName.replaceAll("[^a-z0-9/_.-]", "_"));
            STATIC_CACHE.put(lowerName, modLoc);
            return modLoc;
        }
    }

    /**
     * Always runs on a loader thread. The finally block clears the loading mark even on failure,
     * so a later getTexture can try again.
     */
    private static void loadTextureAsync(String cacheKey, String fileName) {
        try {
            // The file is found by its name as on disk; cacheKey is the lowercased name.
            Path imagePath = QuestlineConfig.IMAGES_DIR.resolve(fileName);
            File imageFile = imagePath.toFile();

            if (!imageFile.exists() || !imageFile.isFile()) return;

            if (cacheKey.endsWith(".gif")) {
                loadGifAsync(cacheKey, imageFile);
            } else {
                loadStaticAsync(cacheKey, imageFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LOADING_SET.remove(cacheKey);
        }
    }

    private static void loadStaticAsync(String cacheKey, File imageFile) {
        try {
            // Read through ImageIO like GIF frames: the game's method_4309 takes PNG only.
            class_1011 nativeImage = convertToNativeImage(ImageIO.read(imageFile));
            class_1043 dynamicTexture = new class_1043(nativeImage);

            // This pattern also replaces '/', unlike the fallback in getTexture, so the cache key
            // becomes one flat path segment.
            String cleanName = cacheKey.replaceAll("[^a-z0-9_.-]", "_");
            // The millisecond timestamp makes each load register under a new location. Example:
            // "pic.png" becomes "ext_static_<millis>_pic.png", so reloading after clearCache does
            // not reuse the old location.
            class_2960 location = QuestlineMod.id("ext_static_" + System.currentTimeMillis() + "_" + cleanName);

            // Registration and the cache write run inside this execute call, not on the loader
            // thread. So a get may miss for a moment after LOADING_SET is cleared.
            class_310.method_1551().execute(() -> {
                class_310.method_1551().method_1531().method_4616(location, dynamicTexture);
                try {
                    dynamicTexture.method_4527(false, false);
                } catch (Exception ignored) {}
                STATIC_CACHE.put(cacheKey, location);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadGifAsync(String cacheKey, File imageFile) {
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
            // With no GIF reader, the method returns quietly, and the name can be retried on a
            // later getTexture.
            if (!readers.hasNext()) return;

            ImageReader reader = readers.next();
            List<class_1011> nativeFrames = new ArrayList<>();
            try (ImageInputStream stream = ImageIO.createImageInputStream(imageFile)) {
                reader.setInput(stream);
                // Passing true makes the reader scan the whole stream to count frames.
                int numFrames = reader.getNumImages(true);
                if (numFrames <= 0) return;

                // Frames may cover only part of the logical screen, at an offset, so each is drawn
                // onto a canvas of the screen's size and a copy of the canvas becomes the frame.
                IIOMetadataNode screen = (IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0");
                IIOMetadataNode screenSize = (IIOMetadataNode) screen.getElementsByTagName("LogicalScreenDescriptor").item(0);
                // The canvas has the logical screen's size and carries over between frames. Each
                // frame is drawn on top of what earlier frames left.
                BufferedImage canvas = new BufferedImage(Integer.parseInt(screenSize.getAttribute("logicalScreenWidth")),
                        Integer.parseInt(screenSize.getAttribute("logicalScreenHeight")), BufferedImage.TYPE_INT_ARGB);
                for (int i = 0; i < numFrames; i++) {
                    BufferedImage frameBuf = reader.read(i);
                    if (frameBuf != null) {
                        IIOMetadataNode frameMeta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                        IIOMetadataNode descriptor = (IIOMetadataNode) frameMeta.getElementsByTagName("ImageDescriptor").item(0);
                        IIOMetadataNode control = (IIOMetadataNode) frameMeta.getElementsByTagName("GraphicControlExtension").item(0);
                        // Frames without a control extension are treated as "none", so the canvas
                        // is left as drawn.
                        String disposal = control != null ? control.getAttribute("disposalMethod") : "none";
                        int left = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
                        int top = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
                        // For restoreToPrevious, the canvas is copied before the frame is drawn.
                        // After conversion the copy replaces the canvas, so the next frame starts
                        // from the earlier state.
                        BufferedImage previous = disposal.equals("restoreToPrevious") ? new BufferedImage(canvas.getColorModel(), canvas.copyData(null), false, null) : null;
                        Graphics2D graphics = canvas.createGraphics();
                        graphics.drawImage(frameBuf, left, top, null);
                        // The whole canvas is converted, so every frame has the screen's size, not
                        // the size of the frame's own rectangle.
                        nativeFrames.add(convertToNativeImage(canvas));
                        // After the frame is shown, its disposal method sets what the next one is drawn onto.
                        if (disposal.equals("restoreToBackgroundColor")) {
                            graphics.setComposite(AlphaComposite.Clear);
                            // Only the frame's own rectangle is cleared to transparent, not the
                            // whole canvas.
                            graphics.fillRect(left, top, frameBuf.getWidth(), frameBuf.getHeight());
                        }
                        graphics.dispose();
                        if (previous != null) canvas = previous;
                    }
                }

                // If the reader returned null for every frame, nothing is registered and the GIF
                // stays uncached.
                if (nativeFrames.isEmpty()) return;

                String cleanName = cacheKey.replaceAll("[^a-z0-9_.-]", "_");
                class_310.method_1551().execute(() -> {
                    GifSequence sequence = new GifSequence();
                    // One timestamp is shared by all frames, so one load's locations differ only
                    // by frame index, for example "ext_gif_<millis>_0_a.gif" and
                    // "ext_gif_<millis>_1_a.gif".
                    long timestamp = System.currentTimeMillis();
                    for (int frameIndex = 0; frameIndex < nativeFrames.size(); frameIndex++) {
                        class_1011 nativeImage = nativeFrames.get(frameIndex);
                        class_1043 dynamicTexture = new class_1043(nativeImage);
                        class_2960 location = QuestlineMod.id("ext_gif_" + timestamp + "_" + frameIndex + "_" + cleanName);
                        class_310.method_1551().method_1531().method_4616(location, dynamicTexture);
                        try {
                            dynamicTexture.method_4527(false, false);
                        } catch (Exception ignored) {}
                        sequence.frames.add(location);
                    }
                    // The sequence is cached only after every frame is registered, so getTexture
                    // never sees a half-filled sequence.
                    GIF_CACHE.put(cacheKey, sequence);
                });
            } catch (Exception e) {
                // Frames already converted hold native memory, so they are closed before the failure goes on.
                nativeFrames.forEach(class_1011::close);
                throw e;
            } finally {
                reader.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies pixels one by one into a class_1011 of the same size, in the channel order that
     * method_4305 is given here.
     */
    private static class_1011 convertToNativeImage(BufferedImage bufferedImage) {
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        class_1011 nativeImage = new class_1011(class_1011.class_1012.field_4997, width, height, false);

        int[] pixels = bufferedImage.getRGB(0, 0, width, height, null, 0, width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = pixels[y * width + x];
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                // Red and blue change places while alpha and green stay. Example: ARGB 0xFF112233
                // becomes 0xFF332211.
                int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                nativeImage.method_4305(x, y, abgr);
            }
        }
        return nativeImage;
    }

    /**
     * Names are handed on as written, trimmed, so a file is found by its name on disk; getTexture
     * lowercases the cache key. Results are discarded; this only starts loads.
     */
    public static void preloadAll() {
        if (QuestlineConfig.getData() == null) return;
        // A set, so a name used by several elements or slots is submitted only once.
        Set<String> toLoad = new HashSet<>();
        if (QuestlineConfig.getData().backgroundImagePath != null && !QuestlineConfig.getData().backgroundImagePath.isEmpty()) {
            toLoad.add(QuestlineConfig.getData().backgroundImagePath.trim());
        }
        for (QuestlineConfig.ElementData elem : QuestlineConfig.getData().elements) {
            if (elem.texturePath != null && !elem.texturePath.isEmpty()) {
                toLoad.add(elem.texturePath.trim());
            }
            if (elem.hoverTexturePath != null && !elem.hoverTexturePath.isEmpty()) {
                toLoad.add(elem.hoverTexturePath.trim());
            }
            if (elem.pressedTexturePath != null && !elem.pressedTexturePath.isEmpty()) {
                toLoad.add(elem.pressedTexturePath.trim());
            }
        }
        for (String file : toLoad) {
            getTexture(file);
        }
    }

    /**
     * Locations already registered are left as they are; only the lookups are dropped. A load
     * still running will still add its result to a cache when it finishes.
     */
    public static void clearCache() {
        STATIC_CACHE.clear();
        GIF_CACHE.clear();
        LOADING_SET.clear();
    }
}
