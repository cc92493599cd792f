package com.zalmetor.helper;

/**
 * Server addresses built from parameters. Hosts follow the neighbouring list URLs of each
 * server family (news articles, match wall).
 */
public class APIHelper {

	/** Path (after ".../api/v1") where the Facebook friends a user invited are reported. */
	public static String INVITE_FRIENDS = "/users/invite_friends.json";

	/** One article of the news feed (the list is newsfeed.example/api/v1/articles.json). */
	public static String getArticleDetailUrl(String articleId) {
		return "http://newsfeed.example/api/v1/articles/" + articleId + ".json";
	}

	/**
	 * Where a chat message of the match is posted; the same resource the match wall reads its
	 * messages from (GET chatwall.example/api/v1/matches/{id}/wall_messages.json).
	 */
	public static String getSendMessageURL(String matchId) {
		return "http://chatwall.example/api/v1/matches/" + matchId + "/wall_messages.json";
	}
}
