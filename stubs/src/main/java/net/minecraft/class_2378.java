// Stand-in for Minecraft's Registry (class_2378). Part of the stand-in host in stubs/.
package net.minecraft;

import java.util.Set;

public interface class_2378<T> extends Iterable<T> {
    class_2960 method_10221(T value);

    T method_10223(class_2960 id);

    Set<class_2960> method_10235();

    boolean method_10250(class_2960 id);
}
