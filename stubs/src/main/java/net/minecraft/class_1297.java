// Stand-in for Minecraft's Entity (class_1297): type, UUID, rotation and age. Part of the stand-in host in stubs/.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private final class_1299<?> type;
    protected UUID uuid = UUID.randomUUID();
    private float yaw;
    private float pitch;
    public float field_5982;
    public float field_6004;
    public int field_6012;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
    }

    public class_1299<?> method_5864() { return type; }

    public UUID method_5667() { return uuid; }

    /**
     * getServer gives null for every entity in this stub, unlike Minecraft, which returns the
     * server of the entity's world.
     */
    public MinecraftServer method_5682() { return null; }

    public float method_17682() { return type.height(); }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_36456(float yaw) { this.yaw = yaw; }

    public void method_36457(float pitch) { this.pitch = pitch; }
}
