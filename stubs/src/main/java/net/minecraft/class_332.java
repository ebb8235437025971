// Stand-in for Minecraft's DrawContext (class_332): draws with Java2D into an image. Fills,
// borders, monospace text, textures (dynamic ones from the texture manager, bundled ones from
// assets/<namespace>/<path>), items and entities as small labelled placeholders, scissor and the
// matrix stack. Part of the stand-in host in stubs/.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

public class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private final Graphics2D g;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public class_332(BufferedImage target) {
        this.g = target.createGraphics();
        this.g.setFont(FONT);
    }

    private void prepare(int color) {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        g.setTransform(matrices.current());
        g.setColor(new Color(color, true));
    }

    public class_4587 method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        prepare(color);
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        // As in the game, a colour without alpha is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) {
            prepare((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
            g.drawString(text, x + 1, y + 9);
        }
        prepare(color);
        g.drawString(text, x, y + 8);
        return x + textRenderer.method_1727(text);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_25300(textRenderer, text.getString(), centerX, y, color);
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        BufferedImage image = class_310.method_1551().method_1531().image(texture);
        if (image == null) {
            // The game's missing texture: magenta and black squares.
            method_25294(x, y, x + width, y + height, 0xFF000000);
            method_25294(x, y, x + width / 2, y + height / 2, 0xFFF800F8);
            method_25294(x + width / 2, y + height / 2, x + width, y + height, 0xFFF800F8);
            return;
        }
        prepare(0);
        int sx1 = Math.round(u / textureWidth * image.getWidth());
        int sy1 = Math.round(v / textureHeight * image.getHeight());
        int sx2 = Math.round((u + width) / textureWidth * image.getWidth());
        int sy2 = Math.round((v + height) / textureHeight * image.getHeight());
        g.drawImage(image, x, y, x + width, y + height, sx1, sy1, sx2, sy2, null);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        // No item model is drawn; this stub shows a 16-pixel box coloured and labelled from the
        // item's registry path.
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        placeholder(x, y, 16, 16, 0xFF000000 | (path.hashCode() & 0x7F7F7F), path);
        // The game draws only the item here and leaves the stack count to a separate overlay call,
        // which this stub folds in.
        if (stack.method_7947() > 1) {
            method_51433(class_310.method_1551().field_1772, String.valueOf(stack.method_7947()), x + 10, y + 9, 0xFFFFFFFF, true);
        }
    }

    /** Host's part: an entity drawn as a labelled box (see class_490). */
    public void entityPlaceholder(int x, int y, int size, String label) {
        placeholder(x, y, size, size, 0xC0405060, label);
    }

    private void placeholder(int x, int y, int w, int h, int color, String label) {
        method_25294(x, y, x + w, y + h, color);
        method_49601(x, y, w, h, 0xFFE0E0E0);
        String shown = label.length() * class_327.CHAR_WIDTH > w ? label.substring(0, Math.max(1, w / class_327.CHAR_WIDTH)) : label;
        method_51433(class_310.method_1551().field_1772, shown, x + 1, y + Math.max(0, h / 2 - 4), 0xFFFFFFFF, false);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle area = matrices.current().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)).getBounds();
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
    }

    public void method_44380() {
        // Popping an empty stack throws NoSuchElementException here; the game throws
        // IllegalStateException for scissor stack underflow.
        scissors.pop();
    }
}
