/*
 * Stand-in for the app's web servers (every *.example host the code names): one small HTTP + HTTPS server whose
 * answers are computed from in-memory state seeded from stubs/data.json. Not part of the app; used by tests and the
 * start command only.
 *
 * Usage: StandInServer bindAddress httpPort httpsPort keystorePath storePassword dataJsonPath mqttBrokerUri
 *
 * Route API (routing is by PATH only; the host is ignored):
 *   server.route("GET", "/api/v2/dashboard\\.json", req -> { ... return someJSONObject; });
 *   - method: "GET", "POST", ... or "*" for any; path: a regex matched against the WHOLE path (no query string).
 *     Routes are tried in registration order; regex groups: req.group(1).
 *   - The handler runs holding State.LOCK (one lock for all handlers). It returns
 *       a JSONObject (answered 200 as JSON), or an Answer: Answer.json(status, obj) / Answer.bytes(status, type, data),
 *     or throws new HttpError(status, message) (answered as {"success":false,"message":...} with that status),
 *     or returns null to pass the request on to the next route that matches (e.g. one path, answers per query).
 *   - Request: req.method, req.path, req.query("k") (null if absent), req.body() (JSON object of a JSON body or of a
 *     form body; empty object if none), req.param("k") (query, else body, as String, null if absent),
 *     req.token() (auth_token from query or body), req.user() (the user JSONObject of that token, or null),
 *     req.rawBody, req.header("Name"), req.baseUrl() ("https://host" the caller used, for URLs we serve ourselves).
 *   - Helpers: StandInServer.page(allItems, req, perPage, "key") -> {total,total_pages,page_num,key:[page items]}
 *     (page from query "page", default 1); StandInServer.fail("message") -> {"success":"false","message":...}.
 *   - Unknown path -> 404 {"success":false,"message":"no route ..."}.
 *   - State (State.java): State.arr("key") / State.obj("key") / State.findById / State.find / State.nextId on data.json's
 *     top-level keys, State.userJson(user) (the user object the app stores), State.publicUser, State.rank,
 *     State.now() (the app's date format), State.publish(topic, json) (MQTT, QoS 0).
 *   - CoreApi shares: CoreApi.authUser(req) (user or HTTP 401), featurePacks, addSubscription,
 *     proEntry (a user's pro-event entry and coins for a match), lkMoneyChange.
 */
