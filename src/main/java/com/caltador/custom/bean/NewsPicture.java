/*
 * Plain data holder for a news picture: string id, title and content, each with a getter and
 * setter and no other logic.
 */
package com.caltador.custom.bean;

/**
 * 新闻图片：id、标题，content 为图片在服务器上的路径
 */
public class NewsPicture {
	private String id;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
