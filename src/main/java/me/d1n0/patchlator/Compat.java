/*
 * Keeps the Fabric key registration and client-side system chat calls in one place.
 */
package me.d1n0.patchlator;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Thin wrappers around Minecraft and Fabric APIs. */
final class Compat {
    static KeyMapping registerKeyMapping(KeyMapping mapping) {
        return KeyMappingHelper.registerKeyMapping(mapping);
    }

    static void sendSystemChat(Minecraft minecraft, Component message) {
        // Assumes minecraft.gui is already set.
        minecraft.gui.getChat().addClientSystemMessage(message);
    }

    private Compat() {
    }
}
