// The stand-in host's loader (in place of Fabric Loader's start-up): reads fabric.mod.json from the
// class path and calls its entrypoints, "main" then "client", once a JVM. Part of the stand-in host in stubs/.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_310;

public final class Host {
    private static boolean booted;

    private Host() {}

    public static synchronized void boot() throws Exception {
        if (booted) return;
        booted = true;
        // The client belongs to the thread that boots the host.
        class_310.method_1551();
        for (ModInitializer main : entrypoints("main", ModInitializer.class)) main.onInitialize();
        for (ClientModInitializer client : entrypoints("client", ClientModInitializer.class)) client.onInitializeClient();
    }

    public static JsonObject modJson() throws Exception {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static <T> List<T> entrypoints(String key, Class<T> type) throws Exception {
        List<T> result = new ArrayList<>();
        JsonArray names = modJson().getAsJsonObject("entrypoints").getAsJsonArray(key);
        for (JsonElement name : names != null ? names : new JsonArray()) {
            result.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
        }
        return result;
    }
}
