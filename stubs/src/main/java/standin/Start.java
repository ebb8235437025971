// The start of the stand-in host (the host's part only): loads the mod, starts an integrated server
// for saves/World under the run folder, connects the player, ticks, presses G, draws one frame of
// the open screen to a PNG and prints its path, then disconnects and stops the server. Part of the stand-in host in stubs/.
package standin;

import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.class_1132;
import net.minecraft.class_310;

public final class Start {
    private static final int GLFW_KEY_G = 71;

    public static void main(String[] args) throws Exception {
        Host.boot();
        class_1132 server = new class_1132(Path.of("saves", "World"), "World");
        server.start();
        class_310 client = class_310.method_1551();
        client.connectIntegrated(server);
        for (int i = 0; i < 4; i++) {
            server.tick();
            client.tick();
        }
        client.pressKey(GLFW_KEY_G);
        client.tick();
        Path png = Path.of("frame.png").toAbsolutePath();
        ImageIO.write(client.renderFrame(427, 240), "png", png.toFile());
        System.out.println("Frame of " + client.field_1755.getClass().getSimpleName() + ": " + png);
        client.disconnect();
        server.stop();
    }
}
