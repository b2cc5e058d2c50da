/*
 * Shows translations in place of dialogue on the action bar: onSetOverlayMessage pulls the body
 * and choices out of each message the game sets, puts a placeholder in place of the player's name
 * and records them under a key. tick starts one asynchronous translation once that key has stayed
 * unchanged for STABLE_REPLACE_MILLIS. The result comes back on the client thread through
 * storeAndApply, which drops it if the version has moved on. Later messages with the same key are
 * redrawn with the stored translation, and setShowOriginal swaps between the two while its key is
 * held.
 */
package me.d1n0.patchlator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;

/**
 * Translates Wynncraft dialogue shown on the action bar.
 *
 * State machine: remember the current body and choices, wait for them to stay the same for
 * {@link PatchlatorConfig#STABLE_REPLACE_MILLIS}, then translate both body and choices
 * and swap the live HUD's body / choice segments.
 */
public final class ActionbarTranslator {

    /**
     * The player's own name is replaced by this before the key is built and the text is sent out,
     * and restoreName puts the name back in the results.
     */
    public static final String PLAYER_NAME_PLACEHOLDER = "<playername>";
    private static final Object STATE_LOCK = new Object();

    // All state below is guarded by STATE_LOCK.
    private static String pendingKey = null;
    private static String pendingBody = null;
    private static String[] pendingChoices = null;
    private static Component pendingOriginalText = null;
    private static long pendingLastChangedAtMillis = 0L;
    /**
     * Bumped on each new key; tick copies it and storeAndApply compares it, so a result for
     * dialogue that has since changed is thrown away.
     */
    private static long pendingVersion = 0L;
    /**
     * Set by tick and cleared only by a new key, so each key is translated at most once and a
     * failed attempt is not retried.
     */
    private static boolean pendingTranslationStarted = false;
    private static String pendingTranslatedBody = null;
    private static String[] pendingTranslatedChoices = null;

    /**
     * True only while apply calls setOverlayMessage, so the hook ignores our own redraw and
     * lastOverlayMessage keeps pointing at the game's message rather than at the replacement.
     */
    private static boolean applyingReplacement = false;
    private static boolean showOriginalHeld = false;
    /**
     * The last message the game itself set on the action bar. The key and late results redraw the
     * dialogue only while it is still this message. It is read without STATE_LOCK.
     */
    private static Component lastOverlayMessage = null;

    private ActionbarTranslator() {
    }

    /**
     * Returns true only when it has already drawn the translated dialogue itself; on false the
     * message is left to the game unchanged.
     */
    public static boolean onSetOverlayMessage(Gui hud, Component message, boolean tinted) {
        if (applyingReplacement) {
            return false;
        }
        // Recorded before the enabled and null checks, so the identity checks in setShowOriginal
        // and storeAndApply always compare against what the game last set, even a non-dialogue
        // message or null.
        lastOverlayMessage = message;

        if (!PatchlatorConfig.isTranslationEnabled()) {
            return false;
        }

        if (message == null) {
            return false;
        }

        // Extract the dialogue before taking the lock.
        String playerName = playerName();
        String body = normalizeName(WynnDialogue.extractBody(message), playerName);
        // A message with no body counts as non-dialogue and leaves the pending state untouched.
        if (body.isEmpty()) {
            return false;
        }
        String[] choices = WynnDialogue.extractChoices(message);
        for (int i = 0; i < choices.length; i++) {
            choices[i] = normalizeName(choices[i], playerName);
        }
        String key = stateKey(body, choices);
        long now = System.currentTimeMillis();

        String translatedBody;
        String[] translatedChoices;
        synchronized (STATE_LOCK) {
            // Any change to the body or to a choice restarts the stability timer and clears the
            // old result, and the original stays on screen meanwhile.
            if (!key.equals(pendingKey)) {
                pendingKey = key;
                pendingBody = body;
                pendingChoices = choices;
                pendingOriginalText = message;
                pendingLastChangedAtMillis = now;
                pendingVersion++;
                pendingTranslationStarted = false;
                pendingTranslatedBody = null;
                pendingTranslatedChoices = null;
                return false;
            }
            // The same dialogue arrived again, so later redraws are built on this newest
            // component, which is also the one lastOverlayMessage now holds.
            pendingOriginalText = message;

            // A started translation with a null body has not finished or failed, so the original
            // is shown; so it is while the original is held.
            if (!pendingTranslationStarted || pendingTranslatedBody == null || showOriginalHeld) {
                return false;
            }
            translatedBody = pendingTranslatedBody;
            translatedChoices = pendingTranslatedChoices;
        }
        apply(hud, DialogueReplacer.replaceDialogue(message, translatedBody, translatedChoices), tinted);
        return true;
    }

