/*
 * Dialog for the questline background: a hex color field, an opacity percent field, an image
 * picker button, and Save and Cancel. Save merges the two fields into one ARGB value through
 * parseHexColorWithOpacity and stores it, with the chosen image path, in the config before saving.
 * The panel widens to fit the image label, so init and render repeat the same width math. Render
 * also reparses the fields on each frame to draw a live swatch.
 */
package net.quanotor.questlinemod.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.quanotor.questlinemod.config.ModLanguageManager;
import net.quanotor.questlinemod.config.QuestlineConfig;

@Environment(EnvType.CLIENT)
public class EditBackgroundScreen extends class_437 {

    private final class_437 parentScreen;
    private class_342 hexColorInput;
    private class_342 opacityInput;
    private QuestlineScreen.FancyButton imageButton;
    /**
     * Image path being edited, where empty means no image. The constructor seeds it from config,
     * turning a null path into empty, and it is written back only on Save.
     */
    private String selectedTexture = "";

    public EditBackgroundScreen(class_437 parentScreen) {
        super(class_2561.method_43470(ModLanguageManager.tr("Configurar Fondo", "Background Settings")));
        this.parentScreen = parentScreen;
        this.selectedTexture = QuestlineConfig.getData().backgroundImagePath != null
                ? QuestlineConfig.getData().backgroundImagePath : "";
    }

    @Override
    protected void method_25426() {
        this.method_37067();

        String imgText = selectedTexture.isEmpty()
                ? ModLanguageManager.tr("Imagen: Ninguna (Color Sólido)", "Image: None (Solid Color)")
                : ModLanguageManager.tr("Imagen: ", "Image: ") + selectedTexture;

        // Content size
        int reqW = this.field_22793.method_1727(imgText) + 40;
        // The panel is at least 300 wide, and wider when the image label plus 40 needs it; for
        // example, a 320-wide label gives 360.
        int modalW = Math.max(300, reqW);
        int modalH = 185;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        // Fields
        int labelW = Math.max(75, this.field_22793.method_1727(ModLanguageManager.tr("Opacidad:", "Opacity:")));
        int inputX = modalX + 15 + labelW;
        int previewW = 20;
        // The color field fills what is left after the margins, the label column and a 20-wide
        // slot for the swatch: at width 300 with a 75 label, 300-40-75-20 = 165.
        int inputW = modalW - 40 - labelW - previewW;

        // A re-init (after the image picker) keeps the typed texts; only the first init reads config.
        String typedHex = this.hexColorInput != null ? this.hexColorInput.method_1882() : null;
        String typedOpacity = this.opacityInput != null ? this.opacityInput.method_1882() : null;
        this.hexColorInput = new class_342(this.field_22793, inputX, modalY + 34, inputW, 18, class_2561.method_43470("Color Hex"));
        int currentColor = QuestlineConfig.getData().backgroundColor;
        // Only the RGB part is shown, as six upper-case hex digits; alpha is shown separately as
        // opacity.
        String initialHex = String.format("#%06X", (currentColor & 0x00FFFFFF));
        this.hexColorInput.method_1852(typedHex != null ? typedHex : initialHex);
        this.hexColorInput.method_1880(10);
        this.method_37063(this.hexColorInput);

        // Opacity field
        int currentAlpha = (currentColor >> 24) & 0xFF;
        // Alpha is shown as a rounded percent: for example, 0xC0 = 192 gives 192/255*100 = 75.3,
        // shown as 75%.
        int currentOpacityPercent = (int) Math.round((currentAlpha / 255.0) * 100.0);

        this.opacityInput = new class_342(this.field_22793, inputX, modalY + 58, 60, 18, class_2561.method_43470("Opacidad %"));
        this.opacityInput.method_1852(typedOpacity != null ? typedOpacity : currentOpacityPercent + "%");
        this.opacityInput.method_1880(4);
        this.method_37063(this.opacityInput);

        // Image select button
        this.imageButton = new QuestlineScreen.FancyButton(
                modalX + 15, modalY + 90, modalW - 30, 20,
                class_2561.method_43470(imgText),
                button -> {
                    // The picker gets this screen as its parent and a callback that stores the
                    // chosen path and rebuilds the layout.
                    this.field_22787.method_1507(new ImageSelectionScreen(this, chosen -> {
                        this.selectedTexture = chosen;
                        this.method_25426(); // Re-init to resize for the new image name
                    }));
                },
                true
        );
        this.method_37063(this.imageButton);

        // Confirm / Cancel
        int halfW = (modalW - 40) / 2;
        String saveText = ModLanguageManager.tr("Guardar", "Save");
        String cancelText = ModLanguageManager.tr("Cancelar", "Cancel");

        this.method_37063(new QuestlineScreen.FancyButton(
                modalX + 15, modalY + 140, halfW, 20,
                class_2561.method_43470(saveText),
                button -> {
                    int parsedColor = parseHexColorWithOpacity(hexColorInput.method_1882(), opacityInput.method_1882());
                    QuestlineConfig.getData().backgroundColor = parsedColor;
                    QuestlineConfig.getData().backgroundImagePath = selectedTexture;
                    QuestlineConfig.saveData();
                    this.field_22787.method_1507(parentScreen);
                },
                true
        ));
        this.method_37063(new QuestlineScreen.FancyButton(
                modalX + 25 + halfW, modalY + 140, halfW, 20,
                class_2561.method_43470(cancelText),
                button -> this.field_22787.method_1507(parentScreen),
                false
        ));
    }

