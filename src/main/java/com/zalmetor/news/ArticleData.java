/*
 * Holds one article's fields: the code reading the detail reply fills them through the setters,
 * and the screen reads title, date, content and image address back through the getters.
 */
package com.zalmetor.news;

/**
 * One article as read from the article detail reply.
 */
public class ArticleData {
	private int id;
	private String title;
	private String preview;
	/**
	 * Kept as text, exactly as given; it is never parsed as a date here, so any format reaches the
	 * caller unchanged.
	 */
	private String publishedDate;
	private String content;
	private String imageUrl;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
