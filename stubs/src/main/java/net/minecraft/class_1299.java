// Stand-in for Minecraft's EntityType (class_1299): a factory and a height. The types are
// registered in class_7923. Part of the stand-in host in stubs/.
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    /** The game creates no player through its type, so create() gives null. */
    public static final class_1299<class_1657> field_6097 = new class_1299<>(null, 1.8f);

    private final BiFunction<class_1299<T>, class_1937, T> factory;
    private final float height;

    public class_1299(BiFunction<class_1299<T>, class_1937, T> factory, float height) {
        this.factory = factory;
        this.height = height;
    }

    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }

    float height() { return height; }
}
