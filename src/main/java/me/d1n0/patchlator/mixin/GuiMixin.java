/*
 * Hooks the start of Gui.setOverlayMessage so ActionbarTranslator gets the Gui, the message and
 * the tinted flag before the game stores anything.
 */
package me.d1n0.patchlator.mixin;

import me.d1n0.patchlator.ActionbarTranslator;

import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Every action-bar message passes through ActionbarTranslator first; true means it was shown already. */
@Mixin(Gui.class)
public abstract class GuiMixin {
	@Inject(method = "setOverlayMessage", at = @At("HEAD"), cancellable = true)
	private void patchlator$onSetOverlayMessage(Component message, boolean tinted, CallbackInfo ci) {
		if (ActionbarTranslator.onSetOverlayMessage((Gui) (Object) this, message, tinted)) {
			// Cancelling at HEAD skips the whole original method, so the untranslated message
			// never replaces what the translator showed.
			ci.cancel();
		}
	}
}
