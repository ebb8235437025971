package net.quanotor.questlinemod.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.quanotor.questlinemod.client.quest.ClientQuestProgress;
import net.quanotor.questlinemod.config.ModLanguageManager;
import net.quanotor.questlinemod.config.QuestlineConfig;
import net.quanotor.questlinemod.quest.QuestInstanceProgress;
import net.quanotor.questlinemod.quest.QuestProgressManager;
import net.quanotor.questlinemod.quest.QuestRequirement;

/**
 * HUD de recordatorio de quest: muestra el nombre de la quest y el progreso.
 * Caja grande, fuente grande.
 */
@Environment(EnvType.CLIENT)
public class QuestProgressHud {

    /**
     * All display state is static, so only one quest can be shown at a time; calling show or
     * showCompleted replaces the current quest and restarts the countdown.
     */
    private static String activeQuestId = null;
    private static boolean isCompleted = false; // true = quest completada, false = quest activa
    private static int displayTicks = 0;
    /**
     * The countdown drops by one per tick() call, so 100 ticks at 20 ticks per second is about 5
     * seconds.
     */
    private static final int DISPLAY_TICKS = 100; // ~5 segundos a 20 ticks/seg
    private static final int FADE_TICKS = 20;

    private static final Map<String, Long> lastUpdateMs = new HashMap<>();
    private static final long COOLDOWN_MS = 1500; // 1.5 segundos

    /**
     * A null id is ignored, and whatever was already on screen keeps its remaining time.
     */
    public static void show(String questId) {
        if (questId == null) return;
        activeQuestId = questId;
        isCompleted = false;
        displayTicks = DISPLAY_TICKS;
    }

    /**
     * Muestra la caja de recordatorio para una quest recién completada.
     */
    public static void showCompleted(String questId) {
        if (questId == null) return;
        activeQuestId = questId;
        isCompleted = true;
        displayTicks = DISPLAY_TICKS;
    }

    public static boolean isVisible() {
        return activeQuestId != null && displayTicks > 0;
    }

    /**
     * Devuelve la altura en píxeles que ocupa el HUD actualmente,
     * o 0 si no hay una quest activa.
     */
    public static int getHudHeight() {
        // The bottom of the box render draws: its top at 6 plus 26 + n*20 + 8 with a floor of 50,
        // where an empty requirement list counts as 1. For example, 3 requirements give 100. It is
        // 0 once tick() has cleared the quest.
        if (activeQuestId == null) return 0;
        QuestlineConfig.ElementData quest = QuestlineConfig.findElementById(activeQuestId);
        int reqCount = (quest != null && quest.requirements != null && !quest.requirements.isEmpty())
                ? quest.requirements.size() : 1;
        int boxH = 26 + reqCount * 20 + 8;
        return 6 + Math.max(50, boxH);
    }

    /**
     * Reaching zero clears the quest and the completed flag, so isVisible() turns false and
     * getHudHeight() returns 0.
     */
    public static void tick() {
        if (displayTicks > 0) {
            displayTicks--;
            if (displayTicks == 0) {
                activeQuestId = null;
                isCompleted = false;
            }
        }
    }

    // Último frame dibujado, para no renderizar dos veces en el mismo frame
    private static long lastRenderFrame = -1L;

