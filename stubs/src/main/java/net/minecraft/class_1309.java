// Stand-in for Minecraft's LivingEntity (class_1309): body and head rotation and limb animator.
// Part of the stand-in host in stubs/.
package net.minecraft;

public class class_1309 extends class_1297 {
    public final class_8080 field_42108 = new class_8080();
    public float field_6220;
    public float field_6241;
    public float field_6259;
    public float field_6283;

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }
}
