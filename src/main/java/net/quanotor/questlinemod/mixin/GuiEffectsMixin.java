/*
 * While QuestProgressHud is visible, shifts everything that method_1765 of class_329 draws. The
 * HEAD hook passes the HUD height plus 10 as the middle of three values to method_46416 on the
 * result of method_51448, and the RETURN hook passes the negative value to cancel it.
 */
package net.quanotor.questlinemod.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.quanotor.questlinemod.client.gui.QuestProgressHud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class GuiEffectsMixin {

    @Inject(method = "method_1765", at = @At("HEAD"))
    private void offsetEffectsForQuestHud(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        if (QuestProgressHud.isVisible()) {
            // With a HUD height of 40 the shift is 50, and the RETURN hook then applies -50.
            int offset = QuestProgressHud.getHudHeight() + 10;

            guiGraphics.method_51448().method_46416(0.0F, offset, 0.0F);
        }
    }

    @Inject(method = "method_1765", at = @At("RETURN"))
    private void restoreEffectsPose(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        if (QuestProgressHud.isVisible()) {
            int offset = QuestProgressHud.getHudHeight() + 10;
            guiGraphics.method_51448().method_46416(0.0F, -offset, 0.0F);
        }
    }
}