    public static void render(class_332 guiGraphics, float tickDelta) {
        if (activeQuestId == null || displayTicks <= 0) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        // Evitar doble renderizado en el mismo frame
        long currentFrame = mc.method_47600();
        // If render is called more than once in the same frame, the box is drawn only once.
        if (lastRenderFrame == currentFrame) return;
        lastRenderFrame = currentFrame;

        // No dibujar si estamos en los screens de quest
        if (mc.field_1755 instanceof QuestlineScreen ||
            mc.field_1755 instanceof QuestPlayScreen ||
            mc.field_1755 instanceof EditHexagonQuestScreen) return;

        QuestlineConfig.ElementData quest = QuestlineConfig.findElementById(activeQuestId);
        // An unknown quest or missing progress draws nothing, but the countdown keeps running.
        if (quest == null) return;

        QuestInstanceProgress prog = ClientQuestProgress.getQuestProgress(activeQuestId);
        if (prog == null) return;

        int alpha = 255;

        int scrW = mc.method_22683().method_4486();
        int scrH = mc.method_22683().method_4502();
        String title = quest.questTitle != null ? quest.questTitle : "Quest";

        class_327 font = mc.field_1772;
        List<String> progressLines = buildProgressLines(quest, prog);

        // Dimensiones del recordatorio
        String displayTitle = isCompleted
                ? "\u2714 " + title + " \u2014 " + ModLanguageManager.tr("\u00a1Completada!", "Completed!")
                : title;
        // The title is drawn at 1.5x scale, so its measured width is scaled to match. For example,
        // 100 px of text takes 150 px.
        int titleW = (int)(font.method_1727(displayTitle) * 1.5f);
        int lineW = 0;
        for (String line : progressLines) lineW = Math.max(lineW, font.method_1727(line));

        int previewSize = 20;      // mini-modelo
        int lineSpacing = 20;      // espacio entre requisitos
        int contentW = Math.max(titleW, previewSize + 6 + lineW);
        // The box adds 12 px of padding on each side and is anchored to the top-right corner, 8 px
        // from the right edge.
        int boxW = contentW + 24;
        int reqCount = Math.max(1, progressLines.size());
        // The box height is 26 for the title, plus 20 per line, plus 8, with at least 1 line and a
        // floor of 50. Both 0 and 1 lines give 54; 3 lines give 94.
        int boxH = 26 + reqCount * lineSpacing + 8;
        if (boxH < 50) boxH = 50;
        int margin = 8;
        int boxX = scrW - boxW - margin;
        int boxY = 6;

        // Fondo del recordatorio (verde si completada, oscuro semitransparente si activa)
        int bgColor = isCompleted ? 0x990C632F : 0x990A0A0A;
        guiGraphics.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, bgColor);
        // Título del recordatorio (verde brillante si completada, blanco si activa)
        int titleColor = isCompleted ? withAlpha(0x86EFAC, alpha) : withAlpha(0xFFFFFF, alpha);
        // Push and pop keep the 1.5x scale limited to the title; everything after it draws at
        // normal size.
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(boxX + 10, boxY + 7, 0.0f);
        guiGraphics.method_51448().method_22905(1.5f, 1.5f, 1.0f);
        guiGraphics.method_51433(font, displayTitle, 0, 0, titleColor, true);
        guiGraphics.method_51448().method_22909();
        int startY = boxY + 26;

        // Determinar tipo de quest para mostrar la preview correcta
        String questType = quest.questType != null ? quest.questType.toUpperCase() : "NONE";

