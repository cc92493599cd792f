/*
 * Stand-in server (see StandInServer): the core endpoints - dashboard counts, users (register, login, profile, photo,
 * passwords), leaderboards, pro-event gifts, articles, devices, feature subscriptions, LK money, the Paytm checksum
 * calls (always refused) and the test-only /__test/ calls.
 *
 * State used (data.json keys): users, matches, tournaments, articles, gifts, feature_packs, settings, images,
 * subscriptions, pro_event_accounts (pro-event coins, shared with Sport); added in memory: lk_money_orders,
 * lk_money_transactions, devices, password_reset_requests.
 */
package com.zalmetor.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static route handlers and helpers, and the private constructor keeps it from being
 * instantiated. Handlers change the JSONObjects they get from State in place (for example
 * `u.put("lk_money", ...)`) and never write them back separately.
 */
public final class CoreApi {
	private CoreApi() {
	}

	/**
	 * Each route pairs an HTTP method with a path regex. Dots are escaped so they match only a
	 * literal dot, and `(\\.json)?` accepts the path with or without the suffix. Capturing groups
	 * in a pattern are what handlers later read with `req.group(n)`.
	 */
	public static void register(StandInServer server) {
		server.route("GET", "/api/v2/dashboard\\.json", CoreApi::dashboard);
		server.route("POST", "/api/v1/users/register\\.json", CoreApi::register);
		server.route("POST", "/api/v1/users/login\\.json", CoreApi::login);
		// `authUser` throws the 401 before `State.userJson` runs, so a profile call without a
		// valid token never builds a user answer.
		server.route("GET", "/api/v1/users/profile\\.json", req -> StandInServer.wrap("user", State.userJson(authUser(req))));
		server.route("POST", "/api/v1/users/update_photo\\.json", CoreApi::updatePhoto);
		server.route("POST", "/api/v1/users/resetpassword(\\.json)?", CoreApi::resetPassword);
		server.route("POST", "/api/v1/users/fargot_password(\\.json)?", CoreApi::forgotPassword);
		// Only names made of letters, digits and underscores match. Names made by `updatePhoto`,
		// such as `7_3.png`, fit this pattern.
		server.route("GET", "/uploads/photos/[A-Za-z0-9_]+\\.(jpg|png)", CoreApi::uploadedFile);
		// Group 1 is the image name that `image` looks up in the "images" object of data.json.
		server.route("GET", "/images/([A-Za-z0-9_-]+)\\.png", CoreApi::image);
		server.route("GET", "/api/v1/leaderboard\\.json", CoreApi::leaderboard);
		server.route("GET", "/api/v2/pro_event_leaderboard\\.json", CoreApi::proEventLeaderboard);
		server.route("GET", "/api/v2/pro_event_gifts\\.json", CoreApi::proEventGifts);
		server.route("GET", "/api/v1/articles\\.json", CoreApi::articles);
		server.route("GET", "/api/v1/articles/(\\d+)\\.json", CoreApi::article);
		server.route("POST", "/api/v2/devices(\\.json)?", CoreApi::devices);
		server.route("POST", "/api/v2/feature_subscriptions/check_user_subscription\\.json", CoreApi::checkSubscription);
		server.route("POST", "/api/v2/feature_subscriptions(\\.json)?", CoreApi::subscribe);
		server.route("POST", "/api/v2/lk_money_orders(\\.json)?", CoreApi::lkMoneyOrder);
		server.route("GET", "/api/v2/lk_money_transactions\\.json", CoreApi::lkMoneyTransactions);
		// Both checksum calls, with or without .json, always end in HTTP 403. The handler never
		// returns, so no payment is ever confirmed here.
		server.route("*", "/payment_integrations/paytm/(generate_app_checksum|verify_app_checksum)(\\.json)?", req -> {
			throw new StandInServer.HttpError(403, "Paytm payments are not accepted by this server");
		});
		server.route("POST", "/__test/credit_lk_money", CoreApi::testCredit);
		server.route("POST", "/__test/subscribe", CoreApi::testSubscribe);
		server.route("POST", "/__test/set_coins", CoreApi::testSetCoins);
		// The group names a data key. `State.data.opt` gives null for a key that is absent, and
		// `JSONObject.put` with a null value leaves the key out, so asking for an unknown key
		// answers `{}`.
		server.route("GET", "/__test/state/([a-z_]+)", req -> new JSONObject().put(req.group(1), State.data.opt(req.group(1))));
	}

