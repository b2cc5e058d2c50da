/*
 * Translates one string through Google and returns a future of the translated text. When a Google
 * API key is configured, requestOfficial sends a form POST with the key; otherwise requestFree
 * sends a GET with the text in the query string. Both check the status through
 * TranslationService.requireOk before their own parser reads the reply, so an HTTP or parse error
 * fails the returned future.
 */
package me.d1n0.patchlator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

/**
 * Google translation. With an API key this uses the Cloud Translation v2 API;
 * without one it falls back to the unauthenticated {@code translate.googleapis.com}
 * endpoint. Only the response shapes differ (flat translation list vs. nested
 * segment arrays).
 */
final class GoogleTranslator {
    static CompletableFuture<String> request(String text) {
        // The choice is made on each call, so changing the key in the settings applies to the next
        // translation.
        return PatchlatorConfig.getGoogleApiKey().isEmpty()
                ? requestFree(text)
                : requestOfficial(text);
    }

    private static CompletableFuture<String> requestOfficial(String text) {
        // The key travels in the form body, so it does not appear in the URL.
        StringBuilder form = new StringBuilder()
                .append("q=").append(TranslationService.encode(text))
                .append("&target=").append(TranslationService.encode(PatchlatorConfig.resolvedTargetLang()))
                .append("&format=text")
                .append("&key=").append(TranslationService.encode(PatchlatorConfig.getGoogleApiKey()));
        // Omitting "source" makes Google auto-detect.
        if (!"auto".equals(PatchlatorConfig.getSourceLang())) {
            form.append("&source=").append(TranslationService.encode(PatchlatorConfig.getSourceLang()));
        }
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create("https://translation.googleapis.com/language/translate/v2"))
                .timeout(TranslationService.REQUEST_TIMEOUT)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString()))
                .build();
        return TranslationService.HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(TranslationService::requireOk)
                .thenApply(GoogleTranslator::parseOfficial);
    }

    /**
     * Reads data.translations[0].translatedText. Any missing level throws and fails the future.
     */
    private static String parseOfficial(String body) {
        return JsonParser.parseString(body).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("translations")
                .get(0).getAsJsonObject()
                .get("translatedText").getAsString();
    }

    private static CompletableFuture<String> requestFree(String text) {
        // The source language is passed as is, so "auto" is sent literally as sl=auto. Every value
        // is URL-encoded, since the text goes in the query string.
        String url = "https://translate.googleapis.com/translate_a/single"
                + "?client=gtx"
                + "&sl=" + TranslationService.encode(PatchlatorConfig.getSourceLang())
                + "&tl=" + TranslationService.encode(PatchlatorConfig.resolvedTargetLang())
                + "&dt=t"
                + "&q=" + TranslationService.encode(text);
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(TranslationService.REQUEST_TIMEOUT)
                .header("User-Agent", "Mozilla/5.0")
                .GET()
                .build();
        return TranslationService.HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(TranslationService::requireOk)
                .thenApply(GoogleTranslator::parseFree);
    }

    private static String parseFree(String body) {
        StringBuilder out = new StringBuilder();
        // The reply's first element is a list of segments, and the first entry of each segment is
        // one translated piece. Null pieces are skipped and the rest are joined. Example:
        // [[["Hallo ","Hello "],["Welt","World"]]] gives "Hallo Welt".
        JsonArray segments = JsonParser.parseString(body).getAsJsonArray().get(0).getAsJsonArray();
        for (JsonElement segment : segments) {
            JsonElement translated = segment.getAsJsonArray().get(0);
            if (!translated.isJsonNull()) {
                out.append(translated.getAsString());
            }
        }
        return out.toString();
    }

    private GoogleTranslator() {
    }
}
