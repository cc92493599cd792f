/*
 * Stand-in server (see StandInServer): what the match, market, tournament, pro-league and tip-room endpoints share -
 * the views of matches, markets with runners and sessions as the app reads them, lookups across matches and
 * tournaments, and the keeping of bets (runner and session bets on the user's coins or on pro-event coins).
 *
 * State used: "matches" [{id, ..., markets:[{id, betfair_market_id, betfair_market_type, status, runners:[{id, status,
 * betfair_selection_id, betfair_runner_name, back, lay, can_back, can_lay}]}], sessions:[{id, innings, overs, title,
 * status, type, can_yes, can_no, session_run:{id, no_run, yes_run, no_rate, yes_rate}}], pro_event_coins}],
 * "tournaments" [{id, title, play_status, start_time, end_time, photo, markets:[...]}]; added in memory: "bet_slips",
 * "session_bet_slips" (both with pro_event true/false) and "pro_event_accounts" [{user_id, match_id, coins}].
 */
package com.zalmetor.stub;

import com.zalmetor.stub.StandInServer.HttpError;
import com.zalmetor.stub.StandInServer.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Sport {
	private Sport() {
	}

	static final String[] MATCH_FIELDS = {"id", "title", "betfair_event_id", "play_status", "team1", "team2",
			"start_time", "photo", "sequence_string", "venue", "event_type"};

	/** Where a runner, market or session lives. */
	static final class Found {
		JSONObject runner, market, session, match, tournament;
	}

	// ---- lookups ----

	static JSONObject match(String id) {
		JSONObject m = State.findById("matches", id);
		if (m == null) throw new HttpError(404, "No match " + id);
		return m;
	}

	static JSONObject tournament(String id) {
		JSONObject t = State.findById("tournaments", id);
		if (t == null) throw new HttpError(404, "No tournament " + id);
		return t;
	}

	static JSONArray list(JSONObject o, String key) {
		JSONArray a = o == null ? null : o.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** The runner (with market and owner) of that id, in any match or tournament; null when none. */
	static Found runner(int id) {
		for (String key : new String[] {"matches", "tournaments"}) {
			JSONArray owners = State.arr(key);
			for (int i = 0; i < owners.length(); i++) {
				JSONArray markets = list(owners.optJSONObject(i), "markets");
				for (int j = 0; j < markets.length(); j++) {
					JSONArray runners = list(markets.optJSONObject(j), "runners");
					for (int k = 0; k < runners.length(); k++) {
						if (runners.optJSONObject(k).optInt("id") != id) continue;
						Found f = new Found();
						f.runner = runners.optJSONObject(k);
						f.market = markets.optJSONObject(j);
						if (key.equals("matches")) f.match = owners.optJSONObject(i);
						else f.tournament = owners.optJSONObject(i);
						return f;
					}
				}
			}
		}
		return null;
	}

	/** The market of that id (with its match or tournament); null when none. */
	static Found market(String id) {
		for (String key : new String[] {"matches", "tournaments"}) {
			JSONArray owners = State.arr(key);
			for (int i = 0; i < owners.length(); i++) {
				JSONArray markets = list(owners.optJSONObject(i), "markets");
				for (int j = 0; j < markets.length(); j++) {
					if (!String.valueOf(markets.optJSONObject(j).opt("id")).equals(id)) continue;
					Found f = new Found();
					f.market = markets.optJSONObject(j);
					if (key.equals("matches")) f.match = owners.optJSONObject(i);
					else f.tournament = owners.optJSONObject(i);
					return f;
				}
			}
		}
		return null;
	}

	static Found session(int id) {
		JSONArray matches = State.arr("matches");
		for (int i = 0; i < matches.length(); i++) {
			JSONArray sessions = list(matches.optJSONObject(i), "sessions");
			for (int j = 0; j < sessions.length(); j++) {
				if (sessions.optJSONObject(j).optInt("id") != id) continue;
				Found f = new Found();
				f.session = sessions.optJSONObject(j);
				f.match = matches.optJSONObject(i);
				return f;
			}
		}
		return null;
	}

	// ---- views ----

	/** The match as the lists and headers read it: its fields, score and tournament:{id, title, start_time, end_time}. */
	static JSONObject matchView(JSONObject m) throws JSONException {
		JSONObject o = new JSONObject();
		for (String f : MATCH_FIELDS) o.put(f, m.has(f) ? m.get(f) : "");
		JSONObject score = m.optJSONObject("score");
		o.put("score", score == null ? new JSONObject() : new JSONObject(score.toString()));
		o.put("tournament", tournamentRef(m));
		return o;
	}

	static JSONObject tournamentRef(JSONObject m) throws JSONException {
		JSONObject ref = m.optJSONObject("tournament");
		JSONObject o = new JSONObject();
		if (ref == null) return o;
		JSONObject t = State.findById("tournaments", ref.opt("id"));
		o.put("id", ref.opt("id")).put("title", ref.optString("title"));
		if (t != null) o.put("title", t.optString("title")).put("start_time", t.optString("start_time")).put("end_time", t.optString("end_time"));
		return o;
	}

	/** The match with its default market (first, with runners) and current session (first open one) for list rows. */
	static JSONObject matchRow(JSONObject m) throws JSONException {
		JSONObject o = matchView(m);
		JSONArray markets = list(m, "markets");
		if (markets.length() > 0) o.put("market", marketView(markets.optJSONObject(0), true));
		JSONArray sessions = list(m, "sessions");
		JSONObject current = null;
		for (int i = 0; i < sessions.length() && current == null; i++)
			if ("open".equalsIgnoreCase(sessions.optJSONObject(i).optString("status"))) current = sessions.optJSONObject(i);
		if (current == null && sessions.length() > 0) current = sessions.optJSONObject(0);
		if (current != null) o.put("session", sessionView(current, m));
		return o;
	}

	static JSONObject tournamentView(JSONObject t) throws JSONException {
		JSONObject o = new JSONObject();
		for (String f : new String[] {"id", "title", "play_status", "start_time", "end_time", "photo"}) o.put(f, t.has(f) ? t.get(f) : "");
		return o;
	}

	static JSONObject runnerView(JSONObject r) throws JSONException {
		JSONObject o = new JSONObject();
		for (String f : new String[] {"id", "status", "betfair_selection_id", "betfair_runner_name", "back", "lay", "can_back", "can_lay"})
			o.put(f, r.has(f) ? r.get(f) : "");
		return o;
	}

	static JSONObject marketView(JSONObject mk, boolean withRunners) throws JSONException {
		JSONObject o = new JSONObject().put("id", mk.opt("id")).put("betfair_market_id", mk.optString("betfair_market_id"))
				.put("betfair_market_type", mk.optString("betfair_market_type")).put("status", mk.optString("status"));
		if (withRunners) {
			JSONArray runners = new JSONArray();
			JSONArray all = list(mk, "runners");
			for (int i = 0; i < all.length(); i++) runners.put(StandInServer.wrap("runner", runnerView(all.optJSONObject(i))));
			o.put("runners", runners);
		}
		return o;
	}

	static JSONObject sessionView(JSONObject s, JSONObject m) throws JSONException {
		JSONObject o = new JSONObject();
		for (String f : new String[] {"id", "innings", "overs", "title", "status", "type", "can_yes", "can_no"}) o.put(f, s.has(f) ? s.get(f) : "");
		o.put("match_id", m.optInt("id"));
		JSONObject run = s.optJSONObject("session_run");
		if (run != null) {
			JSONObject r = new JSONObject(run.toString());
			r.put("session_id", s.optInt("id"));
			o.put("session_run", r);
		}
		return o;
	}

	/** The items of arr wrapped as {name: item}. */
	static JSONArray wrapAll(String name, JSONArray arr) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < arr.length(); i++) out.put(StandInServer.wrap(name, arr.get(i)));
		return out;
	}

	/**
	 * Up to n items of a list ordered by id, oldest first: the newest n, or with beforeId the newest n older than it
	 * (the chat lists page backwards by top_id/last_id).
	 */
	static JSONArray olderPage(JSONArray items, String beforeId, int n) {
		long before = Long.MAX_VALUE;
		try {
			if (beforeId != null && !beforeId.isEmpty()) before = Long.parseLong(beforeId.trim());
		} catch (NumberFormatException ignored) {
		}
		java.util.List<JSONObject> keep = new java.util.ArrayList<>();
		for (int i = 0; i < items.length(); i++) if (items.optJSONObject(i).optLong("id") < before) keep.add(items.optJSONObject(i));
		keep.sort((a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
		JSONArray out = new JSONArray();
		for (JSONObject o : keep.subList(Math.max(0, keep.size() - n), keep.size())) out.put(o);
		return out;
	}

	static JSONArray reversed(JSONArray a) {
		JSONArray out = new JSONArray();
		for (int i = a.length() - 1; i >= 0; i--) out.put(a.opt(i));
		return out;
	}

	/** The user of the request's auth_token; answers HTTP 401 (which the Volley callers turn into a logout) when none. */
	static JSONObject userOr401(Request req) {
		JSONObject u = req.user();
		if (u == null) throw new HttpError(401, "Please login again");
		return u;
	}

	// ---- pro-event coins ----

	/** The user's pro-event coin account for the match (made on first use), or null when not subscribed to its pro event. */
	static JSONObject proAccount(JSONObject user, JSONObject match) throws JSONException {
		if (user == null || match == null) return null;
		int matchId = match.optInt("id");
		if (!State.subscribed(user, "pro_event", matchId, 0)) return null;
		JSONArray accounts = State.arr("pro_event_accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.optJSONObject(i);
			if (a.optInt("user_id") == user.optInt("id") && a.optInt("match_id") == matchId) return a;
		}
		JSONObject a = new JSONObject().put("id", State.nextId("pro_event_accounts")).put("user_id", user.optInt("id")).put("match_id", matchId)
				.put("coins", match.optLong("pro_event_coins", 10000));
		accounts.put(a);
		return a;
	}

	/** pro_event_subscription_coins of a match row: the user's pro coins, or JSON null when not subscribed. */
	static Object proCoins(JSONObject user, JSONObject match) throws JSONException {
		JSONObject a = proAccount(user, match);
		return a == null ? JSONObject.NULL : (Object) a.optLong("coins");
	}

	/** The bets of the user (pro-event ones or not) in the array key with field == value. */
	static JSONArray bets(String key, JSONObject user, boolean pro, String field, Object value) {
		JSONArray out = new JSONArray();
		JSONArray all = State.arr(key);
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.optJSONObject(i);
			if (user != null && b.optInt("user_id") == user.optInt("id") && b.optBoolean("pro_event") == pro
					&& String.valueOf(b.opt(field)).equals(String.valueOf(value))) out.put(b);
		}
		return out;
	}

	// ---- placing bets ----

	/**
	 * A back/lay bet on a runner: body {stake, match_id, runner:{id, ...}, actions:"back"|"lay"}. The odds are the
	 * runner's current price; a back bet risks the stake, a lay bet stake*(odds-1). Answers {balance, bet_slip |
	 * pro_event_bet_slip:{...}, message} or {success:"false", message}.
	 */
	static JSONObject placeRunnerBet(Request req, boolean pro) throws JSONException {
		JSONObject user = req.user();
		if (user == null) return StandInServer.fail("Please login to place a bet");
		JSONObject body = req.body();
		String action = body.optString("actions");
		long stake = body.optLong("stake");
		JSONObject rb = body.optJSONObject("runner");
		Found f = runner(rb == null ? -1 : rb.optInt("id", -1));
		if (f == null) return StandInServer.fail("This runner is not available");
		if (!action.equals("back") && !action.equals("lay")) return StandInServer.fail("Choose back or lay");
		if (stake <= 0) return StandInServer.fail("Please enter the stake");
		if (!"open".equalsIgnoreCase(f.market.optString("status")))
			return StandInServer.fail("The market is suspended; bets are not accepted now");
		if (!f.runner.optBoolean("can_" + action))
			return StandInServer.fail("You cannot " + action + " " + f.runner.optString("betfair_runner_name") + " now");
		double odds = f.runner.optDouble(action);
		if (Double.isNaN(odds) || odds <= 1) return StandInServer.fail("No odds to " + action + " at now");
		long liability = action.equals("back") ? stake : Math.round(stake * (odds - 1));
		long profit = action.equals("back") ? Math.round(stake * (odds - 1)) : stake;
		JSONObject account = user;
		if (pro) {
			account = proAccount(user, f.match);
			if (account == null) return StandInServer.fail("Subscribe to the Pro League of this match to bet with pro coins");
		}
		long balance = account.optLong("coins");
		if (liability > balance)
			return StandInServer.fail("Insufficient coins: this bet needs " + liability + " and you have " + balance);
		balance -= liability;
		account.put("coins", balance);
		JSONObject slip = new JSONObject().put("id", State.nextId("bet_slips")).put("user_id", user.optInt("id"))
				.put("pro_event", pro).put("runner_id", f.runner.optInt("id")).put("market_id", f.market.opt("id"))
				.put("match_id", f.match == null ? JSONObject.NULL : f.match.opt("id"))
				.put("tournament_id", f.tournament == null ? JSONObject.NULL : f.tournament.opt("id"))
				.put("actions", action).put("stake", stake).put("liability", liability).put("odds", odds)
				.put("potential_profit", profit).put("status", "placed").put("created_at", State.now());
		State.arr("bet_slips").put(slip);
		if (!pro) {
			State.addHistory(user, "bet_placed", -liability, (action.equals("back") ? "Backed " : "Layed ")
					+ f.runner.optString("betfair_runner_name") + " at " + odds).put("bet_slip_id", slip.optInt("id"));
			user.put("total_bets_count", user.optInt("total_bets_count") + 1);
		}
		JSONObject shown = new JSONObject().put("id", slip.opt("id")).put("actions", action).put("stake", stake)
				.put("liability", liability).put("odds", odds).put("potential_profit", profit).put("runner_id", slip.opt("runner_id"));
		return new JSONObject().put("balance", balance).put(pro ? "pro_event_bet_slip" : "bet_slip", shown)
				.put("message", "Bet has been placed");
	}

	/**
	 * A yes/no bet on a session: body {coins_debited, match_id, session_id, session_run_id, runs, actions:"yes"|"no"}.
	 * Answers {balance, bet_slip:{action, coins_debited, ...}} (no status/success: the callers take those as an error)
	 * or {success:"false", message}.
	 */
	static JSONObject placeSessionBet(Request req, boolean pro) throws JSONException {
		JSONObject user = req.user();
		if (user == null) return StandInServer.fail("Please login to place a bet");
		JSONObject body = req.body();
		String action = body.optString("actions");
		long amount = body.optLong("coins_debited");
		Found f = session(body.optInt("session_id", -1));
		if (f == null) return StandInServer.fail("This session is not available");
		if (!action.equals("yes") && !action.equals("no")) return StandInServer.fail("Choose yes or no");
		if (amount <= 0) return StandInServer.fail("Please enter the stake");
		JSONObject run = f.session.optJSONObject("session_run");
		if (!"open".equalsIgnoreCase(f.session.optString("status")) || run == null)
			return StandInServer.fail("The session is suspended; bets are not accepted now");
		if (!f.session.optBoolean("can_" + action)) return StandInServer.fail("You cannot bet " + action + " on this session now");
		String runId = body.optString("session_run_id");
		if (!runId.isEmpty() && !runId.equals(String.valueOf(run.opt("id"))))
			return StandInServer.fail("The session runs have changed; please try again");
		JSONObject account = user;
		if (pro) {
			account = proAccount(user, f.match);
			if (account == null) return StandInServer.fail("Subscribe to the Pro League of this match to bet with pro coins");
		}
		long balance = account.optLong("coins");
		if (amount > balance) return StandInServer.fail("Insufficient coins: this bet needs " + amount + " and you have " + balance);
		balance -= amount;
		account.put("coins", balance);
		Object runs = run.opt(action + "_run");
		JSONObject slip = new JSONObject().put("id", State.nextId("session_bet_slips")).put("user_id", user.optInt("id"))
				.put("pro_event", pro).put("match_id", f.match.opt("id")).put("session_id", f.session.optInt("id"))
				.put("session_run_id", run.opt("id")).put("runs", runs).put("action", action).put("coins_debited", amount)
				.put("coins_credited", 0).put("status", "placed").put("created_at", State.now());
		State.arr("session_bet_slips").put(slip);
		if (!pro) {
			State.addHistory(user, "session_bet_placed", -amount, "Session bet " + action + " " + runs + " on "
					+ f.session.optString("title")).put("session_bet_slip_id", slip.optInt("id"));
			user.put("total_bets_count", user.optInt("total_bets_count") + 1);
		}
		JSONObject shown = new JSONObject().put("id", slip.opt("id")).put("action", action).put("coins_debited", amount)
				.put("runs", runs).put("session_id", slip.opt("session_id"));
		return new JSONObject().put("balance", balance).put("bet_slip", shown).put("message", "Bet has been placed");
	}
}
