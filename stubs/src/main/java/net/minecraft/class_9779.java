// Stand-in for Minecraft's RenderTickCounter (class_9779). Part of the stand-in host in stubs/.
package net.minecraft;

@FunctionalInterface
public interface class_9779 {
    float method_60638();
}
