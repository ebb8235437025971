// Stand-in for Minecraft's Item (class_1792); every item stacks to 64. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_1792 implements class_1935 {
    @Override
    public class_1792 method_8389() { return this; }

    public int method_7882() { return 64; }

    @Override
    public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }
}
