/*
 * Applies the same offset around method_1996 of class_374: the HUD height plus 10 is passed to
 * method_46416 at HEAD, and its negative at RETURN. Once the shift is undone, the RETURN hook
 * draws QuestProgressHud with 0.0F, so the HUD appears after that method's own output and is not
 * shifted.
 */
package net.quanotor.questlinemod.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_374;
import net.quanotor.questlinemod.client.gui.QuestProgressHud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_374.class)
public class ToastManagerMixin {

    @Inject(method = "method_1996", at = @At("HEAD"))
    private void offsetToastsForQuestHud(class_332 guiGraphics, CallbackInfo ci) {
        if (QuestProgressHud.isVisible()) {
            int offset = QuestProgressHud.getHudHeight() + 10;

            guiGraphics.method_51448().method_46416(0.0F, offset, 0.0F);
        }
    }

    @Inject(method = "method_1996", at = @At("RETURN"))
    private void restoreToastPose(class_332 guiGraphics, CallbackInfo ci) {
        if (QuestProgressHud.isVisible()) {
            int offset = QuestProgressHud.getHudHeight() + 10;
            guiGraphics.method_51448().method_46416(0.0F, -offset, 0.0F);

            QuestProgressHud.render(guiGraphics, 0.0F);
        }
    }
}
