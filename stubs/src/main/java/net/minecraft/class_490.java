// Stand-in for Minecraft's InventoryScreen (class_490): only its entity drawing, as a labelled
// placeholder box around the given centre. Part of the stand-in host in stubs/.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_490 {
    public static void method_48472(class_332 context, float x, float y, float size, Vector3f translation, Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
        int side = Math.max(8, Math.round(size * 2));
        String label = class_7923.field_41177.method_10221(entity.method_5864()).method_12832();
        context.entityPlaceholder(Math.round(x - side / 2f), Math.round(y - side / 2f), side, label);
    }
}
