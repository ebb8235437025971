// Stand-in for Minecraft's PlayerEntity (class_1657): profile, inventory, and dropped stacks kept
// in a list instead of spawned. Part of the stand-in host in stubs/.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    /** Host's part: what was dropped, for the host to read. */
    public final List<class_1799> dropped = new ArrayList<>();

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() { return profile; }

    public class_1661 method_31548() { return inventory; }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        dropped.add(stack.method_7972());
        return null;
    }
}