	// ---- shared helpers (also for other Api classes) ----

	/** The token's user, or HTTP 401 {"success":"false","message"} (Volley callers log out on 401). */
	public static JSONObject authUser(StandInServer.Request req) {
		// `req.user()` gives null when the request carries no known user. The 401 then stops the
		// handler before any state is touched.
		JSONObject u = req.user();
		if (u == null) throw new StandInServer.HttpError(401, "Please login again");
		return u;
	}

	/**
	 * A missing play_status reads as "", so a match without one counts as open. Only "concluded"
	 * and "abandoned" close a match.
	 */
	private static boolean open(JSONObject match) {
		String s = match.optString("play_status");
		return !"concluded".equals(s) && !"abandoned".equals(s);
	}

	/**
	 * A match whose "tip_rooms" is absent or an empty array has no tip rooms.
	 */
	private static boolean hasTipRooms(JSONObject match) {
		JSONArray rooms = match.optJSONArray("tip_rooms");
		return rooms != null && rooms.length() > 0;
	}

	/**
	 * Scans the match's tip rooms in order and returns the first one whose id equals `id`. With no
	 * "tip_rooms" array the loop does not run and the result is null.
	 */
	private static JSONObject tipRoom(JSONObject match, int id) {
		JSONArray rooms = match.optJSONArray("tip_rooms");
		for (int i = 0; rooms != null && i < rooms.length(); i++) {
			JSONObject r = rooms.optJSONObject(i);
			if (r.optInt("id") == id) return r;
		}
		return null;
	}

	/**
	 * The packs on sale for a feature of a match: {feature_title, amount, feature_identifier, match_id, feature_id}.
	 * pro_event / advance_commentary: the "feature_packs" of data.json for that identifier (feature_id = pack id), only
	 * when the match offers it; tip_room: one pack per tip room of the match (or just room featureId), priced by
	 * the room's price_per_match.
	 */
	public static JSONArray featurePacks(String identifier, int matchId, int featureId) throws JSONException {
		// Always returns an array, empty rather than null when nothing is on sale. Callers can
		// therefore loop over it without a null check.
		JSONArray out = new JSONArray();
		JSONObject match = State.findById("matches", matchId);
		// A null identifier, an unknown match id, or a concluded or abandoned match all give an
		// empty list.
		if (match == null || identifier == null || !open(match)) return out;
		if ("tip_room".equals(identifier)) {
			JSONArray rooms = match.optJSONArray("tip_rooms");
			for (int i = 0; rooms != null && i < rooms.length(); i++) {
				JSONObject r = rooms.getJSONObject(i);
				// A `featureId` of 0 or less keeps every room. For example, with rooms 1 and 2 and
				// a `featureId` of 2, only room 2's pack is built, priced by its price_per_match.
				if (featureId > 0 && r.optInt("id") != featureId) continue;
				out.put(new JSONObject().put("feature_title", r.optString("title") + " - " + match.optString("title"))
						.put("amount", r.optInt("price_per_match")).put("feature_identifier", identifier)
						.put("match_id", matchId).put("feature_id", r.optInt("id")));
			}
			return out;
		}
		// For any identifier other than tip_room, the match must carry a true boolean field of the
		// same name. An identifier the match lacks reads as false and yields no packs.
		if (!match.optBoolean(identifier)) return out;
		JSONArray packs = State.arr("feature_packs");
		// Here `featureId` does not filter. Every pack with this identifier is listed, and the
		// caller picks one by its feature_id, which holds the pack id.
		for (int i = 0; i < packs.length(); i++) {
			JSONObject p = packs.getJSONObject(i);
			if (!identifier.equals(p.optString("feature_identifier"))) continue;
			out.put(new JSONObject().put("feature_title", p.optString("feature_title") + " - " + match.optString("title"))
					.put("amount", p.optInt("amount")).put("feature_identifier", identifier)
					.put("match_id", matchId).put("feature_id", p.optInt("id")));
		}
		return out;
	}

