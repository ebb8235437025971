// Stand-in for Fabric Loader's EnvType. Part of the stand-in host in stubs/.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
