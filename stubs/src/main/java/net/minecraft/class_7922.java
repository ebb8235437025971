// Stand-in for Minecraft's DefaultedRegistry (class_7922): ids in order of registration; an
// unknown id gives the default entry. Part of the stand-in host in stubs/.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_7922<T> implements class_2378<T> {
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public class_7922(String defaultId) {
        this.defaultId = class_2960.method_60655("minecraft", defaultId);
    }

    /** Host's part: registers a vanilla entry. */
    <V extends T> V register(String path, V value) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    @Override
    public class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }

    @Override
    public T method_10223(class_2960 id) {
        T value = id != null ? byId.get(id) : null;
        return value != null ? value : byId.get(defaultId);
    }

    @Override
    public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}