	/**
	 * Record a subscription ({id, user_id, feature_identifier, match_id, feature_id (tip rooms only), pack_id, amount});
	 * for pro_event also the user's pro-event coin account (Sport.proAccount's "pro_event_accounts" entry).
	 */
	public static JSONObject addSubscription(JSONObject user, String identifier, int matchId, int featureId, int amount) throws JSONException {
		// `amount` is stored as given. `testSubscribe` passes 0 and `subscribe` passes the pack
		// price.
		JSONObject s = new JSONObject().put("id", State.nextId("subscriptions")).put("user_id", user.optInt("id"))
				.put("feature_identifier", identifier).put("match_id", matchId).put("amount", amount).put("created_at", State.now());
		// A tip-room subscription keeps the room id as feature_id. Any other positive id is kept
		// as pack_id, and a `featureId` of 0 stores neither.
		if ("tip_room".equals(identifier) && featureId > 0) s.put("feature_id", featureId);
		else if (featureId > 0) s.put("pack_id", featureId);
		State.arr("subscriptions").put(s);
		JSONObject match = State.findById("matches", matchId);
		// The coin account is made only once per user and match, so a second pro_event
		// subscription keeps the coins already won or lost. New accounts start with the match's
		// pro_event_coins, or 10000 when that field or the match is missing.
		if ("pro_event".equals(identifier) && proEntry(user.optInt("id"), matchId) == null) {
			State.arr("pro_event_accounts").put(new JSONObject().put("id", State.nextId("pro_event_accounts"))
					.put("user_id", user.optInt("id")).put("match_id", matchId)
					.put("coins", match == null ? 10000 : match.optLong("pro_event_coins", 10000)));
		}
		return s;
	}

	/** The user's pro-event coin account for a match ("pro_event_accounts": {id, user_id, match_id, coins}), or null. */
	public static JSONObject proEntry(int userId, int matchId) {
		// Linear scan that returns the first account with both ids equal.
		JSONArray a = State.arr("pro_event_accounts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject e = a.optJSONObject(i);
			if (e.optInt("user_id") == userId && e.optInt("match_id") == matchId) return e;
		}
		return null;
	}

	/** Add an LK money ledger line and change the balance. */
	public static void lkMoneyChange(JSONObject user, long amount, String title, String description) throws JSONException {
		// `amount` is signed: a charge passes a negative number. No balance check is made here.
		// For example, a balance of 500 with an amount of -200 leaves 300 and adds a ledger line
		// of -200.
		user.put("lk_money", user.optLong("lk_money") + amount);
		State.arr("lk_money_transactions").put(new JSONObject().put("id", State.nextId("lk_money_transactions"))
				.put("user_id", user.optInt("id")).put("title", title).put("description", description)
				.put("amount", amount).put("created_at", State.now()));
	}

	private static JSONObject userByIdOrEmail(StandInServer.Request req) {
		// When both are sent, user_id wins and the email is ignored.
		JSONObject u = req.param("user_id") != null ? State.findById("users", req.param("user_id")) : State.userByEmail(req.param("email"));
		if (u == null) throw new StandInServer.HttpError(404, "no such user");
		return u;
	}

	// ---- dashboard ----

	static Object dashboard(StandInServer.Request req) throws JSONException {
		// in_play matches are counted whatever their features. The other three counts take only
		// open matches, and one match can add to several counts.
		int inPlay = 0, pro = 0, advance = 0, tipRooms = 0;
		JSONArray matches = State.arr("matches");
		for (int i = 0; i < matches.length(); i++) {
			JSONObject m = matches.getJSONObject(i);
			if ("in_play".equals(m.optString("play_status"))) inPlay++;
			if (open(m) && m.optBoolean("pro_event")) pro++;
			if (open(m) && m.optBoolean("advance_commentary")) advance++;
			if (open(m) && hasTipRooms(m)) tipRooms++;
		}
		return new JSONObject().put("inplay_match_count", inPlay).put("pro_league_match_count", pro)
				.put("advance_commentary_match_count", advance).put("available_tip_room_match_count", tipRooms);
	}

	// ---- users ----

