// Stand-in for Minecraft's Mouse (class_312): the left button state, set by the host. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_312 {
    public boolean leftButtonDown;

    public boolean method_1608() { return leftButtonDown; }
}
