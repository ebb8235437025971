/*
 * Registers a keybinding, G by default, that opens the questline screen, and checks it at the end
 * of each client tick. register must run before any tick, because the tick handler reads
 * openQuestlineKey.
 */
package net.quanotor.questlinemod.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.quanotor.questlinemod.client.gui.QuestlineScreen;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class KeyInputHandler {
	public static final String KEY_CATEGORY = "key.categories.questlinemod";
	public static final String KEY_OPEN_QUESTLINE = "key.questlinemod.open_gui";

	public static class_304 openQuestlineKey;

	public static void register() {
		openQuestlineKey = KeyBindingHelper.registerKeyBinding(new class_304(
			KEY_OPEN_QUESTLINE,
			class_3675.class_307.field_1668,
			GLFW.GLFW_KEY_G,
			KEY_CATEGORY
		));

        registerKeyInputs();
    }

    private static void registerKeyInputs() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every queued press, so presses never carry over to a later tick. The
            // screen opens only when no other screen is showing, so extra presses in the same tick
            // are dropped.
            while (openQuestlineKey.method_1436()) {
                if (client.field_1755 == null) {
                    client.method_1507(new QuestlineScreen());
                }
            }
        });
    }
}
