// Stand-in for Minecraft's Screen (class_437): title, size, children and drawables, init, render,
// and mouse and key input handed to its children (Esc closes). Part of the stand-in host in stubs/.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps widgets in drawing and input lists; a click focuses the first child accepting it, then
 * release, drag, keys and characters go to that child.
 */
public class class_437 implements class_4068, class_364 {
    protected final class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_364 & class_4068> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void method_37067() {
        drawables.clear();
        children.clear();
        method_25395(null);
    }

    public List<? extends class_364> method_25396() { return children; }

    public void method_25395(class_364 element) {
        if (focused != null && focused != element) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0x80101010);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                dragging = button == 0;
                return true;
            }
        }
        method_25395(null);
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        dragging = false;
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling is always ignored here; Minecraft passes it to the hovered child.
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 256 = GLFW_KEY_ESCAPE
        if (keyCode == 256) {
            // Esc closes unconditionally here; Minecraft's Screen first checks shouldCloseOnEsc
            // and also moves focus with Tab and arrows.
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    @Override
    public void method_25365(boolean focused) {}

    @Override
    public boolean method_25370() { return false; }
}
