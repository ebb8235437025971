/*
 * Draws quest nodes and the links between them using only filled rectangles, so every shape comes
 * out as pixel-art rows. renderQuestHexagon takes the quest state from ClientQuestProgress (or
 * AVAILABLE in edit mode) and draws either a frame texture or a procedural disk through
 * drawPixelatedCircle. For active quests it adds a dotted progress ring, then it shows one icon
 * that cycles through the requirement items or mobs. renderTreeConnection draws a line colored by
 * the parent's state between the edges of two nodes, built on drawLine, and isPointInHexagon is
 * the matching circular hit test. All methods are static and keep no state; animations come from
 * the wall clock on each call.
 */
package net.quanotor.questlinemod.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.quanotor.questlinemod.client.quest.ClientQuestProgress;
import net.quanotor.questlinemod.client.texture.ExternalTextureManager;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.quest.QuestProgressManager;
import net.quanotor.questlinemod.quest.QuestRequirement;
import net.quanotor.questlinemod.quest.QuestState;

@Environment(EnvType.CLIENT)
public class HexagonRenderer {
    private HexagonRenderer() {}

    /**
     * Dibuja un círculo pixelado con borde exterior, borde interior,
     * relleno en degradado vertical y glow opcional.
     */
    public static void drawPixelatedCircle(class_332 guiGraphics, int cx, int cy, int radius,
                                           int fillColor, int outerBorderColor, int glowColor) {
        // Automatically create gradient: top = fillColor, bottom = darker
        int topFill = fillColor;
        // The bottom color is the fill pulled 45% toward opaque black; e.g. 0xFF808080 gives red
        // 128 + (0 - 128) * 0.45 = 70.4, truncated to 70, so 0xFF464646, while alpha stays 255.
        int botFill = interpolateColor(fillColor, 0xFF000000, 0.45f);
        int innerBorder = 0xFFCBD5E1;
        drawPixelatedCircle(guiGraphics, cx, cy, radius, topFill, botFill, innerBorder, outerBorderColor, glowColor);
    }

    /**
     * Layers filled disks from largest to smallest, each row a one-pixel-high span of half-width
     * sqrt(r² - y²), so each later disk paints over the one before and what remains of the earlier
     * disks are rings. A glow disk three pixels wider than radius goes first, then the outer
     * border, the inner border line and the gradient fill. With radius 14 the border thickness is
     * 2, giving disks of 14, 12 and 10; with radius 10 it is 1, giving 10, 9 and 8.
     */
    public static void drawPixelatedCircle(class_332 guiGraphics, int cx, int cy, int radius,
                                            int topFillColor, int bottomFillColor,
                                            int innerBorderColor, int outerBorderColor, int glowColor) {
        // Determine if glow should be drawn
        if ((glowColor & 0xFF000000) != 0) {
            int rGlow = radius + 3;
            for (int y = -rGlow; y <= rGlow; y++) {
                int maxX = (int) Math.sqrt(rGlow * rGlow - y * y);
                guiGraphics.method_25294(cx - maxX, cy + y, cx + maxX + 1, cy + y + 1, glowColor);
            }
        }

        // Border thickness for crisp pixel art
        int borderThickness = radius > 12 ? 2 : 1;

        int rOuter = radius;
        // Both inner radii are floored at 1 so a very small radius still leaves a fill disk.
        int rInner1 = Math.max(1, rOuter - borderThickness);
        int rInner2 = Math.max(1, rInner1 - borderThickness);

        // Draw Outer Border
        for (int y = -rOuter; y <= rOuter; y++) {
            int maxX = (int) Math.sqrt(rOuter * rOuter - y * y);
            guiGraphics.method_25294(cx - maxX, cy + y, cx + maxX + 1, cy + y + 1, outerBorderColor);
        }

        // Draw Inner Border Line
        for (int y = -rInner1; y <= rInner1; y++) {
            int maxX = (int) Math.sqrt(rInner1 * rInner1 - y * y);
            guiGraphics.method_25294(cx - maxX, cy + y, cx + maxX + 1, cy + y + 1, innerBorderColor);
        }

        // Draw gradient fill from top to bottom
        for (int y = -rInner2; y <= rInner2; y++) {
            int maxX = (int)Math.sqrt(rInner2 * rInner2 - y * y);
            // pct runs from 0 on the top row to 1 on the bottom row; e.g. with rInner2 = 10 the
            // middle row y = 0 gets 10 / 20 = 0.5, halfway between the two fill colors.
            float pct = (float)(y + rInner2) / (2.0f * rInner2);
            int lineGradientColor = interpolateColor(topFillColor, bottomFillColor, pct);
            guiGraphics.method_25294(cx - maxX, cy + y, cx + maxX + 1, cy + y + 1, lineGradientColor);
        }
    }

