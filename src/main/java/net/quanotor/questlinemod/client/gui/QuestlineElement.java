/*
 * Wraps one configured element of the questline screen, answering hit tests and drawing it each
 * frame from its ElementData, whose fields are read on every call and never cached. render first
 * picks a texture through a fallback chain, then branches on data.type: IMAGE, ENTITY and
 * HEXAGON_QUEST have their own drawing paths, and any other type is drawn as a textured or plain
 * button. In edit mode a selected element also gets a layered frame and eight resize nodes. The
 * node under the cursor is enlarged, as reported by getResizeHandleAt, which callers can also use
 * to decide what a drag moves.
 */
package net.quanotor.questlinemod.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.quanotor.questlinemod.client.texture.ExternalTextureManager;
import net.quanotor.questlinemod.config.QuestlineConfig;

@Environment(EnvType.CLIENT)
public class QuestlineElement {
    /**
     * Shared reference, not a copy, so changes made to these fields show up on the next hit test
     * or frame.
     */
    public final QuestlineConfig.ElementData data;

    public QuestlineElement(QuestlineConfig.ElementData data) {
        this.data = data;
    }

    /**
     * Hexagon quests use their own shape test. Every other type uses the bounding box with
     * inclusive edges, so with x=10 and width=20 any mouseX from 10 to 30 counts.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        if ("HEXAGON_QUEST".equalsIgnoreCase(data.type)) {
            return HexagonRenderer.isPointInHexagon(mouseX, mouseY, data.x, data.y, data.width, data.height);
        }
        return mouseX >= data.x && mouseX <= data.x + data.width
                && mouseY >= data.y && mouseY <= data.y + data.height;
    }

    public void render(class_332 guiGraphics, class_327 font, double mouseX, double mouseY, boolean isEditMode, boolean isSelected) {
        boolean hovered = isMouseOver(mouseX, mouseY);
        // Pressed needs the cursor over the element as well as the client mouse flag, so holding
        // the button elsewhere never shows the pressed look.
        boolean isPressed = hovered && class_310.method_1551().field_1729.method_1608();
        class_2960 activeTexture = null;

        // Texture priority is pressed, then hover, then base. Each step runs only while no texture
        // is found yet, so a path that is set but yields null from getTexture falls through to the
        // next one.
        if (isPressed) {
            if (data.pressedTexturePath != null && !data.pressedTexturePath.isEmpty()) {
                activeTexture = ExternalTextureManager.getTexture(data.pressedTexturePath);
            }
            if (activeTexture == null && data.hoverTexturePath != null && !data.hoverTexturePath.isEmpty()) {
                activeTexture = ExternalTextureManager.getTexture(data.hoverTexturePath);
            }
        }
        // A selected element keeps its hover texture even when the cursor is elsewhere.
        if (activeTexture == null && (hovered || isSelected) && data.hoverTexturePath != null && !data.hoverTexturePath.isEmpty()) {
            activeTexture = ExternalTextureManager.getTexture(data.hoverTexturePath);
        }
        if (activeTexture == null && data.texturePath != null && !data.texturePath.isEmpty()) {
            activeTexture = ExternalTextureManager.getTexture(data.texturePath);
        }

        if ("IMAGE".equalsIgnoreCase(data.type)) {
            if (activeTexture != null) {
                guiGraphics.method_25290(activeTexture, data.x, data.y, 0.0F, 0.0F, data.width, data.height, data.width, data.height);
            } else {
                int color = hovered ? 0x805555FF : 0x80333333;
                guiGraphics.method_25294(data.x, data.y, data.x + data.width, data.y + data.height, color);
                // The -4 lifts the centred label by four pixels. When texturePath is null or
                // empty, the label shows a fixed text instead of the path.
                guiGraphics.method_25300(font, "[Imagen: " + (data.texturePath == null || data.texturePath.isEmpty() ? "Sin ruta" : data.texturePath) + "]", data.x + data.width / 2, data.y + data.height / 2 - 4, 0xFFFFFFFF);
            }
        } else if ("ENTITY".equalsIgnoreCase(data.type)) {
            // A null or empty entity id falls back to "player". The texture chosen above is not
            // used by this branch or the hexagon branch.
            String entityIdToRender = (data.entityId == null || data.entityId.isEmpty()) ? "player" : data.entityId;
            EntityRenderHelper.renderAnimatedEntity(guiGraphics, data.x, data.y, data.width, data.height, mouseX, mouseY, entityIdToRender);
        } else if ("HEXAGON_QUEST".equalsIgnoreCase(data.type)) {
            HexagonRenderer.renderQuestHexagon(guiGraphics, font, data, hovered, isEditMode, mouseX, mouseY);
        } else if (activeTexture != null) {
            guiGraphics.method_25290(activeTexture, data.x, data.y, 0.0F, 0.0F, data.width, data.height, data.width, data.height);
            if (!data.text.isEmpty()) {
                guiGraphics.method_25300(font, data.text, data.x + data.width / 2, data.y + data.height / 2 - 4, 0xFFFFFFFF);
            }
        } else {
            // Background priority is pressed, then hovered, then idle. The border instead prefers
            // selection over hover.
            int bgColor = isPressed ? 0xF01E40AF : (hovered ? 0xD02563EB : 0x901E293B);
            int borderColor = isSelected ? 0xFFFBBF24 : (hovered ? 0xFF60A5FA : 0x509CA3AF);
            guiGraphics.method_25294(data.x, data.y, data.x + data.width, data.y + data.height, bgColor);
            guiGraphics.method_49601(data.x, data.y, data.width, data.height, borderColor);
            guiGraphics.method_25300(font, data.text, data.x + data.width / 2, data.y + data.height / 2 - 4, 0xFFFFFFFF);
        }

        if (isEditMode && isSelected) {
            int x = data.x;
            int y = data.y;
            int w = data.width;
            int h = data.height;

            int greenNeon = 0xFF10B981;
            int greenGlow = 0x60059669;
            int orangeNeon = 0xFFF97316;
            int orangeGlow = 0x60D97706;
            int shadowColor = 0x80000000;

            // Frame layers step inward: the shadow band sits 1 to 3 pixels outside the box, the
            // glow 1 to 2 and the neon 0 to 1. For x=10 and w=20, the top shadow call gets corners
            // (7,7) and (33,9).
            guiGraphics.method_25294(x - 3, y - 3, x + w + 3, y - 1, shadowColor);
            guiGraphics.method_25294(x - 3, y + h + 1, x + w + 3, y + h + 3, shadowColor);
            guiGraphics.method_25294(x - 3, y - 3, x - 1, y + h + 3, shadowColor);
            guiGraphics.method_25294(x + w + 1, y - 3, x + w + 3, y + h + 3, shadowColor);

            guiGraphics.method_25294(x - 2, y - 2, x + w + 2, y - 1, greenGlow);
            guiGraphics.method_25294(x - 2, y + h + 1, x + w + 2, y + h + 2, greenGlow);
            guiGraphics.method_25294(x - 2, y - 2, x - 1, y + h + 2, orangeGlow);
            guiGraphics.method_25294(x + w + 1, y - 2, x + w + 2, y + h + 2, orangeGlow);

            guiGraphics.method_25294(x - 1, y - 1, x + w + 1, y, greenNeon);
            guiGraphics.method_25294(x - 1, y + h, x + w + 1, y + h + 1, greenNeon);
            guiGraphics.method_25294(x - 1, y - 1, x, y + h + 1, orangeNeon);
            guiGraphics.method_25294(x + w, y - 1, x + w + 1, y + h + 1, orangeNeon);

            ResizeHandle hoveredHandle = getResizeHandleAt(mouseX, mouseY);

            // Corner and edge nodes match the frame colours: green on the horizontal sides and
            // orange on the vertical ones, with the corners alternating.
            drawSleekHandleNode(guiGraphics, x, y, greenNeon, hoveredHandle == ResizeHandle.TOP_LEFT);
            drawSleekHandleNode(guiGraphics, x + w, y, orangeNeon, hoveredHandle == ResizeHandle.TOP_RIGHT);
            drawSleekHandleNode(guiGraphics, x, y + h, orangeNeon, hoveredHandle == ResizeHandle.BOTTOM_LEFT);
            drawSleekHandleNode(guiGraphics, x + w, y + h, greenNeon, hoveredHandle == ResizeHandle.BOTTOM_RIGHT);

            drawSleekHandleNode(guiGraphics, x + w / 2, y, greenNeon, hoveredHandle == ResizeHandle.TOP);
            drawSleekHandleNode(guiGraphics, x + w / 2, y + h, greenNeon, hoveredHandle == ResizeHandle.BOTTOM);
            drawSleekHandleNode(guiGraphics, x, y + h / 2, orangeNeon, hoveredHandle == ResizeHandle.LEFT);
            drawSleekHandleNode(guiGraphics, x + w, y + h / 2, orangeNeon, hoveredHandle == ResizeHandle.RIGHT);
        }
    }

    /**
     * With r=3 the three calls get corners (cx-4,cy-4)-(cx+5,cy+5), (cx-3,cy-3)-(cx+4,cy+4) and
     * (cx-1,cy-1)-(cx+2,cy+2). Hovering raises r to 4, which grows the two outer layers by one
     * pixel per side while the core keeps its size.
     */
    private void drawSleekHandleNode(class_332 guiGraphics, int cx, int cy, int accentColor, boolean isHovered) {
        int r = isHovered ? 4 : 3;
        guiGraphics.method_25294(cx - r - 1, cy - r - 1, cx + r + 2, cy + r + 2, 0xFF0F172A);
        guiGraphics.method_25294(cx - r, cy - r, cx + r + 1, cy + r + 1, accentColor);
        int coreColor = isHovered ? 0xFFFFFFFF : 0xFFF8FAFC;
        guiGraphics.method_25294(cx - 1, cy - 1, cx + 2, cy + 2, coreColor);
    }

