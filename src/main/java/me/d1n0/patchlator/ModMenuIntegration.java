/*
 * Lets Mod Menu open the settings screen by handing it the PatchlatorSettingsScreen constructor,
 * which receives the parent screen.
 */
package me.d1n0.patchlator;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Wires the {@link PatchlatorSettingsScreen} into Mod Menu. */
public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return PatchlatorSettingsScreen::new;
    }
}