    /**
     * Example: if the dialogue last changed at t=1000, ticks before 1000 + STABLE_REPLACE_MILLIS
     * return early, and the first tick at or after it starts the translation.
     */
    static void tick(Minecraft client) {
        if (client == null || client.gui == null) {
            return;
        }

        long now = System.currentTimeMillis();

        // Snapshot under lock, do logging and translation outside.
        // No pending dialogue, translation already started or not yet stable means nothing to do.
        String body;
        String[] choices;
        Component originalText;
        long version;
        synchronized (STATE_LOCK) {
            if (pendingKey == null || pendingOriginalText == null) return;
            if (pendingTranslationStarted) return;
            if (now - pendingLastChangedAtMillis < PatchlatorConfig.STABLE_REPLACE_MILLIS) return;
            body = pendingBody;
            choices = pendingChoices;
            originalText = pendingOriginalText;
            version = pendingVersion;
            // Marked while still under the lock, so no later tick can start a second request for
            // the same version.
            pendingTranslationStarted = true;
        }

        String npcName = WynnDialogue.extractNameplate(originalText);
        TranslationLog.log(npcName, body, choices);

        // A non-empty fixed replacement skips the network and is stored at once on this thread.
        // Its choices array is all null, so the choice text stays as it was.
        if (!PatchlatorConfig.FIXED_REPLACEMENT.isEmpty()) {
            storeAndApply(client, version, PatchlatorConfig.FIXED_REPLACEMENT, new String[PatchlatorConfig.MAX_CHOICES]);
            return;
        }

        String playerName = playerName();
        translateAll(body, choices).whenComplete((result, error) -> {
            // On failure, on null or on a blank body nothing is stored, so the hook keeps showing
            // the original until the dialogue changes.
            if (error != null || result == null || result.body().isBlank()) {
                PatchlatorClient.LOGGER.warn("[Patchlator] translation failed, keeping original: \"{}\"", body, error);
                return;
            }
            TranslationLog.logTranslation(npcName, body, result.body());
            for (int i = 0; i < choices.length; i++) {
                // A null entry is a choice that was empty and so was never sent.
                if (result.choices()[i] != null) {
                    TranslationLog.logTranslation(npcName, choices[i], result.choices()[i]);
                }
            }

            String displayBody = restoreName(result.body(), playerName);
            String[] displayChoices = new String[result.choices().length];
            for (int i = 0; i < displayChoices.length; i++) {
                displayChoices[i] = restoreName(result.choices()[i], playerName);
            }
            // whenComplete can run on an HTTP worker thread, so storing and redrawing are handed
            // to the client thread.
            client.execute(() -> storeAndApply(client, version, displayBody, displayChoices));
        });
    }

