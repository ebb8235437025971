// Stand-in for Fabric API's HudRenderCallback, fired by the stand-in client when it draws a frame.
// Part of the stand-in host in stubs/.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(list -> (context, tickCounter) -> list.forEach(l -> l.onHudRender(context, tickCounter)));

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
