// Stand-in for Minecraft's ItemStack (class_1799): an item and a count. Part of the stand-in host in stubs/.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public boolean method_31574(class_1792 item) { return method_7909() == item; }

    public int method_7947() { return method_7960() ? 0 : count; }

    public void method_7939(int count) { this.count = count; }

    /**
     * copy gives a new stack even when this one is empty, unlike Minecraft, which returns the
     * shared EMPTY stack.
     */
    public class_1799 method_7972() { return new class_1799(item, count); }

    @Override
    public String toString() { return count + " " + item; }
}
