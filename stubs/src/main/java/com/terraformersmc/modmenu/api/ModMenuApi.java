// Stand-in for ModMenu's API entrypoint interface. Part of the stand-in host in stubs/.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
