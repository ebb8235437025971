// Stand-in for Minecraft's Items (class_1802): only AIR is named here; the other vanilla items of
// the stand-in are registered in class_7923. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8162 = new class_1792();
}