    /**
     * Checks only geometry, not edit mode or selection, so callers must gate on those. Each band
     * reaches 6 pixels either side of an edge, so with x=10 the left band covers mouseX 4 to 16.
     */
    public ResizeHandle getResizeHandleAt(double mouseX, double mouseY) {
        int x = data.x;
        int y = data.y;
        int w = data.width;
        int h = data.height;
        double margin = 6.0;

        boolean nearLeft = mouseX >= x - margin && mouseX <= x + margin;
        boolean nearRight = mouseX >= x + w - margin && mouseX <= x + w + margin;
        boolean nearTop = mouseY >= y - margin && mouseY <= y + margin;
        boolean nearBottom = mouseY >= y + h - margin && mouseY <= y + h + margin;

        // Corners are tested before edges, so a point in two bands picks the corner. When w or h
        // is under 12 the opposite bands overlap, and the earlier check wins, such as TOP_LEFT
        // over TOP_RIGHT.
        if (nearTop && nearLeft) return ResizeHandle.TOP_LEFT;
        if (nearTop && nearRight) return ResizeHandle.TOP_RIGHT;
        if (nearBottom && nearLeft) return ResizeHandle.BOTTOM_LEFT;
        if (nearBottom && nearRight) return ResizeHandle.BOTTOM_RIGHT;

        boolean inXRange = mouseX >= x - margin && mouseX <= x + w + margin;
        boolean inYRange = mouseY >= y - margin && mouseY <= y + h + margin;

        // Edge bands are tested in the order top, bottom, left, right. Each is bounded along the
        // edge by the box widened by the margin.
        if (nearTop && inXRange) return ResizeHandle.TOP;
        if (nearBottom && inXRange) return ResizeHandle.BOTTOM;
        if (nearLeft && inYRange) return ResizeHandle.LEFT;
        if (nearRight && inYRange) return ResizeHandle.RIGHT;

        return ResizeHandle.NONE;
    }

    @Environment(EnvType.CLIENT)
    public enum ResizeHandle {
        NONE,
        TOP_LEFT,
        TOP,
        TOP_RIGHT,
        RIGHT,
        BOTTOM_RIGHT,
        BOTTOM,
        BOTTOM_LEFT,
        LEFT
    }
}
