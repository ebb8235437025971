// Stand-in for Minecraft's AbstractTexture (class_1044). Part of the stand-in host in stubs/.
package net.minecraft;

public abstract class class_1044 {
    protected boolean bilinear;

    public void method_4527(boolean bilinear, boolean mipmap) {
        this.bilinear = bilinear;
    }
}
