// Stand-in for Minecraft's Stats (class_3468): the crafted and killed statistic types. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_3468 {
    public static final class_3448<class_1792> field_15370 = new class_3448<>();
    public static final class_3448<class_1299<?>> field_15403 = new class_3448<>();
}
