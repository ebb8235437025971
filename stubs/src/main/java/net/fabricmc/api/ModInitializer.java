// Stand-in for Fabric Loader's "main" entrypoint interface. Part of the stand-in host in stubs/.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