    /**
     * Parses a Hex color string (e.g., "#FF00AA", "FF00AA", "#1A1A20", "FAF").
     * 6- and 3-digit values get an opaque Alpha channel (0xFF).
     */
    public static int parseHexColor(String hex) {
        // Null or blank input gives opaque black.
        if (hex == null || hex.isBlank()) return 0xFF000000;

        // Strip out prefixes "#", "0x" or "0X"
        String clean = hex.trim()
                .replace("#", "")
                .replace("0x", "")
                .replace("0X", "");

        // Stripping removes every '#', '0x' and '0X' anywhere in the string, not only at the
        // start. Six digits gain an opaque FF alpha, while other lengths, such as eight digits
        // with their own alpha, reach the parser unchanged.
        if (clean.length() == 6) {
            clean = "FF" + clean;
        } else if (clean.length() == 3) {
            // Expand shorthand e.g. "FAF" -> "FFFFAAFF"
            char r = clean.charAt(0);
            char g = clean.charAt(1);
            char b = clean.charAt(2);
            clean = "FF" + r + r + g + g + b + b;
        }

        try {
            // Parsing as an unsigned long accepts eight digits up to FFFFFFFF, which would
            // overflow Integer.parseInt, and the cast keeps the low 32 bits as ARGB. For example,
            // 'FF00AA' becomes FFFF00AA.
            long parsed = Long.parseUnsignedLong(clean, 16);
            return (int) parsed;
        } catch (Exception e) {
            // The fallback is half-alpha black. Once parseHexColorWithOpacity replaces the alpha,
            // an unparsable hex shows as black at the typed opacity.
            return 0x80000000; // Fallback on invalid input
        }
    }

    /**
     * Parses the combined Color Hex string and Opacity Percent string,
     * producing an ARGB color integer.
     */
    public static int parseHexColorWithOpacity(String hex, String opacityStr) {
        // Parse base RGB color
        int baseColor = parseHexColor(hex);

        // Parse opacity percentage
        int opacityPercent = 100;
        // A null, empty or non-numeric opacity throws here and leaves 100. Values outside 0..100
        // are clamped, so '150%' gives 100 and '-5' gives 0, and 50% becomes an alpha of
        // round(127.5) = 128.
        try {
            String clean = opacityStr.trim().replace("%", "");
            opacityPercent = Integer.parseInt(clean);
            opacityPercent = Math.max(0, Math.min(100, opacityPercent)); // Clamp
        } catch (Exception ignored) {
            // Default to 100 on parse failure
        }

        // Scale alpha to 0..255
        int alpha = (int) Math.round((opacityPercent / 100.0) * 255.0);

        // Replace the alpha channel
        return ((alpha & 0xFF) << 24) | (baseColor & 0x00FFFFFF);
    }

    /**
     * Left empty so the default screen background is not drawn under the custom overlay.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0090D16);

        String imgText = selectedTexture.isEmpty()
                ? ModLanguageManager.tr("Imagen: Ninguna (Color Sólido)", "Image: None (Solid Color)")
                : ModLanguageManager.tr("Imagen: ", "Image: ") + selectedTexture;

        int reqW = this.field_22793.method_1727(imgText) + 40;
        int modalW = Math.max(300, reqW);
        int modalH = 185;
        int modalX = (this.field_22789 - modalW) / 2;
        int modalY = (this.field_22790 - modalH) / 2;

        context.method_25294(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00F172A);
        context.method_49601(modalX, modalY, modalW, modalH, 0x609CA3AF);

        // super draws the widgets over the panel, so the title, labels and swatch drawn after it
        // appear on top.
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_27534(this.field_22793, this.field_22785, modalX + modalW / 2, modalY + 10, 0xFFFFFFFF);

        context.method_51433(this.field_22793, "Color Hex:", modalX + 15, modalY + 38, 0xFFE2E8F0, false);
        String opacityLabel = ModLanguageManager.tr("Opacidad:", "Opacity:");
        context.method_51433(this.field_22793, opacityLabel, modalX + 15, modalY + 62, 0xFFE2E8F0, false);

        // Color swatch preview on the right
        int previewW = 18;
        // The swatch is 18 square, right-aligned 15 in from the panel edge, inside the 20-wide
        // slot left free beside the color field.
        int previewX = modalX + modalW - 15 - previewW;
        int previewY = modalY + 34;

        // Both fields are reparsed on every frame, so the swatch follows typing and shows exactly
        // what Save would store.
        int liveColor = parseHexColorWithOpacity(hexColorInput.method_1882(), opacityInput.method_1882());
        context.method_25294(previewX, previewY, previewX + previewW, previewY + 18, liveColor);
        context.method_49601(previewX, previewY, previewW, 18, 0xFFFFFFFF);
    }
}
