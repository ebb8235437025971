/*
 * Client-side record of whether the player is on a remote server and is an operator. canEdit
 * combines the two: on a server only operators may edit, while offline the modpack lock decides.
 */
package net.quanotor.questlinemod.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ClientOpState {

    private static boolean connectedToServer = false;
    private static boolean isOp = false;

    public static void setConnectedToServer(boolean connected) {
        connectedToServer = connected;
        // Leaving a server also drops operator status.
        if (!connected) isOp = false;
    }

    public static void setOp(boolean op) {
        isOp = op;
    }

    public static boolean isConnectedToServer() {
        return connectedToServer;
    }

    public static boolean isOp() {
        return isOp;
    }

    /** Returns whether editing controls should be shown. */
    public static boolean canEdit(boolean modpackLocked) {
        if (connectedToServer) return isOp;
        return !modpackLocked;
    }
}
