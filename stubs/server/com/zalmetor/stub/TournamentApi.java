/*
 * Stand-in server (see StandInServer): tournaments - the list, a tournament with its markets, a market with runners,
 * the tournament's articles (paged) and its fixtures (its matches; the app builds each one's weather links).
 */
package com.zalmetor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TournamentApi {
	private TournamentApi() {
	}

	public static void register(StandInServer server) {
		server.route("GET", "/api/v1/tournaments\\.json", req -> {
			JSONArray out = new JSONArray();
			JSONArray all = State.arr("tournaments");
			for (int i = 0; i < all.length(); i++) {
				JSONObject t = Sport.tournamentView(all.getJSONObject(i));
				t.put("id", String.valueOf(t.opt("id")));
				out.put(StandInServer.wrap("tournament", t));
			}
			return new JSONObject().put("tournaments", out);
		});

		server.route("GET", "/api/v1/tournaments/(\\d+)\\.json", req -> {
			JSONObject t = Sport.tournament(req.group(1));
			JSONArray markets = new JSONArray();
			JSONArray all = Sport.list(t, "markets");
			for (int i = 0; i < all.length(); i++) markets.put(StandInServer.wrap("market", Sport.marketView(all.getJSONObject(i), false)));
			return new JSONObject().put("tournament", Sport.tournamentView(t)).put("markets", markets);
		});

		// {tournament:{..., market:{..., runners}}}: the market sits inside the tournament
		server.route("GET", "/api/v1/tournaments/(\\d+)/markets/(\\d+)\\.json", req -> {
			JSONObject t = Sport.tournament(req.group(1));
			Sport.Found f = Sport.market(req.group(2));
			if (f == null || f.tournament != t) throw new StandInServer.HttpError(404, "No market " + req.group(2) + " in this tournament");
			return new JSONObject().put("tournament", Sport.tournamentView(t).put("market", Sport.marketView(f.market, true)));
		});

		// fixtures: the tournament's matches in start order
		server.route("GET", "/api/v1/tournaments/(\\d+)/fixtures\\.json", req -> {
			JSONObject t = Sport.tournament(req.group(1));
			java.util.List<JSONObject> mine = new java.util.ArrayList<>();
			JSONArray all = State.arr("matches");
			for (int i = 0; i < all.length(); i++) {
				JSONObject ref = all.getJSONObject(i).optJSONObject("tournament");
				if (ref != null && ref.optInt("id") == t.optInt("id")) mine.add(all.getJSONObject(i));
			}
			mine.sort((a, b) -> a.optString("start_time").compareTo(b.optString("start_time")));
			JSONArray out = new JSONArray();
			for (JSONObject m : mine) out.put(StandInServer.wrap("match", Sport.matchView(m)));
			return new JSONObject().put("matches", out);
		});

		// articles of a tournament (paged, 3 a page, so a tournament's few articles run over pages, with the tournament);
		// other articles.json queries go on to the next route
		server.route("GET", "/api/v1/articles\\.json", req -> {
			if (req.query("tournament_id") == null) return null;
			JSONObject t = Sport.tournament(req.query("tournament_id"));
			JSONObject o = StandInServer.page(MarketApi.articles("tournament_id", t.opt("id")), req, 3, "articles");
			return o.put("tournament", Sport.tournamentView(t));
		});
	}
}