        // Mostrar preview modelo/item + texto alineados para cada requisito
        if (quest.requirements != null && !quest.requirements.isEmpty()) {
            // Null requirements produce no progress line, so they are skipped here too and the
            // lines are counted apart from the requirement index.
            int line = 0;
            for (int i = 0; i < quest.requirements.size() && line < progressLines.size(); i++) {
                QuestRequirement req = quest.requirements.get(i);
                if (req == null) continue;
                int lineY = startY + line * lineSpacing;
                int previewX = boxX + 8;
                int textX = previewX + previewSize + 4;

                if (req.targetId != null && !req.targetId.isBlank()) {
                    // Con varios objetivos se alterna entre ellos cada 2 segundos
                    String[] targets = req.targetId.split("[,|]");
                    // The targets are split on ',' or '|' and cycled by wall-clock time. For
                    // example, with "a,b,c" at 5000 ms, the index is (5000/2000) % 3 = 2, giving
                    // "c".
                    String targetId = targets[(int)((System.currentTimeMillis() / 2000) % targets.length)].trim();

                    // Preview del modelo: usar tipo explícito 'KILL' o la detección automática
                    class_1792 item = QuestProgressManager.resolveItem(targetId);
                    // An item preview is preferred. An entity is drawn only for KILL quests or
                    // when the id resolves to an entity; otherwise the row shows only text.
                    if (item != null && item != class_1802.field_8162) {
                        guiGraphics.method_51427(new class_1799(item), previewX, lineY - 2);
                    } else if ("KILL".equalsIgnoreCase(questType) || EntityRenderHelper.getEntity(targetId) != null) {
                        EntityRenderHelper.renderEntity(guiGraphics, previewX, lineY - 2, previewSize, previewSize,
                                scrW / 2, scrH / 2, targetId);
                    }
                }

                // Texto de progreso alineado con la preview
                renderProgressLine(guiGraphics, font, progressLines.get(line++), textX, lineY + 4, alpha);
            }
        } else {
            // Without requirements, the only possible line is the completed message.
            int lineY = startY;
            int textX = boxX + 10;
            if (!progressLines.isEmpty()) {
                renderProgressLine(guiGraphics, font, progressLines.get(0), textX, lineY + 4, alpha);
            }
        }
    }

    /**
     * Construye líneas de progreso legibles.
     */
    private static List<String> buildProgressLines(QuestlineConfig.ElementData quest, QuestInstanceProgress prog) {
        // Each line is "current/total name", which is the format renderProgressLine splits apart.
        // Null requirements are skipped.
        List<String> lines = new ArrayList<>();
        if (quest.requirements != null && !quest.requirements.isEmpty()) {
            for (int i = 0; i < quest.requirements.size(); i++) {
                QuestRequirement req = quest.requirements.get(i);
                if (req == null) continue;
                int current = prog.getProgress(i);
                int total = req.amount;
                String name = QuestProgressManager.formatTargetName(req.targetId);
                lines.add(current + "/" + total + " " + name);
            }
            return lines;
        }
        // A quest with no requirements yields an empty list until it is completed.
        if (prog.completed) {
            lines.add(ModLanguageManager.tr("\u00a1Completada!", "Completed!"));
        }
        return lines;
    }

    /**
     * Renderiza una línea de progreso resaltando el número actual y el total.
     * Formato esperado: "3/10 Nombre del item"
     * El número actual se renderiza en verde y el total en naranja.
     */
    private static void renderProgressLine(class_332 guiGraphics, class_327 font,
                                           String line, int x, int y, int alpha) {
        // The split happens at the first '/'. Because the numbers come first, a '/' inside the
        // name ends up in namePart. Lines with no '/' are drawn in plain white.
        int slashIdx = line.indexOf('/');
        if (slashIdx < 0) {
            // Sin slash, render normal
            guiGraphics.method_51433(font, line, x, y, withAlpha(0xFFFFFF, alpha), true);
            return;
        }

        // Formato: "actual/total resto"
        String currentPart = line.substring(0, slashIdx);       // "3"
        String afterSlash = line.substring(slashIdx + 1);       // "10 Nombre"
        // Separar número total del resto
        int spaceIdx = afterSlash.indexOf(' ');
        String totalPart;
        String namePart;
        if (spaceIdx >= 0) {
            totalPart = afterSlash.substring(0, spaceIdx);      // "10"
            namePart = afterSlash.substring(spaceIdx);          // " Nombre"
        } else {
            totalPart = afterSlash;
            namePart = "";
        }

        // Each segment starts where the previous one's measured width ends, so the colours touch
        // with no gap. "3/10 Stone" becomes "3" green, "/" white, "10" orange and " Stone" white.
        int cx = x;
        // Número actual (verde)
        guiGraphics.method_51433(font, currentPart, cx, y, withAlpha(0x4ADE80, alpha), true);
        cx += font.method_1727(currentPart);
        // Slash (blanco)
        guiGraphics.method_51433(font, "/", cx, y, withAlpha(0xFFFFFF, alpha), true);
        cx += font.method_1727("/");
        // Número total (naranja)
        guiGraphics.method_51433(font, totalPart, cx, y, withAlpha(0xFB923C, alpha), true);
        cx += font.method_1727(totalPart);
        // Resto del nombre (blanco)
        guiGraphics.method_51433(font, namePart, cx, y, withAlpha(0xFFFFFF, alpha), true);
    }

    /**
     * Obtiene el targetId principal de la quest (para preview de modelo).
     */
    private static String getPrimaryTarget(QuestlineConfig.ElementData quest) {
        if (quest.requirements != null && !quest.requirements.isEmpty()) {
            QuestRequirement req = quest.requirements.get(0);
            if (req != null && req.targetId != null && !req.targetId.isBlank()) {
                return req.targetId;
            }
        }
        if (quest.entityId != null && !quest.entityId.isBlank()) return quest.entityId;
        return null;
    }

    /**
     * Any alpha already in rgb is discarded and replaced by the alpha argument. For example,
     * 0x86EFAC with 255 becomes 0xFF86EFAC.
     */
    private static int withAlpha(int rgb, int alpha) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }
}
