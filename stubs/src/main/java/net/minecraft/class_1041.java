// Stand-in for Minecraft's Window (class_1041): the scaled size, 854x480. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_1041 {
    public int method_4486() { return 854; }

    public int method_4502() { return 480; }
}
