// Stand-in for Minecraft's Stat (class_3445): one statistic of a type and a value. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_3445<T> {
    public class_3445(class_3448<T> type, T value) {}
}
