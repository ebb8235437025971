// Stand-in for Minecraft's PressableWidget (class_4264): a click presses it; drawn as a plain
// button. Part of the stand-in host in stubs/.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + width, y + height, field_22763 ? (hovered ? 0xFF8080A0 : 0xFF6B6B6B) : 0xFF3A3A3A);
        context.method_49601(x, y, width, height, 0xFF000000);
        context.method_27534(class_310.method_1551().field_1772, method_25369(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
