// Stand-in for the translation web services the mod calls: Google's free endpoint
// (translate.googleapis.com/translate_a/single), Google Cloud Translation v2
// (translation.googleapis.com/language/translate/v2) and DeepL v2 (api-free.deepl.com and
// api.deepl.com, /v2/translate). HTTPS on this machine; it tells the services apart by Host header
// and path, checks each request as the service would and answers in the service's own shape.
// It has no translation engine: the answer is the sent text marked with the target language.
package stubs.translate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One handler strips the port from the Host header, takes parameters from the query on GET or from
 * the body otherwise, and picks a service by host and path. Each service checks its inputs and
 * builds an Answer, which the handler writes back as JSON.
 */
public final class TranslationServer {
    private record Answer(int status, Object json) {
    }

    /** Starts the server on the loopback address with the key store's certificate. */
    public static HttpsServer start(int port, Path keyStore, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", TranslationServer::handle);
        server.start();
        return server;
    }

    /** Arguments: [port [key store [password]]], by default 443, stubs/tls/server.p12, changeit. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Path keyStore = Path.of(args.length > 1 ? args[1] : "stubs/tls/server.p12");
        start(port, keyStore, args.length > 2 ? args[2] : "changeit");
        System.out.println("translation stand-in listening on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String method = exchange.getRequestMethod();
        String query = method.equals("GET") ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = form(query);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Answer answer = switch (host + exchange.getRequestURI().getPath()) {
            case "translate.googleapis.com/translate_a/single" -> method.equals("GET") ? googleFree(params) : error(405, "GET only");
            case "translation.googleapis.com/language/translate/v2" -> method.equals("POST") ? googleV2(params) : error(405, "POST only");
            case "api-free.deepl.com/v2/translate", "api.deepl.com/v2/translate" ->
                    method.equals("POST") ? deepl(host.startsWith("api-free."), auth, params) : error(405, "POST only");
            default -> error(404, "no such service: " + host + exchange.getRequestURI().getPath());
        };
        byte[] body = answer.json().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Nested arrays, one segment a sentence, the first segment carrying the mark. */
    private static Answer googleFree(Map<String, String> p) {
        if (!p.keySet().containsAll(List.of("client", "sl", "tl", "q"))) {
            return error(400, "client, sl, tl and q are required");
        }
        JsonArray segments = new JsonArray();
        String marked = mark(p.get("tl"), p.get("q"));
        // Unlike the real endpoint, both slots of a segment hold the marked text, where the second
        // would hold the original sentence.
        for (String sentence : marked.split("(?<=[.!?] )")) {
            JsonArray segment = new JsonArray();
            segment.add(sentence);
            segment.add(sentence);
            segments.add(segment);
        }
        JsonArray out = new JsonArray();
        out.add(segments);
        out.add((String) null);
        // Source auto-detection always answers en, unlike the real service, which detects it from
        // the text.
        out.add(p.get("sl").equals("auto") ? "en" : p.get("sl"));
        return new Answer(200, out);
    }

    private static Answer googleV2(Map<String, String> p) {
        if (p.getOrDefault("key", "").isEmpty()) {
            return error(403, "The request is missing a valid API key.");
        }
        if (!p.containsKey("q") || !p.containsKey("target")) {
            return error(400, "q and target are required");
        }
        JsonObject translation = new JsonObject();
        translation.addProperty("translatedText", mark(p.get("target"), p.get("q")));
        JsonArray translations = new JsonArray();
        translations.add(translation);
        JsonObject data = new JsonObject();
        data.add("translations", translations);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return new Answer(200, out);
    }

    private static Answer deepl(boolean freeHost, String auth, Map<String, String> p) {
        String prefix = "DeepL-Auth-Key ";
        // Any non-empty key passes, and only its :fx ending is checked against the host, unlike
        // DeepL, which validates the key itself.
        if (auth == null || !auth.startsWith(prefix) || auth.length() == prefix.length()) {
            return error(403, "Authorization failure, check auth_key");
        }
        if (auth.endsWith(":fx") != freeHost) {
            return error(403, "Wrong endpoint. Free keys end in :fx and use api-free.deepl.com");
        }
        if (!p.containsKey("text") || !p.containsKey("target_lang")) {
            return error(400, "text and target_lang are required");
        }
        JsonObject translation = new JsonObject();
        // The detected language only echoes source_lang, or EN without it, where DeepL detects it
        // from the text.
        translation.addProperty("detected_source_language", p.getOrDefault("source_lang", "EN"));
        translation.addProperty("text", mark(p.get("target_lang"), p.get("text")));
        JsonArray translations = new JsonArray();
        translations.add(translation);
        JsonObject out = new JsonObject();
        out.add("translations", translations);
        return new Answer(200, out);
    }

    private static String mark(String target, String text) {
        return "[" + target + "] " + text;
    }

    private static Answer error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return new Answer(status, out);
    }

    /**
     * A repeated name keeps only its last value, so several q or text parameters yield one
     * translation, while the real services translate each.
     */
    private static Map<String, String> form(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private TranslationServer() {
    }
}
