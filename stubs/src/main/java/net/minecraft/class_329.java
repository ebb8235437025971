// Stand-in for Minecraft's InGameHud (class_329): only the status effect overlay that
// GuiEffectsMixin targets; the stand-in has no effects to draw and applies no mixins. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_329 {
    public void method_1765(class_332 context, class_9779 tickCounter) {}
}
