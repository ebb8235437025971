/*
 * Hooks into Mod Menu so its config button opens QuestlineConfigScreen, passing along the screen
 * Mod Menu was showing as the parent to return to.
 */
package net.quanotor.questlinemod.client.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class QuestlineModMenuApi implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new QuestlineConfigScreen(parent);
    }
}