    /** Interpola linealmente entre dos colores ARGB (0-1 position) */
    public static int interpolateColor(int color1, int color2, float pos) {
        // Each ARGB channel is blended separately and truncated toward zero; clamping pos makes
        // out-of-range values return an endpoint instead of pushing a channel past 0..255.
        pos = Math.max(0f, Math.min(1f, pos));
        
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        int a = (int)(a1 + (a2 - a1) * pos);
        int r = (int)(r1 + (r2 - r1) * pos);
        int g = (int)(g1 + (g2 - g1) * pos);
        int b = (int)(b1 + (b2 - b1) * pos);
        
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static void renderQuestHexagon(class_332 guiGraphics, class_327 font, QuestlineConfig.ElementData data, boolean hovered, boolean isEditMode) {
        // Without mouse coordinates, the entity preview receives 0, 0 as its mouse position.
        renderQuestHexagon(guiGraphics, font, data, hovered, isEditMode, 0, 0);
    }

    public static void renderQuestHexagon(class_332 guiGraphics, class_327 font, QuestlineConfig.ElementData data, boolean hovered, boolean isEditMode, double mouseX, double mouseY) {
        int x = data.x;
        int y = data.y;
        int w = data.width;
        int h = data.height;

        int cx = x + w / 2;
        int cy = y + h / 2;
        // The radius leaves a 2-pixel margin inside the smaller side and never drops below 10: a
        // 32x32 node gives 14, and a 20x20 node gives 8, raised to 10.
        int radius = Math.min(w, h) / 2 - 2;
        if (radius < 10) radius = 10; // Mínimo radio si el hex es pequeño

        // Obtenemos el estado real de progreso (o AVAILABLE en modo edición)
        QuestState state = isEditMode ? QuestState.AVAILABLE : ClientQuestProgress.getQuestState(data);
        float progress = isEditMode ? 0 : ClientQuestProgress.getOverallProgress(data);
        
        // --- Resolución de Textura de contorno y fondo (Highlights) ---
        class_2960 frameTex = null;
        String frameTexName = null;
        // Completed or claimed quests use the pressed path; otherwise hover uses the hover path
        // and the idle node uses the base path. Each one falls back to a built-in name when null
        // or blank.
        if (state == QuestState.COMPLETED || state == QuestState.CLAIMED) {
            frameTexName = (data.pressedTexturePath != null && !data.pressedTexturePath.isBlank())
                    ? data.pressedTexturePath : "quest2.png";
        } else {
            if (hovered) {
                frameTexName = (data.hoverTexturePath != null && !data.hoverTexturePath.isBlank())
                        ? data.hoverTexturePath : "quest3.png";
            } else {
                frameTexName = (data.texturePath != null && !data.texturePath.isBlank())
                        ? data.texturePath : "quest1.png";
            }
        }
        
        frameTex = ExternalTextureManager.getTexture(frameTexName);
        // Fallback a quest1.png si la textura elegida no existe
        if (frameTex == null && !"quest1.png".equalsIgnoreCase(frameTexName)) {
            frameTex = ExternalTextureManager.getTexture("quest1.png");
        }

        int topFillColor;
        int botFillColor;
        int innerBorderColor;
        int outerBorderColor;
        int glowColor;

        // These colors feed only the procedural disk and the hover square; when a frame texture is
        // found, it is drawn instead and they go unused.
        switch (state) {
            case COMPLETED:
            case CLAIMED:
                topFillColor = 0xFF2A3A34;
                botFillColor = 0xFF121B17;
                innerBorderColor = 0xFF34D399; // Esmeralda
                outerBorderColor = 0xFF052E23; // Verde oscuro
                glowColor = hovered ? 0x8010B981 : 0x4010B981; // Green glow
                break;
            case ACTIVE:
                topFillColor = 0xFF323644;
                botFillColor = 0xFF141722;
                innerBorderColor = 0xFF60A5FA; // Azul claro
                outerBorderColor = 0xFF0F172A;
                glowColor = hovered ? 0x703B82F6 : 0x403B82F6; // Blue Glow
                break;
            case AVAILABLE:
                topFillColor = 0xFF3B3B42;
                botFillColor = 0xFF18181D;
                outerBorderColor = 0xFF18181B;
                innerBorderColor = hovered ? 0xFFF8FAFC : 0xFFCBD5E1; // Blanquecino al hovering
                glowColor = hovered ? 0x6060A5FA : 0x20000000;
                break;
            case LOCKED:
            default:
                topFillColor = 0xFF28282D;
                botFillColor = 0xFF121215;
                innerBorderColor = 0xFF64748B; // Gris pizarra
                outerBorderColor = 0xFF0F172A;
                glowColor = 0x00000000;
                break;
        }

        // A frame texture is stretched over the full node bounds and replaces the procedural body
        // entirely.
        if (frameTex != null) {
            guiGraphics.method_25290(frameTex, x, y, 0, 0, w, h, w, h);
        } else {
            
            // Draw glow if hovered and not locked
            if (hovered && (glowColor & 0xFF000000) != 0) {
                int glowExpand = 3;
                // Draw simple square glow underneath
                guiGraphics.method_25294(x - glowExpand, y - glowExpand, x + w + glowExpand, y + h + glowExpand, glowColor);
            }

            // Draw main hexagon/circle blocky body with gradient
            drawPixelatedCircle(guiGraphics, cx, cy, radius, topFillColor, botFillColor, innerBorderColor, outerBorderColor, glowColor);
        }

        // Draw progress indicator around the hexagon if active
        if (state == QuestState.ACTIVE && progress > 0 && progress < 1.0f) {
            drawProgressArc(guiGraphics, cx, cy, radius + 2, progress, 0xFF34D399);
        }

        List<class_1792> itemList = new ArrayList<>();
        List<String> mobList = new ArrayList<>();

        // reqAmount is the sum of all valid requirement amounts, each counted as at least 1; e.g.
        // amounts 0 and 5 give 1 + 5 = 6 and the label x6. An empty or all-invalid list keeps 1
        // and shows no label.
        int reqAmount = 1;
        if (data.requirements != null && !data.requirements.isEmpty()) {
            int totalAmount = 0;
            for (QuestRequirement req : data.requirements) {
                if (req != null && req.targetId != null && !req.targetId.isBlank()) {
                    totalAmount += Math.max(1, req.amount);

                    // Si el tipo de misión es explícitamente KILL, añadir a mobList incondicionalmente
                    if ("KILL".equalsIgnoreCase(data.questType)) {
                        if (!mobList.contains(req.targetId)) {
                            mobList.add(req.targetId);
                        }
                    } else {
                        // Other quest types try each target as an item and treat it as a mob id
                        // when no item resolves; the contains checks keep each item or id only
                        // once.
                        class_1792 item = QuestProgressManager.resolveItem(req.targetId);
                        if (item != null) {
                            if (!itemList.contains(item)) {
                                itemList.add(item);
                            }
                        } else {
                            if (!mobList.contains(req.targetId)) {
                                mobList.add(req.targetId);
                            }
                        }
                    }
                }
            }
            if (totalAmount > 0) reqAmount = totalAmount;
        }

        // Fallback al ítem de recompensa si no hay requisitos válidos
        if (itemList.isEmpty() && mobList.isEmpty() && data.reward != null && data.reward.itemId != null && !data.reward.itemId.isBlank()) {
            class_1792 rItem = QuestProgressManager.resolveItem(data.reward.itemId);
            if (rItem != null) itemList.add(rItem);
        }

        // Fallback para mobs si todavía quedo vacío
        if (itemList.isEmpty() && mobList.isEmpty()) {
            // The configured entity id is used unless it is blank or player; otherwise only KILL
            // quests get a default mob.
            if (data.entityId != null && !data.entityId.isBlank() && !"player".equalsIgnoreCase(data.entityId)) {
                mobList.add(data.entityId);
            } else if ("KILL".equalsIgnoreCase(data.questType)) {
                mobList.add("zombie"); // Default for entity rendering
            }
        }

        class_1792 itemToRender = null;
        String mobIdToRender = null;

        // Items win over mobs when both lists are filled. The shown entry advances every 2000 ms
        // through integer division of the clock; e.g. with three items the index goes 0, 1, 2, 0
        // over six seconds.
        if (!itemList.isEmpty()) {
            int itemIdx = (int)((System.currentTimeMillis() / 2000) % itemList.size());
            itemToRender = itemList.get(itemIdx);
        } else if (!mobList.isEmpty()) {
            int mobIdx = (int)((System.currentTimeMillis() / 2000) % mobList.size());
            mobIdToRender = mobList.get(mobIdx);
        }

        if (mobIdToRender != null) {
            // Dibujar la Entidad en lugar del Ícono
            int entSz = (int)(radius * 1.3f);
            if (entSz < 14) entSz = 14; // Tamaño mínimo para que se vea el mob
            int entX = cx - entSz / 2;
            int entY = cy - entSz / 2;
            EntityRenderHelper.renderEntity(guiGraphics, entX, entY, entSz, entSz, mouseX, mouseY, mobIdToRender);
            
            if (reqAmount > 1) {
                // The mob count label is centered horizontally on the node, just below its middle.
                guiGraphics.method_25300(font, "x" + reqAmount, cx, cy + radius / 2 - 2, 0xFF38BDF8); // Color azulado clarito
            }
        } else if (itemToRender != null) {
            // Dibujar el Item (quest, cubo, etc)
            // Leve animación de flotación (floaty)
            int bob = (int) (Math.sin(System.currentTimeMillis() / 250.0) * 1.5);
            // Subtracting 8 on both axes centers a 16-pixel item icon on the node.
            guiGraphics.method_51427(new class_1799(itemToRender), cx - 8, cy - 8 + bob);
            if (reqAmount > 1) {
                guiGraphics.method_51433(font, "x" + reqAmount, cx + 2, cy + 2, 0xFFFFFFFF, true);
            }
        }
    }

    /**
     * Maps a quest type to a symbol regardless of case; null or any other type yields ?.
     */
    private static String getTypeIcon(String questType) {
        if (questType == null) return "?";
        switch (questType.toUpperCase()) {
            case "KILL": return "\u2694"; // ⚔
            case "COLLECT": return "\u25C6"; // ◆
            case "CRAFT": return "\u2692"; // ⚒
            default: return "?";
        }
    }

    /**
     * Draws the link edge to edge: each end is pushed along the unit direction by that node's half
     * smaller side. E.g. centers (0,0) and (100,0) with radii 16 give a line from (16,0) to
     * (84,0).
     */
    public static void renderTreeConnection(class_332 guiGraphics, QuestlineConfig.ElementData parent, QuestlineConfig.ElementData child, boolean isEditMode) {
        int cx1 = parent.x + parent.width / 2;
        int cy1 = parent.y + parent.height / 2;
        int cx2 = child.x + child.width / 2;
        int cy2 = child.y + child.height / 2;

        // Radios de ambos nodos
        double r1 = Math.min(parent.width, parent.height) / 2.0;
        double r2 = Math.min(child.width, child.height) / 2.0;

        double dx = (double) cx2 - cx1;
        double dy = (double) cy2 - cy1;
        double dist = Math.hypot(dx, dy);

        // Si se intersectan los radios (ej. están muy cerca), no dibujamos nada
        if (dist <= r1 + r2) return;

        // Past the check above, dist exceeds r1 + r2, which is never negative, so these divisions
        // never divide by zero.
        double ux = dx / dist;
        double uy = dy / dist;

        int startX = (int) (cx1 + ux * r1);
        int startY = (int) (cy1 + uy * r1);
        int endX   = (int) (cx2 - ux * r2);
        int endY   = (int) (cy2 - uy * r2);

        // Evaluamos el estado de la quest superior para colorear linea
        QuestState parentState = isEditMode ?
                QuestState.COMPLETED :
                ClientQuestProgress.getQuestState(parent);

        int lineColor;
        int glowColor;

        switch (parentState) {
            case COMPLETED:
            case CLAIMED:
                lineColor = 0xFF10B981; // Verde esmeralda
                glowColor = 0x5010B981; // Verde translúcido
                break;
            case ACTIVE:
            case AVAILABLE:
                lineColor = 0xFF38BDF8; // Azulito brillante
                glowColor = 0x5038BDF8; // Azul claro translúcido
                break;
            case LOCKED:
            default:
                lineColor = 0x80818CF8; // Índigo semitransparente de bloqueo
                glowColor = 0x206366F1; // Índigo translúcido
                break;
        }

        // Grosor 4 para el glow subyacente, y 2 para la linea principal
        drawLine(guiGraphics, startX, startY, endX, endY, glowColor, 4);
        drawLine(guiGraphics, startX, startY, endX, endY, lineColor, 2);

        // Si la quest no está bloqueada, dibujar un pixel que recorre el camino
        if (parentState != QuestState.LOCKED) {
            long time = System.currentTimeMillis();
            float progress = (time % 1600L) / 1600.0f; // 1.6 segundos para completar el ciclo
            // The dot moves linearly from start to end; e.g. 800 ms into the cycle progress is 0.5
            // and the dot sits at the midpoint.
            int px = (int) (startX + (endX - startX) * progress);
            int py = (int) (startY + (endY - startY) * progress);
            
            // Dibujar el pixel viajando (2x2)
            int pixelColor = 0xFFD1FAE5; // Verde muy claro
            guiGraphics.method_25294(px, py, px + 2, py + 2, pixelColor);
        }
    }

    /**
     * Steps along the longer axis with one square per step, so the line has no gaps; e.g. (0,0) to
     * (10,3) takes 11 steps. A zero-length line is treated as length 1 to avoid dividing by zero
     * and draws just its start point.
     */
    public static void drawLine(class_332 guiGraphics, int x1, int y1, int x2, int y2, int color, int thickness) {
        int dist = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (dist == 0) dist = 1;
        for (int i = 0; i <= dist; i++) {
            float t = (float) i / dist;
            int px = (int) (x1 + (x2 - x1) * t);
            int py = (int) (y1 + (y2 - y1) * t);
            // Offsets of thickness/2 before and (thickness+1)/2 after keep each square exactly
            // thickness wide for both odd and even values: 4 spans -2 to +2, and 3 spans -1 to +2.
            guiGraphics.method_25294(px - (thickness / 2), py - (thickness / 2),
                    px + (thickness + 1) / 2, py + (thickness + 1) / 2, color);
        }
    }

    /**
     * Shows progress as up to 12 evenly spaced 3x3 dots starting at the top and, with y growing
     * downward, going clockwise. The count is truncated, so 0.5 gives 6 dots and anything under
     * 1/12 gives none.
     */
    private static void drawProgressArc(class_332 guiGraphics, int cx, int cy, int radius, float progress, int color) {
        // Draw a simplified version with segments
        int segments = (int) (12 * progress);
        for (int i = 0; i < segments; i++) {
            double angle = Math.toRadians(-90.0 + i * 360.0 / 12.0);
            int px = cx + (int) (Math.cos(angle) * radius);
            int py = cy + (int) (Math.sin(angle) * radius);
            guiGraphics.method_25294(px - 1, py - 1, px + 2, py + 2, color);
        }
    }

    /**
     * Circular hit test with a radius of half the smaller side, boundary included; the corners of
     * the box fall outside.
     */
    public static boolean isPointInHexagon(double mouseX, double mouseY, int x, int y, int w, int h) {
        int cx = x + w / 2;
        int cy = y + h / 2;
        double radius = Math.min(w, h) / 2.0;
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        return (dx * dx + dy * dy) <= (radius * radius);
    }
}
