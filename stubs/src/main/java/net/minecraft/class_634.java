// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's connection. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_634 {
}
