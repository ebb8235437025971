// Stand-in for Minecraft's ToastManager (class_374): only the draw method that ToastManagerMixin
// targets; the stand-in shows no toasts and applies no mixins. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_374 {
    public void method_1996(class_332 context) {}
}