    /** Keybind hold: swap between original dialogue (true) and translated (false). */
    static void setShowOriginal(Minecraft client, boolean held) {
        // Ignoring repeated values means a held key redraws only when its state changes.
        if (held == showOriginalHeld) {
            return;
        }
        showOriginalHeld = held;
        if (client == null || client.gui == null) {
            return;
        }

        Component originalText;
        String translatedBody;
        String[] translatedChoices;
        synchronized (STATE_LOCK) {
            originalText = pendingOriginalText;
            translatedBody = pendingTranslatedBody;
            translatedChoices = pendingTranslatedChoices;
        }
        // Redraw only while the HUD still shows the exact component this dialogue came from
        // (reference identity), so another message is never overwritten.
        if (originalText == null || originalText != lastOverlayMessage) {
            return;
        }

        if (held) {
            apply(client.gui, originalText, false);
        } else if (translatedBody != null && PatchlatorConfig.isTranslationEnabled()) {
            apply(client.gui, DialogueReplacer.replaceDialogue(originalText, translatedBody, translatedChoices), false);
        }
    }

    private record DialogueTranslation(String body, String[] choices) {
    }

    /**
     * The body is always sent, and empty choices are skipped and come back as null. If any request
     * fails, the combined future fails, and the join calls do not block because allOf has already
     * completed.
     */
    private static CompletableFuture<DialogueTranslation> translateAll(String body, String[] choices) {
        CompletableFuture<String> bodyFuture = TranslationService.translate(body);
        CompletableFuture<String>[] choiceFutures = new CompletableFuture[choices.length];
        List<CompletableFuture<?>> all = new ArrayList<>();
        all.add(bodyFuture);
        for (int i = 0; i < choices.length; i++) {
            if (!choices[i].isEmpty()) {
                choiceFutures[i] = TranslationService.translate(choices[i]);
                all.add(choiceFutures[i]);
            }
        }
        return CompletableFuture.allOf(all.toArray(CompletableFuture[]::new)).thenApply(v -> {
            String[] translatedChoices = new String[choices.length];
            for (int i = 0; i < choices.length; i++) {
                translatedChoices[i] = choiceFutures[i] == null ? null : choiceFutures[i].join();
            }
            return new DialogueTranslation(bodyFuture.join(), translatedChoices);
        });
    }

    /**
     * Runs on the client thread. The result is stored even when it is not drawn, so the hook or a
     * key release can show it later.
     */
    private static void storeAndApply(Minecraft client, long version,
                                      String translatedBody, String[] translatedChoices) {
        Component originalText;
        synchronized (STATE_LOCK) {
            // Drop the result if a newer dialogue has since arrived.
            if (version != pendingVersion) return;
            pendingTranslatedBody = translatedBody;
            pendingTranslatedChoices = translatedChoices;
            originalText = pendingOriginalText;
        }

        // While the original is held, or once the game has moved to another message, the result is
        // stored but not drawn.
        if (showOriginalHeld || client.gui == null || originalText != lastOverlayMessage) {
            return;
        }
        apply(client.gui, DialogueReplacer.replaceDialogue(originalText, translatedBody, translatedChoices), false);
    }

    /**
     * The finally block clears the flag even if setOverlayMessage throws. A flag left set would
     * make the hook ignore every later message.
     */
    private static void apply(Gui hud, Component text, boolean tinted) {
        applyingReplacement = true;
        try {
            hud.setOverlayMessage(text, tinted);
        } finally {
            applyingReplacement = false;
        }
    }

    /**
     * Returns "" when there is no client instance, and normalizeName and restoreName then leave
     * the text as is.
     */
    private static String playerName() {
        Minecraft client = Minecraft.getInstance();
        return client == null ? "" : client.getUser().getName();
    }

    private static String normalizeName(String text, String playerName) {
        if (playerName.isEmpty() || text.isEmpty()) {
            return text;
        }
        // A plain substring replace: every occurrence is swapped, even one inside a longer word.
        return text.replace(playerName, PLAYER_NAME_PLACEHOLDER);
    }

    private static String restoreName(String text, String playerName) {
        if (text == null || playerName.isEmpty()) {
            return text;
        }
        return text.replace(PLAYER_NAME_PLACEHOLDER, playerName);
    }

    private static String stateKey(String body, String[] choices) {
        StringBuilder key = new StringBuilder(body);
        for (String choice : choices) {
            key.append('\u001f').append(choice);
        }
        return key.toString();
    }
}