	static Object register(StandInServer.Request req) throws JSONException {
		// The checks run in order and the first failing one decides the message. Nothing is stored
		// until all of them pass.
		JSONObject in = req.body().optJSONObject("user");
		if (in == null) return StandInServer.fail("user details are missing");
		String email = in.optString("email").trim(), username = in.optString("username").trim(), password = in.optString("password");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return StandInServer.fail("Please enter a valid email");
		if (username.isEmpty()) return StandInServer.fail("Please enter a username");
		// The length is checked on the untrimmed password, so spaces count toward the six
		// characters.
		if (password.length() < 6) return StandInServer.fail("Password must have at least 6 characters");
		// Email duplicates are found through `State.userByEmail`, and usernames by an exact match
		// on the trimmed name.
		if (State.userByEmail(email) != null) return StandInServer.fail("This email is already registered. Please login");
		if (State.find("users", "username", username) != null) return StandInServer.fail("This username is taken");
		// Only the password's hash is stored. Starting coins come from settings.signup_coins,
		// defaulting to 10000, and the same amount is then recorded as the welcome bonus in the
		// user's history.
		JSONObject u = new JSONObject().put("id", State.nextId("users")).put("username", username).put("email", email)
				.put("password_sha256", State.hash(password)).put("auth_token", State.newToken())
				.put("coins", State.obj("settings").optLong("signup_coins", 10000)).put("photo", "")
				.put("total_bets_count", 0).put("won_bets_count", 0).put("lk_money", 0)
				.put("device_id", in.optString("device_id")).put("created_at", State.now());
		State.arr("users").put(u);
		State.addHistory(u, "signup_bonus", u.optLong("coins"), "Welcome bonus");
		return StandInServer.wrap("user", State.userJson(u));
	}

	static Object login(StandInServer.Request req) throws JSONException {
		// Accepts both `{"user":{"email","password"}}` and a flat body with email and password at
		// the top level.
		JSONObject in = req.body().optJSONObject("user");
		if (in == null) in = req.body();
		JSONObject u = State.userByEmail(in.optString("email"));
		// These failures are built as `success:false` JSON objects, not through
		// `StandInServer.fail`, and neither throws an HTTP error.
		if (u == null) return new JSONObject().put("success", false).put("message", "No account is registered with this email");
		if (!State.hash(in.optString("password")).equals(u.optString("password_sha256")))
			return new JSONObject().put("success", false).put("message", "Wrong password");
		// A token is made only when the user has none. Later logins return the same token, so
		// sessions opened earlier stay valid.
		if (u.optString("auth_token").isEmpty()) u.put("auth_token", State.newToken());
		return StandInServer.wrap("user", State.userJson(u));
	}

	static Object resetPassword(StandInServer.Request req) throws JSONException {
		// Unlike `authUser`, a missing user gives a failure answer here instead of HTTP 401.
		JSONObject u = req.user();
		if (u == null) return StandInServer.fail("Please login again");
		String old = req.body().optString("password"), neu = req.body().optString("new_password");
		// The old password is checked first, so a wrong old password is reported even when the new
		// one is also too short.
		if (!State.hash(old).equals(u.optString("password_sha256"))) return StandInServer.fail("Existing password is wrong");
		if (neu.length() < 6) return StandInServer.fail("New password must have at least 6 characters");
		u.put("password_sha256", State.hash(neu));
		return StandInServer.wrap("user", State.userJson(u));
	}

	/**
	 * The only effect is a new "password_reset_requests" entry. The answer's success is the string
	 * "true", not a boolean.
	 */
	static Object forgotPassword(StandInServer.Request req) throws JSONException {
		String email = req.param("email");
		JSONObject u = State.userByEmail(email);
		if (u == null) return StandInServer.fail("No account is registered with this email");
		State.arr("password_reset_requests").put(new JSONObject().put("user_id", u.optInt("id"))
				.put("email", u.optString("email")).put("created_at", State.now()));
		return new JSONObject().put("success", "true").put("message", "Password reset instructions were sent to " + u.optString("email"));
	}

