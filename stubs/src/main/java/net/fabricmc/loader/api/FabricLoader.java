// Stand-in for Fabric Loader's FabricLoader: the config folder is the working directory's config/.
// Part of the stand-in host in stubs/.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return () -> Path.of("config").toAbsolutePath();
    }

    Path getConfigDir();
}
