// Stand-in for Minecraft's TextFieldWidget (class_342): text with a maximum length (32 by
// default), a change listener, focus on click, typing and backspace while focused. Part of the stand-in host in stubs/.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onChanged();
    }

    public String method_1882() { return text; }

    public void method_1863(Consumer<String> changedListener) { this.changedListener = changedListener; }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged();
        }
    }

    private void onChanged() {
        if (changedListener != null) changedListener.accept(text);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean over = field_22764 && method_25405(mouseX, mouseY);
        method_25365(over);
        return over;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // The game also refuses the section sign (167) as a typed character; this stub accepts it.
        if (!method_25370() || !field_22763 || chr < 32 || chr == 127) return false;
        if (text.length() < maxLength) {
            text = text + chr;
            onChanged();
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 259 = GLFW_KEY_BACKSPACE
        if (!method_25370() || keyCode != 259) return false;
        // With no cursor, backspace always drops the last character, where the game deletes before
        // the cursor.
        if (!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            onChanged();
        }
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        context.method_49601(x, y, width, height, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        String shown = method_25370() ? text + "_" : text;
        context.method_51433(textRenderer, shown, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
