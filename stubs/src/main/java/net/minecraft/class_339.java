// Stand-in for Minecraft's ClickableWidget (class_339): position, size, message, active and
// visible flags, hover and click. Part of the stand-in host in stubs/.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    /**
     * Position is fixed at construction in this stub; the game's widget has setters to move it.
     */
    private final int x;
    private final int y;
    protected int width;
    protected int height;
    private final class_2561 message;
    protected boolean hovered;
    private boolean focused;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    public void method_25348(double mouseX, double mouseY) {}

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (field_22763 && field_22764 && button == 0 && method_25405(mouseX, mouseY)) {
            // The game also plays the click sound before running the action; this stub plays none.
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean method_49606() { return hovered; }

    public class_2561 method_25369() { return message; }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public int method_25368() { return width; }

    public int method_25364() { return height; }

    @Override
    public void method_25365(boolean focused) { this.focused = focused; }

    @Override
    public boolean method_25370() { return focused; }
}
