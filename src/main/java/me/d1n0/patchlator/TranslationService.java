/*
 * Resolves a text to its translation as a future: a matching override is returned at once;
 * otherwise the request to the configured provider is cached, keyed by provider, source language,
 * target language and text. The cache is only read or changed while holding its own lock. The rest
 * are shared HTTP helpers for requests and responses.
 */
package me.d1n0.patchlator;

import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

final class TranslationService {
	static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
	static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(8);

	private static final int CACHE_LIMIT = 512;
	/**
	 * Access order makes this an LRU cache: each get moves an entry to the end, and a put that
	 * grows it past 512 drops the least recently used one.
	 */
	private static final Map<String, CompletableFuture<String>> CACHE = new LinkedHashMap<>(64, 0.75F, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, CompletableFuture<String>> eldest) {
			return size() > CACHE_LIMIT;
		}
	};

	private TranslationService() {
	}

	static CompletableFuture<String> translate(String text) {
		String override = TranslationOverrides.lookup(text);
		if (override != null) {
			return CompletableFuture.completedFuture(override);
		}

		PatchlatorConfig.TranslatorProvider provider = PatchlatorConfig.getTranslator();
		String cacheKey = provider.name() + '|' + PatchlatorConfig.getSourceLang() + '|'
				+ PatchlatorConfig.resolvedTargetLang() + '|' + text;
		synchronized (CACHE) {
			CompletableFuture<String> cached = CACHE.get(cacheKey);
			// A pending future is shared, so repeated texts send one request; a failed one is
			// replaced by a new request.
			if (cached != null && !cached.isCompletedExceptionally()) {
				return cached;
			}
			CompletableFuture<String> future = switch (provider) {
				case GOOGLE -> GoogleTranslator.request(text);
				case DEEPL -> DeepLTranslator.request(text);
			};
			CACHE.put(cacheKey, future);
			return future;
		}
	}

	static String requireOk(HttpResponse<String> response) {
		if (response.statusCode() != 200) {
			String body = response.body();
			// Only the first 200 characters of the body go into the message.
			throw new IllegalStateException("translate HTTP " + response.statusCode() + ": "
					+ body.substring(0, Math.min(200, body.length())));
		}
		return response.body();
	}

	static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
