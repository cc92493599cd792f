package com.zalmetor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Test helper: a test's own calls to the stand-in server (its /__test/ calls, which the app never makes),
 * publishing on the broker as the servers do, and a registered user made through the app's own
 * RegisterationActivity.
 */
public final class StandIn {
	private static final AtomicInteger users = new AtomicInteger();

	private StandIn() {
	}

	/** Calls the stand-in server; answers its JSON. */
	public static JSONObject call(String method, String url, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		in.transferTo(text);
		return new JSONObject(text.toString("UTF-8"));
	}

	/** A test-only call of the stand-in server, e.g. test("credit_lk_money", {"email", "lk_money"}). */
	public static JSONObject test(String what, JSONObject body) throws Exception {
		return call("POST", "http://app.example/__test/" + what, body);
	}

	/** Publishes on the broker, as the servers do. */
	public static void publish(String topic, String payload) throws Exception {
		MqttClient client = new MqttClient("tcp://broker.example:1883", "test-" + System.nanoTime(), new MemoryPersistence());
		client.connect();
		client.publish(topic, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)));
		client.disconnect();
		client.close();
	}

	/** The stand-in server's request log (one line per request), beside the hosts file stubs/run.sh made. */
	public static String serverLog() throws Exception {
		File dir = new File(System.getProperty("jdk.net.hosts.file")).getParentFile();
		return new String(Files.readAllBytes(new File(dir, "server.log").toPath()), "UTF-8");
	}

	/** The requests logged after the log's first `from` characters that sent an auth_token over plain http. */
	public static List<String> tokensInClear(int from) throws Exception {
		return Arrays.stream(serverLog().substring(from).split("\n"))
				.filter(line -> line.startsWith("stub http ") && line.contains("auth_token=")).collect(Collectors.toList());
	}

	/** A new email, unique in this run. */
	public static String newEmail() {
		return "player" + System.currentTimeMillis() % 1000000 + "x" + users.incrementAndGet() + "@mail.example";
	}

	/** Registers a new user through RegisterationActivity, which logs the user in; answers the email. */
	public static String register(String password) {
		String email = newEmail();
		Activity screen = Screens.start(RegisterationActivity.class, new Intent());
		((EditText) screen.findViewById(R.id.edtregister_email)).setText(email);
		((EditText) screen.findViewById(R.id.edtregister_username)).setText(email.substring(0, email.indexOf('@')));
		((EditText) screen.findViewById(R.id.edtregister_password)).setText(password);
		((EditText) screen.findViewById(R.id.edtregister_confirm_password)).setText(password);
		screen.findViewById(R.id.btn_register_done).performClick();
		long end = System.currentTimeMillis() + 15000;
		while (!screen.isFinishing() && System.currentTimeMillis() < end) {
			Screens.idle(50);
		}
		if (!screen.isFinishing()) {
			throw new AssertionError("registration did not finish: " + Screens.texts(screen));
		}
		return email;
	}
}
