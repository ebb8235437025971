// Stand-in for Minecraft's ServerStatHandler (class_3442). Part of the stand-in host in stubs/.
package net.minecraft;

public class class_3442 extends class_3469 {
}