	/**
	 * The MIME decoder accepts base64 that is split into lines. Text that is not base64 at all
	 * becomes an empty array, which the format check below rejects with 422.
	 */
	static Object updatePhoto(StandInServer.Request req) throws JSONException {
		JSONObject u = authUser(req);
		byte[] img;
		try {
			img = Base64.getMimeDecoder().decode(req.body().optString("image_base64"));
		} catch (IllegalArgumentException e) {
			img = new byte[0];
		}
		// JPEG data starts with the bytes FF D8. PNG data starts with 0x89 followed by "PNG".
		// Anything else, including the empty array, is refused.
		boolean jpeg = img.length > 3 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
		boolean png = img.length > 8 && (img[0] & 0xff) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
		if (!jpeg && !png) throw new StandInServer.HttpError(422, "image_base64 is not a JPEG or PNG image");
		// The number after the id is one more than the count of stored files. For example, user 7
		// uploading a PNG while two files are stored gets /uploads/photos/7_3.png.
		String path = "/uploads/photos/" + u.optInt("id") + "_" + (State.files.size() + 1) + (jpeg ? ".jpg" : ".png");
		State.files.put(path, img);
		// The photo is saved as an absolute URL built from the request's base URL, so
		// `uploadedFile` serves it under the same path.
		u.put("photo", req.baseUrl() + path);
		return StandInServer.wrap("user", State.userJson(u));
	}

	/**
	 * The request path itself is the key into `State.files`. The content type follows the
	 * extension, with .png as image/png and anything else as image/jpeg.
	 */
	static Object uploadedFile(StandInServer.Request req) {
		byte[] b = State.files.get(req.path);
		if (b == null) throw new StandInServer.HttpError(404, "no such file");
		return StandInServer.Answer.bytes(200, req.path.endsWith(".png") ? "image/png" : "image/jpeg", b);
	}

	/** A solid-colour placeholder picture named in data.json "images" {name: "RRGGBB"}. */
	static Object image(StandInServer.Request req) throws Exception {
		// `optString` with a null default gives null for an unknown name, which becomes a 404.
		String rgb = State.obj("images").optString(req.group(1), null);
		if (rgb == null) throw new StandInServer.HttpError(404, "no such image");
		BufferedImage bi = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = bi.createGraphics();
		// The value is read as a hex RGB number, so "FF0000" gives 0xFF0000, which is red. A value
		// that is not hex makes `parseInt` throw.
		g.setColor(new Color(Integer.parseInt(rgb, 16)));
		g.fillRect(0, 0, 120, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(bi, "png", out);
		return StandInServer.Answer.bytes(200, "image/png", out.toByteArray());
	}

	// ---- leaderboards and gifts ----

	static Object leaderboard(StandInServer.Request req) throws JSONException {
		// Sorts a copy of the users: most coins first, with ties ordered by lower id. For example,
		// users 3 and 5 with 800 coins each come before user 1 with 500. Pages hold 10 rows.
		List<JSONObject> users = new ArrayList<>();
		JSONArray all = State.arr("users");
		for (int i = 0; i < all.length(); i++) users.add(all.getJSONObject(i));
		users.sort(Comparator.comparingLong((JSONObject u) -> -u.optLong("coins")).thenComparingInt(u -> u.optInt("id")));
		JSONArray rows = new JSONArray();
		for (JSONObject u : users) rows.put(StandInServer.wrap("user", State.publicUser(u)));
		return StandInServer.page(rows, req, 10, "users");
	}

	/**
	 * The rank is 1 plus the number of entries in the same match with strictly more coins, so ties
	 * share a rank. Coins of 500, 500 and 300 give ranks 1, 1 and 3.
	 */
	private static int proRank(JSONObject entry) {
		JSONArray a = State.arr("pro_event_accounts");
		int rank = 1;
		for (int i = 0; i < a.length(); i++) {
			JSONObject e = a.optJSONObject(i);
			if (e.optInt("match_id") == entry.optInt("match_id") && e.optLong("coins") > entry.optLong("coins")) rank++;
		}
		return rank;
	}

	/** The pro-event entries of a match, best first. */
	private static List<JSONObject> proEntries(int matchId) {
		// Uses the same ordering as the leaderboard: most coins first, then lower id.
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = State.arr("pro_event_accounts");
		for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optInt("match_id") == matchId) list.add(a.optJSONObject(i));
		list.sort(Comparator.comparingLong((JSONObject e) -> -e.optLong("coins")).thenComparingInt(e -> e.optInt("id")));
		return list;
	}

