// Stand-in for Minecraft's Identifier (class_2960): "namespace:path", validated as the game does.
// Part of the stand-in host in stubs/.
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        if (!isValid(namespace, false) || !isValid(path, true)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String namespace = colon >= 1 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        return isValid(namespace, false) && isValid(path, true) ? new class_2960(namespace, path) : null;
    }

    /**
     * This stub rejects an empty namespace or path; the game checks only each character and
     * accepts both.
     */
    private static boolean isValid(String s, boolean path) {
        if (s == null || s.isEmpty()) return false;
        for (char c : s.toCharArray()) {
            boolean ok = c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (path && c == '/');
            if (!ok) return false;
        }
        return true;
    }

    public String method_12836() { return namespace; }

    public String method_12832() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    /**
     * Orders by the whole "namespace:path" text; the game compares paths first and namespaces only
     * on a tie.
     */
    @Override
    public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
}
