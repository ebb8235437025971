/*
 * Resolves entity ids into living entities and draws them as small 3D models inside GUI
 * rectangles. Both render methods call getEntity, which returns field_1724 for player ids, builds
 * a class_745 for "player:<name>" ids, or creates an entity from the class_7923.field_41177
 * registry, keeping each created entity in a static map keyed by the cleaned id. Because the same
 * cached object can be drawn from many places, each render method overwrites its rotations and age
 * only for the length of one class_490.method_48472 call and puts them back afterwards. clearCache
 * empties the map so later calls create fresh entities.
 */
package net.quanotor.questlinemod.client.gui;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_745;
import net.minecraft.class_7923;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public class EntityRenderHelper {

    /**
     * Keyed by the trimmed, lowercased id, so "Zombie " and "zombie" share an entry while "zombie"
     * and "minecraft:zombie" are stored separately; lookups that end in null are never stored and
     * are tried again on every call.
     */
    private static final Map<String, class_1309> ENTITY_CACHE = new HashMap<>();

    public static class_1309 getEntity(String entityId) {
        // A null, blank or player id skips the cache and returns field_1724 directly, which is
        // itself null whenever that field is unset.
        if (entityId == null || entityId.isBlank() || "player".equalsIgnoreCase(entityId) || "minecraft:player".equalsIgnoreCase(entityId)) {
            return class_310.method_1551().field_1724;
        }

        String cleanId = entityId.trim().toLowerCase();

        if (cleanId.startsWith("player:")) {
            // substring(7) drops the seven characters of "player:", so "player: steve" yields
            // "steve".
            String username = cleanId.substring(7).trim();
            // An empty name, or one equal to method_1676 of method_1548, falls through to
            // field_1724 instead of building a second copy of that player.
            if (!username.isEmpty() && !username.equalsIgnoreCase(class_310.method_1551().method_1548().method_1676())) {
                String cacheKey = "player:" + username;
                if (ENTITY_CACHE.containsKey(cacheKey)) {
                    return ENTITY_CACHE.get(cacheKey);
                }
                if (class_310.method_1551().field_1687 != null) {
                    try {
                        GameProfile profile = new GameProfile(
                                UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8)), username);
                        class_745 remotePlayer = new class_745(class_310.method_1551().field_1687, profile);
                        ENTITY_CACHE.put(cacheKey, remotePlayer);
                        return remotePlayer;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Without field_1687, or when construction throws, nothing is cached and
                // field_1724 is returned, so a later call can still succeed.
                return class_310.method_1551().field_1724;
            }
            return class_310.method_1551().field_1724;
        }

        if (ENTITY_CACHE.containsKey(cleanId)) {
            return ENTITY_CACHE.get(cleanId);
        }

        try {
            // Ids without a namespace get "minecraft:" prepended, e.g. "zombie" is looked up as
            // "minecraft:zombie".
            class_2960 loc = class_2960.method_12829(cleanId.contains(":") ? cleanId : "minecraft:" + cleanId);
            if (loc == null || class_310.method_1551().field_1687 == null || !class_7923.field_41177.method_10250(loc)) {
                return null;
            }
            class_1299<?> type = class_7923.field_41177.method_10223(loc);
            if (type == null) {
                return null;
            }
            class_1297 created = type.method_5883(class_310.method_1551().field_1687);
            // Only class_1309 instances are cached and returned; a registered type whose instance
            // is not a class_1309 yields null and is created again on every call.
            if (!(created instanceof class_1309 living)) {
                return null;
            }
            ENTITY_CACHE.put(cleanId, living);
            return living;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the entity in a fixed front-facing pose, or a translucent grey rectangle when the id
     * resolves to null or drawing throws.
     */
    public static void renderEntity(class_332 guiGraphics, int x, int y, int width, int height, double mouseX, double mouseY, String entityId) {
        class_1309 living = getEntity(entityId);
        if (living == null) {
            guiGraphics.method_25294(x, y, x + width, y + height, 0x80333333);
            return;
        }

        float centerX = x + width / 2.0f;
        float centerY = y + height / 2.0f;
        // The model scale is 45% of the shorter side with a floor of 5, e.g. a 24x20 box gives 20
        // × 0.45 = 9, while an 8x8 box's 3.6 is raised to 5.
        float scale = Math.min(width, height) * 0.45f;

        if (scale < 5.0f) {
            scale = 5.0f;
        }

        // Flip 180 degrees around Z
        Quaternionf rotationZ = new Quaternionf().rotateZ((float) Math.PI);
        // A zero angle makes this the identity, so the multiplication below leaves rotationZ as
        // the plain 180-degree Z flip.
        Quaternionf rotationX = new Quaternionf().rotateX(0.0f);
        rotationZ.mul(rotationX);

        // Cached entities are shared between every draw, so each rotation and the age written below
        // are saved here and put back in the finally block, even if drawing throws.
        float prevBodyYRot = living.field_6283;
        float prevOBodyYRot = living.field_6220;
        float prevYRot = living.method_36454();
        float prevOYRot = living.field_5982;
        float prevXRot = living.method_36455();
        float prevOXRot = living.field_6004;
        float prevYHeadRot = living.field_6259;
        float prevOYHeadRot = living.field_6241;
        int prevAge = living.field_6012;

        // Age is pinned at 0 so every static preview shows the same frame, whatever the entity's
        // real age.
        living.field_6012 = 0;
        try {
            // Any Throwable from this call is swallowed so drawing goes on with the pose set
            // below.
            living.field_42108.method_48567(0.0f);
        } catch (Throwable ignored) {}

        // Body, head and yaw, current and previous, are all set to 180 with pitch 0, so no
        // difference between old and new values can add a turn.
        living.field_6283 = 180.0f;
        living.field_6220 = 180.0f;
        living.method_36456(180.0f);
        living.field_5982 = 180.0f;
        living.method_36457(0.0f);
        living.field_6004 = 0.0f;
        living.field_6241 = 180.0f;
        living.field_6259 = 180.0f;

        // Shift the model origin from the feet to half its height so it stays centered vertically
        Vector3f translation = new Vector3f(0.0f, living.method_17682() / 2.0f + 0.0625f, 0.0f);

        try {
            // The vertical offset is half the height plus 0.0625, e.g. a height of 2.0 gives
            // 1.0625.
            class_490.method_48472(guiGraphics, centerX, centerY, scale, translation, rotationZ, rotationX, living);
        } catch (Exception ex) {
            // A failed draw leaves the same placeholder rectangle as a missing entity, and the
            // finally block still restores the pose.
            guiGraphics.method_25294(x, y, x + width, y + height, 0x80333333);
        } finally {
            living.field_6283 = prevBodyYRot;
            living.field_6220 = prevOBodyYRot;
            living.method_36456(prevYRot);
            living.field_5982 = prevOYRot;
            living.method_36457(prevXRot);
            living.field_6004 = prevOXRot;
            living.field_6259 = prevYHeadRot;
            living.field_6241 = prevOYHeadRot;
            living.field_6012 = prevAge;
        }
    }

    /**
     * Works like renderEntity, but the model turns toward the cursor and its age follows the wall
     * clock so it animates.
     */
    public static void renderAnimatedEntity(class_332 guiGraphics, int x, int y, int width, int height, double mouseX, double mouseY, String entityId) {
        class_1309 living = getEntity(entityId);
        if (living == null) {
            guiGraphics.method_25294(x, y, x + width, y + height, 0x80333333);
            return;
        }

        float centerX = x + width / 2.0f;
        float centerY = y + height / 2.0f;
        float scale = Math.min(width, height) * 0.45f;

        if (scale < 5.0f) {
            scale = 5.0f;
        }

        float mouseXOffset = (float) (centerX - mouseX);
        float mouseYOffset = (float) (centerY - mouseY);
        // atan(offset / 40) keeps each angle within about ±1.57 radians; a cursor 40 px left of
        // centre gives atan(1) ≈ 0.785.
        float yAngle = (float) Math.atan(mouseXOffset / 40.0f);
        float xAngle = (float) Math.atan(mouseYOffset / 40.0f);

        Quaternionf rotationZ = new Quaternionf().rotateZ((float) Math.PI);
        // xAngle × 20 is treated as degrees and converted to radians, so the tilt stays within
        // about ±31 degrees.
        Quaternionf rotationX = new Quaternionf().rotateX(xAngle * 20.0f * (float) (Math.PI / 180.0));
        rotationZ.mul(rotationX);

        float prevBodyYRot = living.field_6283;
        float prevOBodyYRot = living.field_6220;
        float prevYRot = living.method_36454();
        float prevOYRot = living.field_5982;
        float prevXRot = living.method_36455();
        float prevOXRot = living.field_6004;
        float prevYHeadRot = living.field_6259;
        float prevOYHeadRot = living.field_6241;
        int prevAge = living.field_6012;

        // The same ×20 factor turns the angles into degrees: 0.785 × 20 ≈ 15.7 makes the yaw about
        // 195.7, and a cursor above centre gives a positive xAngle and so a negative pitch.
        float targetYRot = 180.0f + yAngle * 20.0f;
        float targetXRot = -xAngle * 20.0f;

        // Dividing milliseconds by 50 adds one to the age every 50 ms; the int cast keeps only the
        // low 32 bits, so the value may be negative yet still counts up.
        living.field_6012 = (int)(System.currentTimeMillis() / 50L);
        
        try {
            living.field_42108.method_48567(0.0f);
        } catch (Throwable ignored) {}

        living.field_6283 = targetYRot;
        living.field_6220 = targetYRot;
        living.method_36456(targetYRot);
        living.field_5982 = targetYRot;
        living.method_36457(targetXRot);
        living.field_6004 = targetXRot;
        living.field_6241 = targetYRot;
        living.field_6259 = targetYRot;

        // Shift the model origin from the feet to half its height so it stays centered vertically
        Vector3f translation = new Vector3f(0.0f, living.method_17682() / 2.0f + 0.0625f, 0.0f);

        try {
            class_490.method_48472(guiGraphics, centerX, centerY, scale, translation, rotationZ, rotationX, living);
        } catch (Exception ex) {
            guiGraphics.method_25294(x, y, x + width, y + height, 0x80333333);
        } finally {
            living.field_6283 = prevBodyYRot;
            living.field_6220 = prevOBodyYRot;
            living.method_36456(prevYRot);
            living.field_5982 = prevOYRot;
            living.method_36457(prevXRot);
            living.field_6004 = prevOXRot;
            living.field_6259 = prevYHeadRot;
            living.field_6241 = prevOYHeadRot;
            living.field_6012 = prevAge;
        }
    }

    /**
     * Drops every cached entity, so the next getEntity call for any cached id creates a new one
     * against the current field_1687.
     */
    public static void clearCache() {
        ENTITY_CACHE.clear();
    }
}
