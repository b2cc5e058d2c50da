/*
 * Translates one string through the DeepL v2 API. It sends a form-encoded POST authorised by the
 * configured key, maps language codes to DeepL's form, and takes the first translation's text from
 * the JSON reply.
 */
package me.d1n0.patchlator;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** DeepL API v2. Keys ending in {@code :fx} use the free host. */
final class DeepLTranslator {
    static CompletableFuture<String> request(String text) {
        String key = PatchlatorConfig.getDeeplApiKey();
        // With no key, the returned future has already failed and no request is sent, so callers
        // see it as an ordinary translation error.
        if (key.isEmpty()) {
            return CompletableFuture.failedFuture(new IllegalStateException(
                    "DeepL API key is not set (settings screen / patchlator.json)"));
        }
        // Example: a key "abc:fx" goes to api-free.deepl.com, and any other key goes to
        // api.deepl.com.
        String host = key.endsWith(":fx") ? "https://api-free.deepl.com" : "https://api.deepl.com";
        StringBuilder form = new StringBuilder()
                .append("text=").append(TranslationService.encode(text))
                .append("&target_lang=").append(TranslationService.encode(deeplLang(PatchlatorConfig.resolvedTargetLang())));
        // For auto-detection source_lang is simply omitted.
        if (!"auto".equals(PatchlatorConfig.getSourceLang())) {
            form.append("&source_lang=").append(TranslationService.encode(deeplLang(PatchlatorConfig.getSourceLang())));
        }
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(host + "/v2/translate"))
                .timeout(TranslationService.REQUEST_TIMEOUT)
                .header("Authorization", "DeepL-Auth-Key " + key)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString()))
                .build();
        return TranslationService.HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(TranslationService::requireOk)
                .thenApply(DeepLTranslator::parse);
    }

    /**
     * Takes translations[0].text. A missing field throws inside thenApply, which fails the future.
     */
    private static String parse(String body) {
        return JsonParser.parseString(body).getAsJsonObject()
                .getAsJsonArray("translations").get(0).getAsJsonObject()
                .get("text").getAsString();
    }

    private static String deeplLang(String lang) {
        // Example: "zh-TW" becomes "zh-tw" and then "ZH-HANT"; "en-us" becomes "EN-US". "auto"
        // never arrives here as a source, since it is left out of the request.
        return switch (lang.toLowerCase(Locale.ROOT)) {
            // Chinese is mapped to DeepL's script codes.
            case "zh", "zh-cn" -> "ZH-HANS";
            case "zh-tw" -> "ZH-HANT";
            default -> lang.toUpperCase(Locale.ROOT);
        };
    }

    private DeepLTranslator() {
    }
}
