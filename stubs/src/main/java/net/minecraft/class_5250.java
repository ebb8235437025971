// Stand-in for Minecraft's MutableText (class_5250): a literal text. Part of the stand-in host in stubs/.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final String string;

    public class_5250(String string) {
        this.string = string != null ? string : "";
    }

    @Override
    public String getString() { return string; }

    @Override
    public String toString() { return string; }
}
