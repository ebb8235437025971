// Stand-in for Minecraft's World (class_1937): no simulation. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_1937 {
}
