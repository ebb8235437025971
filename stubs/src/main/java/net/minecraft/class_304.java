// Stand-in for Minecraft's KeyBinding (class_304): a press of its key counts once; wasPressed
// consumes one. Part of the stand-in host in stubs/.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike Minecraft's KeyBinding, which also tracks whether its key is held down, this stub only
 * counts presses for each bound key, and the binding built last for a key takes them.
 */
public class class_304 {
    private static final Map<class_3675.class_306, class_304> KEY_TO_BINDINGS = new ConcurrentHashMap<>();
    private final String translationKey;
    private final String category;
    private final class_3675.class_306 boundKey;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.boundKey = type.method_1447(code);
        KEY_TO_BINDINGS.put(boundKey, this);
    }

    public static void method_1420(class_3675.class_306 key) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) binding.timesPressed++;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public String method_1431() { return translationKey; }

    public String method_1423() { return category; }

    public class_3675.class_306 boundKey() { return boundKey; }
}
