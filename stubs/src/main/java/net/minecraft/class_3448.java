// Stand-in for Minecraft's StatType (class_3448): one Stat a value, made on first use. Part of the stand-in host in stubs/.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_3448<T> {
    private final Map<T, class_3445<T>> stats = new IdentityHashMap<>();

    public synchronized class_3445<T> method_14956(T key) {
        return stats.computeIfAbsent(key, k -> new class_3445<>(this, k));
    }
}