	static Object proEventLeaderboard(StandInServer.Request req) throws JSONException {
		// Without match_id, the entries of match 0 are listed.
		int matchId = req.intParam("match_id", 0);
		// A caller without a token still gets every row, and "pro_event_subscriptions" stays
		// empty.
		JSONObject me = req.user();
		JSONArray own = new JSONArray(), rows = new JSONArray();
		for (JSONObject e : proEntries(matchId)) {
			JSONObject u = State.findById("users", e.optInt("user_id"));
			// An entry whose user no longer exists gets an empty "user" object rather than being
			// dropped.
			JSONObject row = new JSONObject().put("id", e.optInt("id")).put("match_id", matchId).put("rank", proRank(e))
					.put("coins", e.optLong("coins"))
					.put("user", u == null ? new JSONObject() : new JSONObject().put("id", u.optInt("id"))
							.put("username", u.optString("username")).put("photo", u.optString("photo")));
			rows.put(StandInServer.wrap("pro_event_subscription", row));
			if (me != null && e.optInt("user_id") == me.optInt("id")) own.put(StandInServer.wrap("pro_event_subscription", row));
		}
		return new JSONObject().put("pro_event_subscriptions", own).put("pro_event_subscription_users", rows);
	}

	/** Gifts of an event; once a match is concluded, each gift names the pro-event player at its rank. */
	static Object proEventGifts(StandInServer.Request req) throws JSONException {
		// `String.valueOf` turns a missing param into the text "null". The event type is compared
		// ignoring case.
		String eventId = String.valueOf(req.param("event_id")), eventType = String.valueOf(req.param("event_type"));
		JSONObject match = State.findById("matches", eventId);
		List<JSONObject> ranking = proEntries(req.intParam("event_id", 0));
		JSONArray out = new JSONArray(), gifts = State.arr("gifts");
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject g = gifts.getJSONObject(i);
			if (!eventId.equals(g.optString("event_id")) || !eventType.equalsIgnoreCase(g.optString("event_type"))) continue;
			JSONObject o = new JSONObject().put("id", g.optInt("id")).put("order", String.valueOf(g.optInt("order")))
					.put("rank", g.optString("rank")).put("title", g.optString("title")).put("photo", g.optString("photo"));
			// Gift order 1 goes to the best entry. For example, order 2 with three ranked entries
			// names the second-best player, while order 0 or an order past the ranking names no
			// one.
			int place = g.optInt("order") - 1;
			if (match != null && "concluded".equals(match.optString("play_status")) && place >= 0 && place < ranking.size()) {
				JSONObject u = State.findById("users", ranking.get(place).optInt("user_id"));
				if (u != null) {
					o.put("user", new JSONObject().put("id", u.optInt("id")).put("username", u.optString("username")));
					o.put("user_photo_url", u.optString("photo"));
				}
			}
			out.put(StandInServer.wrap("pro_event_gift", o));
		}
		return new JSONObject().put("pro_event_gifts", out);
	}

	// ---- articles ----

	/** The news feed (paged, newest first). Articles of a match or a tournament (match_id / tournament_id) are
	 * answered by the MarketApi / TournamentApi routes of the same path. */
	static Object articles(StandInServer.Request req) throws JSONException {
		if (req.param("match_id") != null || req.param("tournament_id") != null) return null;
		List<JSONObject> list = new ArrayList<>();
		JSONArray all = State.arr("articles");
		for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
		// Sorts on publish_date as text, newest first. This matches date order only where the
		// dates compare correctly as strings.
		list.sort(Comparator.comparing((JSONObject a) -> a.optString("publish_date")).reversed());
		JSONArray rows = new JSONArray();
		for (JSONObject a : list) {
			rows.put(StandInServer.wrap("article", new JSONObject().put("id", a.optInt("id")).put("title", a.optString("title"))
					.put("preview", a.optString("preview")).put("publish_date", a.optString("publish_date"))
					.put("thumb", a.optString("thumb"))));
		}
		// News pages hold 5 articles each.
		return StandInServer.page(rows, req, 5, "articles");
	}

	static Object article(StandInServer.Request req) throws JSONException {
		// Group 1 of the route is the article id, always digits.
		JSONObject a = State.findById("articles", req.group(1));
		if (a == null) throw new StandInServer.HttpError(404, "no such article");
		return StandInServer.wrap("article", new JSONObject().put("id", a.optInt("id")).put("title", a.optString("title"))
				.put("preview", a.optString("preview")).put("publish_date", a.optString("publish_date"))
				.put("content", a.optString("content")).put("photo", a.optString("photo")));
	}

	// ---- devices ----

	static Object devices(StandInServer.Request req) throws JSONException {
		// Upserts by unique_identifier: a known device is updated, and an unknown one is created
		// with a new id.
		JSONObject in = req.body();
		String uid = in.optString("unique_identifier");
		if (uid.isEmpty()) throw new StandInServer.HttpError(422, "unique_identifier is missing");
		JSONObject d = State.find("devices", "unique_identifier", uid);
		if (d == null) {
			d = new JSONObject().put("id", State.nextId("devices")).put("unique_identifier", uid).put("created_at", State.now());
			State.arr("devices").put(d);
		}
		// Every listed key is replaced by the body's value. A key left out of the body gives null,
		// and `put` with null removes it, so sending no push_token clears the stored one.
		for (String k : new String[] {"platform", "app_version", "push_token_type", "push_token", "user_id"}) d.put(k, in.opt(k));
		d.put("updated_at", State.now());
		return new JSONObject().put("success", true).put("device", d);
	}

	// ---- subscriptions ----

	static Object checkSubscription(StandInServer.Request req) throws JSONException {
		// A missing feature_identifier is passed to `State.subscribed` as the text "null", and
		// `featurePacks` then answers an empty list.
		JSONObject u = authUser(req);
		String identifier = req.param("feature_identifier");
		int matchId = req.intParam("match_id", 0), featureId = req.intParam("feature_id", 0);
		return new JSONObject().put("is_subscribed", State.subscribed(u, String.valueOf(identifier), matchId, featureId))
				.put("feature_packs", featurePacks(identifier, matchId, featureId));
	}

	static Object subscribe(StandInServer.Request req) throws JSONException {
		// A missing login is reported in the body with `success:false`, not as HTTP 401.
		JSONObject u = req.user();
		if (u == null) return new JSONObject().put("success", false).put("message", "Please login again");
		JSONObject in = req.body().optJSONObject("feature_subscription");
		if (in == null) return new JSONObject().put("success", false).put("message", "Select a pack to subscribe");
		String identifier = in.optString("feature_identifier");
		int matchId = in.optInt("match_id"), featureId = in.optInt("feature_id");
		JSONObject pack = null;
		// Tip rooms are narrowed to the one room asked for. Other features fetch every pack, and
		// the loop then keeps the one whose feature_id (the pack id) equals `featureId`.
		JSONArray packs = featurePacks(identifier, matchId, "tip_room".equals(identifier) ? featureId : 0);
		for (int i = 0; i < packs.length(); i++) if (packs.getJSONObject(i).optInt("feature_id") == featureId) pack = packs.getJSONObject(i);
		JSONObject answer = new JSONObject().put("success", false);
		// The checks run in order: on sale, then not already subscribed, then enough LK money.
		// Money moves only when all three pass.
		if (pack == null) answer.put("message", "This pack is not on sale");
		else if (State.subscribed(u, identifier, matchId, featureId)) answer.put("message", "You have already subscribed to this");
		else if (u.optLong("lk_money") < pack.optInt("amount"))
			answer.put("message", "Not enough LK Money: " + pack.optString("feature_title") + " costs " + pack.optInt("amount")
					+ ", your balance is " + u.optLong("lk_money"));
		else {
			// The price is taken from the pack the server found, not from the request, and charged
			// as a negative ledger amount before the subscription is stored.
			lkMoneyChange(u, -pack.optInt("amount"), "Subscription", pack.optString("feature_title"));
			addSubscription(u, identifier, matchId, featureId, pack.optInt("amount"));
			answer.put("success", true).put("message", "Subscribed: " + pack.optString("feature_title"));
		}
		// The user's current state is added to every answer, whether it succeeded or failed.
		return answer.put("user", State.userJson(u));
	}

	// ---- LK money ----

	static Object lkMoneyOrder(StandInServer.Request req) throws JSONException {
		JSONObject u = authUser(req);
		JSONObject in = req.body().optJSONObject("lk_money_order");
		// A missing order object, or a lk_money of 0 or less, is refused with 422.
		int amount = in == null ? 0 : in.optInt("lk_money");
		if (amount <= 0) throw new StandInServer.HttpError(422, "lk_money must be more than 0");
		int id = State.nextId("lk_money_orders");
		JSONObject order = new JSONObject().put("id", id).put("user_id", u.optInt("id")).put("lk_money", amount)
				.put("status", "pending").put("created_at", State.now());
		// For example, order 4 for user 7 of 100 gives ORDER_ID "LKORDER4", CUST_ID "CUST7" and
		// TXN_AMOUNT "100". A user without mobile_no sends "".
		order.put("order_creation_params", new JSONObject().put("ORDER_ID", "LKORDER" + id).put("CUST_ID", "CUST" + u.optInt("id"))
				.put("EMAIL", u.optString("email")).put("TXN_AMOUNT", String.valueOf(amount)).put("MOBILE_NO", u.optString("mobile_no")));
		State.arr("lk_money_orders").put(order);
		// Copying through `toString` lets `user_id` be removed from the answer without touching
		// the stored order.
		JSONObject out = new JSONObject(order.toString());
		out.remove("user_id");
		return StandInServer.wrap("lk_money_order", out);
	}

	static Object lkMoneyTransactions(StandInServer.Request req) throws JSONException {
		JSONObject u = authUser(req);
		JSONArray all = State.arr("lk_money_transactions"), rows = new JSONArray();
		// Walks backwards so the last ledger lines added come first. Only the caller's own lines
		// are kept, and pages hold 10.
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject t = all.getJSONObject(i);
			if (t.optInt("user_id") != u.optInt("id")) continue;
			JSONObject o = new JSONObject(t.toString());
			o.remove("user_id");
			rows.put(StandInServer.wrap("lk_money_transaction", o));
		}
		return StandInServer.page(rows, req, 10, "lk_money_transactions");
	}

	// ---- test-only calls ----

	/** {"user_id" or "email", "lk_money"}: credits LK money (as a paid top-up; a pending order of that amount becomes paid). */
	static Object testCredit(StandInServer.Request req) throws JSONException {
		// The amount is read through `intParam`, so it is an int widened to long. Missing or
		// non-positive values give 422.
		JSONObject u = userByIdOrEmail(req);
		long amount = req.intParam("lk_money", 0);
		if (amount <= 0) throw new StandInServer.HttpError(422, "lk_money must be more than 0");
		JSONArray orders = State.arr("lk_money_orders");
		// Only the first pending order of this user with exactly this amount becomes paid. The
		// credit below happens even when no order matches.
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.optInt("user_id") == u.optInt("id") && "pending".equals(o.optString("status")) && o.optLong("lk_money") == amount) {
				o.put("status", "paid");
				break;
			}
		}
		lkMoneyChange(u, amount, "LK Money added", "Top-up of " + amount + " LK Money");
		return new JSONObject().put("success", true).put("user", State.userJson(u));
	}

	/** {"user_id" or "email", "feature_identifier", "match_id", "feature_id"}: subscribes without charge. */
	static Object testSubscribe(StandInServer.Request req) throws JSONException {
		JSONObject u = userByIdOrEmail(req);
		String identifier = req.param("feature_identifier");
		if (identifier == null) throw new StandInServer.HttpError(422, "feature_identifier is missing");
		// Nothing checks that the pack or match exists or is open, or that the user already holds
		// it. Each call adds a subscription with amount 0.
		JSONObject s = addSubscription(u, identifier, req.intParam("match_id", 0), req.intParam("feature_id", 0), 0);
		return new JSONObject().put("success", true).put("subscription", s);
	}

	/** {"user_id" or "email", "coins"}: sets a user's coins. */
	static Object testSetCoins(StandInServer.Request req) throws JSONException {
		JSONObject u = userByIdOrEmail(req);
		// The user's current coins are the default, so a call without "coins" leaves them
		// unchanged.
		u.put("coins", req.intParam("coins", u.optInt("coins")));
		return new JSONObject().put("success", true).put("user", State.userJson(u));
	}
}
