/*
 * Holds shared string constants: names of the favourites and notebook databases and tables, key
 * strings for news, wall chat, markets, commentary, runners, bet history and saved user data, and
 * preference and push settings names. Many keys come in pairs: a generic value such as "id" and a
 * _PUT form with a distinct value. Every member is static, so the class is read without creating
 * an instance.
 */
package com.zalmetor;

public class Match_Market_Betfair_favouriteDB_constant {
	/**
	 * As a static final String with a literal value, this is a compile-time constant that is
	 * copied into each class reading it, so changing it needs those classes rebuilt.
	 */
	public static final String URL_CONSTANT = "http://staging.example";
	/**
	 * This is the only non-final field: any code may reassign it at run time, and every reader in
	 * the process sees the latest value.
	 */
	public static String IMAGE_CACHE_DIR = "";

	/*
	 * Database Constants for Favourite Market
	 */
	public static final String DATABASE_NAME = "Betfair_favouriteDBlist.db";
	/**
	 * MatchOddsHeader writes this table name literally in its SELECT statements, so renaming it
	 * here alone would leave those queries on the old name.
	 */
	public static final String TABLE_NAME = "Marketfav";
	public static final String DB_Empty_Msg = "No records to display";

	// For News Constants
	public static final String NEWS_ARTICLE_ID = "id";
	/**
	 * The _PUT value gives a distinct name to a field whose own key is the generic "id"; for
	 * example, NEWS_ARTICLE_ID "id" pairs with NEWS_ARTICLE_ID_PUT "article_id".
	 */
	public static final String NEWS_ARTICLE_ID_PUT = "article_id";
	public static final String NEWS_ARTICLE_THUMB = "thumb";
	public static final String NEWS_ARTICLE_TITLE = "title";
	public static final String NEWS_ARTICLE_PUBLISH_DATE = "publish_date";

	// For Wall chat data construction
	public static final String WALLCHAT_ID = "id";
	public static final String WALLCHAT_ID_PUT = "chat_id";
	/**
	 * WALLCHAT_ID and WALLCHAT_USER_ID are the same string "id", so they cannot be told apart by
	 * value; only their _PUT partners differ.
	 */
	public static final String WALLCHAT_USER_ID = "id";
	public static final String WALLCHAT_USER_ID_PUT = "wallchat_user_id";
	public static final String WALLCHAT_MESSAGE = "message";
	public static final String WALLCHAT_USER_NAME = "username";
	public static final String WALLCHAT_USER_PHOTO = "photo";
	public static final String WALLCHAT_CREATED_AT = "created_at";
	public static final String WALLCHAT_MUID = "muid";

	// Market Object Constants
	public static final String RUNNER_ID = "id";
	/**
	 * RUNNER_ID, MARKET_ID, MATCH_ID and TOURNAMENT_ID all equal "id", and RUNNER_STATUS,
	 * MARKET_STATUS and SCORE_STATUS all equal "status". A map keyed by these values therefore
	 * keeps only one entry per shared string.
	 */
	public static final String RUNNER_ID_PUT = "runner_id";
	public static final String RUNNER_STATUS = "status";
	public static final String RUNNER_STATUS_PUT = "runner_status";
	public static final String BACK = "back";
	public static final String LAY = "lay";
	public static final String MARKET_ID = "id";
	public static final String MARKET_ID_PUT = "market_id";
	public static final String MARKET_STATUS = "status";
	public static final String MARKET_STATUS_PUT = "market_status";
	public static final String SCORE = "score";
	/**
	 * SCORE_STATUS_PUT pairs with SCORE_STATUS further down, not with SCORE on the line above.
	 */
	public static final String SCORE_STATUS_PUT = "score_status";
	public static final String PLAY_STATUS = "play_status";
	public static final String SCORE_STATUS = "status";
	public static final String SEQUENCE_STRING = "sequence_string";
	public static final String START_TIME = "start_time";
	public static final String MATCH_ID = "id";
	public static final String MATCH_ID_PUT = "match_id";
	public static final String TITLE = "title";
	public static final String TOURNAMENT_ID = "id";
	public static final String TOURNAMENT_ID_PUT = "tournament_id";
	public static final String TOURNAMENT_TITLE = "tournament_name";
	public static final String MARKET_URL = "market_url";

	// Commentry object constants
	public static final String COMMENTRY_BALL_NUMBER = "ball_number";
	public static final String COMMENTRY_COMMENT = "comment";
	public static final String COMMENTRY_CURRENT_PAGE_NO = "page_num";
	public static final String COMMENTRY_ID = "id";
	public static final String COMMENTRY_PROVIDER = "provider";
	public static final String COMMENTRY_PROVIDER_UID = "provider_uid";
	public static final String COMMENTRY_TOTAL = "total";
	public static final String COMMENTRY_TOTAL_PAGES = "total_pages";

	// Runners object constants
	public static final String BWLTEAM_NAME = "bwlteamname";
	/**
	 * TEAM1 and TEAM2 hold the same values as My_HISTORY_BET_SLIP_MATCH_TEAM1 and
	 * My_HISTORY_BET_SLIP_MATCH_TEAM2.
	 */
	public static final String BATTEAM_NAME = "batteamname";
	public static final String BWLTEAM_DESC = "bwlteamdesc";
	public static final String BATTEAM_DESC = "batteamdesc";
	public static final String TEAM1 = "team1";
	public static final String TEAM2 = "team2";

	// For betfaire type object constants
	public static final String BETFAIR_SELECTION_ID = "betfair_selection_id";
	public static final String BETFAIR_RUNNER_NAME = "betfair_runner_name";
	public static final String BETFAIR_MARKET_ID = "betfair_market_id";
	public static final String CAN_BACK = "can_back";
	public static final String CAN_LAY = "can_lay";
	public static final String BETFAIRE_EVENT_ID = "betfair_event_id";
	public static final String BETFAIR_MARKET_TYPE = "betfair_market_type";

