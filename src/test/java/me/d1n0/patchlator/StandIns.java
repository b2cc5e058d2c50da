package me.d1n0.patchlator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.translate.TranslationServer;

/** Starts the translation stand-in once per test JVM, and runs the stand-in host with the mod. */
final class StandIns {
	private static boolean serverStarted;

	static synchronized void startServer() throws Exception {
		if (!serverStarted) {
			TranslationServer.start(443, Path.of("stubs/tls/server.p12"), "changeit");
			serverStarted = true;
		}
	}

	/**
	 * Runs the host as user Steve in the game folder with the JVM options and feeds it the commands; "await TEXT" lets
	 * the game run until it has printed TEXT (20 s at most). Returns all it printed.
	 */
	static String host(Path gameDir, List<String> jvmOptions, String... commands) throws Exception {
		startServer();
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
			"-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
			"-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
			"-cp", System.getProperty("java.class.path")));
		command.addAll(jvmOptions);
		command.addAll(List.of("stubs.host.Launcher", "--username", "Steve", "--gameDir", gameDir.toString()));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		StringBuffer out = new StringBuffer();
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
			.lines().forEach(line -> out.append(line).append('\n')));
		reader.start();
		try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
			for (String line : commands) {
				long deadline = System.currentTimeMillis() + 20_000;
				if (!line.startsWith("await ")) {
					in.write(line + "\n");
				}
				while (line.startsWith("await ") && !out.toString().contains(line.substring(6)) && System.currentTimeMillis() < deadline) {
					in.write("wait 100\n");
					in.flush();
					Thread.sleep(150);
				}
			}
		}
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), out.toString());
		reader.join();
		return out.toString();
	}

	/** An action-bar command carrying a dialogue: nameplate Guard, the body, then the choices. */
	static String dialogue(String body, String... choices) {
		StringBuilder json = new StringBuilder("actionbar {\"text\":\"\",\"extra\":[")
			.append("{\"text\":\"Guard\",\"font\":\"minecraft:hud/dialogue/text/nameplate\"},")
			.append("{\"text\":\"").append(body).append("\",\"font\":\"minecraft:hud/dialogue/text/normal/body_0\"}");
		for (int i = 0; i < choices.length; i++) {
			json.append(",{\"text\":\"").append(choices[i])
				.append("\",\"font\":\"minecraft:hud/dialogue/text/normal/choice_").append(i).append("\"}");
		}
		return json.append("]}").toString();
	}

	private StandIns() {
	}
}