package com.zalmetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** An answer with its own status and body. */
	public static final class Answer {
		final int status;
		final String contentType;
		final byte[] body;

		Answer(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Answer json(int status, JSONObject o) {
			return new Answer(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}

		public static Answer bytes(int status, String contentType, byte[] data) {
			return new Answer(status, contentType, data);
		}
	}

	/** Thrown by a handler: answered {"success":false,"message":message} with the given HTTP status. */
	public static final class HttpError extends RuntimeException {
		final int status;

		public HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static final class Route {
		final String method;
		final Pattern path;
		final Handler handler;

		Route(String method, Pattern path, Handler handler) {
			this.method = method;
			this.path = path;
			this.handler = handler;
		}
	}

	public static final class Request {
		public final String method;
		public final String path;
		public final byte[] rawBody;
		final HttpExchange ex;
		final Map<String, String> query;
		final boolean https;
		Matcher matcher;
		private JSONObject body;

		Request(HttpExchange ex, boolean https) throws IOException {
			this.ex = ex;
			this.https = https;
			this.method = ex.getRequestMethod().toUpperCase();
			this.path = ex.getRequestURI().getRawPath() == null ? "/" : decode(ex.getRequestURI().getRawPath());
			this.query = parseForm(ex.getRequestURI().getRawQuery());
			try (InputStream in = ex.getRequestBody()) {
				this.rawBody = in.readAllBytes();
			}
		}

		public String group(int i) {
			return matcher.group(i);
		}

		public String query(String k) {
			return query.get(k);
		}

		public String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		/** JSON body (or form body as an object); empty object when there is none or it does not parse. */
		public JSONObject body() {
			if (body == null) {
				String text = new String(rawBody, StandardCharsets.UTF_8).trim();
				String type = String.valueOf(header("Content-Type"));
				body = new JSONObject();
				if (text.startsWith("{")) {
					try {
						body = new JSONObject(text);
					} catch (JSONException e) {
						body = new JSONObject();
					}
				} else if (type.contains("x-www-form-urlencoded") && !text.isEmpty()) {
					for (Map.Entry<String, String> e : parseForm(text).entrySet()) {
						try {
							body.put(e.getKey(), e.getValue());
						} catch (JSONException ignored) {
						}
					}
				}
			}
			return body;
		}

		/** Query parameter, else body field, as text; null when absent. */
		public String param(String k) {
			String v = query.get(k);
			if (v != null) return v;
			Object o = body().opt(k);
			return o == null || o == JSONObject.NULL ? null : String.valueOf(o);
		}

		public int intParam(String k, int dflt) {
			try {
				String v = param(k);
				return v == null ? dflt : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		public String token() {
			return param("auth_token");
		}

		/** The user whose auth_token came with the request, or null. */
		public JSONObject user() {
			return State.userByToken(token());
		}

		/** "https://host" or "http://host" as the caller addressed us. */
		public String baseUrl() {
			String host = header("Host");
			if (host == null) host = "localhost";
			return (https ? "https://" : "http://") + host.replaceFirst(https ? ":443$" : ":80$", "");
		}
	}

	private final List<Route> routes = new ArrayList<>();

	public void route(String method, String pathRegex, Handler handler) {
		routes.add(new Route(method.toUpperCase(), Pattern.compile(pathRegex), handler));
	}

	// ---- helpers for the Api classes ----

	/** {"success":"false","message":msg} - the refusal shape most callers read. */
	public static JSONObject fail(String message) {
		JSONObject o = new JSONObject();
		try {
			o.put("success", "false");
			o.put("message", message);
		} catch (JSONException ignored) {
		}
		return o;
	}

	/** One page of items: {total, total_pages, page_num, key:[...]}; page from query/body "page" (default 1). */
	public static JSONObject page(JSONArray all, Request req, int perPage, String key) throws JSONException {
		int total = all.length();
		int pages = Math.max(1, (total + perPage - 1) / perPage);
		int page = Math.max(1, req.intParam("page", 1));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) items.put(all.get(i));
		JSONObject o = new JSONObject();
		o.put("total", total);
		o.put("total_pages", pages);
		o.put("page_num", page);
		o.put(key, items);
		return o;
	}

	/** {name: inner} - the wrapping most list items use ({"article":{...}}). */
	public static JSONObject wrap(String name, Object inner) throws JSONException {
		return new JSONObject().put(name, inner);
	}

	// ---- plumbing ----

	static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	static Map<String, String> parseForm(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private void serve(HttpExchange ex, boolean https) throws IOException {
		Answer answer;
		String line = ex.getRequestMethod() + " " + ex.getRequestURI();
		try {
			Request req = new Request(ex, https);
			answer = null;
			for (Route r : routes) {
				if (!r.method.equals("*") && !r.method.equals(req.method)) continue;
				Matcher m = r.path.matcher(req.path);
				if (!m.matches()) continue;
				req.matcher = m;
				Object out;
				synchronized (State.LOCK) {
					out = r.handler.handle(req);
				}
				if (out == null) continue; // the handler passed the request on to the next matching route
				answer = out instanceof Answer ? (Answer) out : Answer.json(200, (JSONObject) out);
				break;
			}
			if (answer == null) {
				JSONObject o = new JSONObject().put("success", false).put("message", "no route for " + req.method + " " + req.path);
				answer = Answer.json(404, o);
			}
		} catch (HttpError e) {
			answer = Answer.json(e.status, errorJson(e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			answer = Answer.json(500, errorJson("server error: " + e));
		}
		System.out.println("stub " + (https ? "https " : "http ") + line + " -> " + answer.status);
		ex.getResponseHeaders().set("Content-Type", answer.contentType);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(answer.status, head || answer.body.length == 0 ? -1 : answer.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (!head) os.write(answer.body);
		}
	}

	private static JSONObject errorJson(String message) {
		JSONObject o = new JSONObject();
		try {
			o.put("success", false).put("message", message);
		} catch (JSONException ignored) {
		}
		return o;
	}

	public void start(String bind, int httpPort, int httpsPort, String keystore, String password) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 64);
		http.createContext("/", ex -> serve(ex, false));
		http.setExecutor(Executors.newCachedThreadPool());
		HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 64);
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", ex -> serve(ex, true));
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 7) {
			System.err.println("usage: StandInServer bindAddress httpPort httpsPort keystorePath storePassword dataJsonPath mqttBrokerUri");
			System.exit(2);
		}
		State.load(args[5], args[6]);
		StandInServer server = new StandInServer();
		CoreApi.register(server);
		MatchApi.register(server);
		MarketApi.register(server);
		TournamentApi.register(server);
		ProLeagueApi.register(server);
		TipRoomApi.register(server);
		server.start(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3], args[4]);
		System.out.println("stand-in server ready");
	}
}