	// For getting User preferences
	public static final String LAGAOKHAO_Login_PREFERENCES = "lagaokhao_login_pref";
	/**
	 * These two values name preference files rather than fields; the REMEMBER_ values after them
	 * are keys, with REMEMBER_ID "id" paired to REMEMBER_ID_PUT "users_id".
	 */
	public static final String LAGAOKHAO_Match_PREFERENCES = "lagaokhao_match_pref";
	public static final String REMEMBER_ID = "id";
	public static final String REMEMBER_ID_PUT = "users_id";
	public static final String REMEMBER_USERNAME = "username";
	public static final String REMEMBER_EMAIL = "email";
	public static final String REMEMBER_PHOTO = "photo";
	public static final String REMEMBER_RANK = "rank";
	public static final String REMEMBER_COINS = "coins";
	public static final String REMEMBER_TOTAL_BETS_COUNT = "total_bets_count";
	public static final String REMEMBER_WON_BETS_COUNT = "won_bets_count";
	public static final String REMEMBER_AUTH_TOKEN = "auth_token";

	public static final String PHOTO = "photo";

	public static final String My_HISTORY_ID = "id";
	public static final String My_HISTORY_ID_PUT = "user_id";
	/**
	 * The value starts with an underscore, so it does not equal a plain "type" key.
	 */
	public static final String My_HISTORY_TYPE = "_type";
	public static final String My_HISTORY_COINS = "coins";
	public static final String My_HISTORY_CREATED_AT = "created_at";

	public static final String My_HISTORY_BET_SLIP_ID = "id";
	/**
	 * Bet-slip keys follow the same pattern: each id-like key is "id", and its _PUT form names the
	 * owner, as in runner_id, market_id, match_id and tournament_id.
	 */
	public static final String My_HISTORY_BET_SLIP_ID_PUT = "betslip_id";
	public static final String My_HISTORY_BET_SLIP_RUNNER_ID = "id";
	public static final String My_HISTORY_BET_SLIP_RUNNER_ID_PUT = "runner_id";
	public static final String My_HISTORY_BET_SLIP_BETFAIR_MARKET_TYPE = "betfair_market_type";
	public static final String My_HISTORY_BET_SLIP_BETFAIR_RUNNER_NAME = "betfair_runner_name";
	public static final String My_HISTORY_BET_SLIP_MARKET_ID = "id";
	public static final String My_HISTORY_BET_SLIP_MARKET_ID_PUT = "market_id";
	public static final String My_HISTORY_BET_SLIP_MATCH_ID = "id";
	public static final String My_HISTORY_BET_SLIP_MATCH_ID_PUT = "match_id";
	public static final String My_HISTORY_BET_SLIP_MATCH_TITLE = "title";
	public static final String My_HISTORY_BET_SLIP_MATCH_TITLE_PUT = "match_title";
	public static final String My_HISTORY_BET_SLIP_MATCH_START_TIME = "start_time";
	public static final String My_HISTORY_BET_SLIP_MATCH_START_TIME_PUT = "match_start_time";
	public static final String My_HISTORY_BET_SLIP_MATCH_TEAM1 = "team1";
	public static final String My_HISTORY_BET_SLIP_MATCH_TEAM2 = "team2";
	/**
	 * MATCH_START_TIME and TOURNAMENT_START_TIME share the value "start_time", and only their _PUT
	 * forms differ; TOURNAMENT_END_TIME has no _PUT partner.
	 */
	public static final String My_HISTORY_BET_SLIP_TOURNAMENT_START_TIME = "start_time";
	public static final String My_HISTORY_BET_SLIP_TOURNAMENT_START_TIME_PUT = "tournament_start_time";
	public static final String My_HISTORY_BET_SLIP_TOURNAMENT_END_TIME = "end_time";
	public static final String My_HISTORY_BET_SLIP_TOURNAMENT_ID = "id";
	public static final String My_HISTORY_BET_SLIP_TOURNAMENT_ID_PUT = "tournament_id";
	public static final String My_HISTORY_BET_SLIP_TOURNAMENT_TITLE = "title";
	public static final String My_HISTORY_BET_SLIP_TOURNAMENT_TITLE_PUT = "tournament_title";
	public static final String My_HISTORY_BET_SLIP_ACTION = "actions";
	public static final String My_HISTORY_BET_SLIP_STATUS = "status";
	public static final String My_HISTORY_BET_SLIP_COINS_CREDITED = "coins_credited";
	public static final String My_HISTORY_BET_SLIP_LIABITILITY = "liability";
	public static final String My_HISTORY_BET_SLIP_ODDS = "odds";
	public static final String My_HISTORY_BET_SLIP_STAKE = "stake";

	/*
	 * Database Constants for Notebook
	 */
	public static final String DATABASE_NAME_NOTEBOOK = "Notebookmatch.db";
	/**
	 * Notebook data uses two further database files, each with its own table, separate from the
	 * favourites database named above.
	 */
	public static final String TABLE_NAME_NOTEBOOK = "Notebook_Match";
	public static final String DATABASE_NAME_NOTEBOOK_BET = "NotebookmatchbetDB.db";
	public static final String TABLE_NAME_NOTEBOOK_BET = "NotebookBET_MatchDB";

	// Extra data for Intent variable
	public static final String EXTRA_MESSAGE = "message";
	// For push registration with Play Services
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * These are key strings for stored push registration data, not the data itself.
	 */
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String SENDER_ID = "YOUR_SENDER_ID";

}
