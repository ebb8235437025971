// Stand-in for Minecraft's SaveProperties (class_5219): the level name. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_5219 {
    private final String levelName;

    public class_5219(String levelName) {
        this.levelName = levelName;
    }

    public String method_150() { return levelName; }
}
