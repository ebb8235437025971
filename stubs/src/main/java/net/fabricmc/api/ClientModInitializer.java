// Stand-in for Fabric Loader's "client" entrypoint interface. Part of the stand-in host in stubs/.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
