// Stand-in for Minecraft's LimbAnimator (class_8080). Part of the stand-in host in stubs/.
package net.minecraft;

public class class_8080 {
    private float speed;

    public void method_48567(float speed) { this.speed = speed; }
}
