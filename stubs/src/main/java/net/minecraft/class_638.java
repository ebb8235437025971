// Stand-in for Minecraft's ClientWorld (class_638). Part of the stand-in host in stubs/.
package net.minecraft;

public class class_638 extends class_1937 {
}
