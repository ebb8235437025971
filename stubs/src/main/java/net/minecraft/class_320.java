// Stand-in for Minecraft's Session (class_320): the player's name. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_320 {
    private final String username;

    public class_320(String username) {
        this.username = username;
    }

    public String method_1676() { return username; }
}
