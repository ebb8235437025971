// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main, 4 armour and 1 off-hand stacks.
// insertStack merges into stacks of the same item up to the item's maximum, then fills empty main
// slots; the stack keeps what did not fit. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_1661 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);

    /** Returns whether the whole stack went in. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        class_1792 item = stack.method_7909();
        int max = item.method_7882();
        for (class_1799 slot : field_7547) {
            if (stack.method_7960()) break;
            if (slot.method_31574(item) && slot.method_7947() < max) {
                int moved = Math.min(max - slot.method_7947(), stack.method_7947());
                slot.method_7939(slot.method_7947() + moved);
                stack.method_7939(stack.method_7947() - moved);
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                int moved = Math.min(max, stack.method_7947());
                field_7547.set(i, new class_1799(item, moved));
                stack.method_7939(stack.method_7947() - moved);
            }
        }
        return stack.method_7960();
    }
}
