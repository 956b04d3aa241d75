/*
 * Immutable pair of a label and its text, both set only through the constructor.
 */
package com.caltador.custom.bean;

/**
 * 联系人详情中的一行：标题与内容（号码）
 */
public class ContactInfoItem {
	private String title;
	private String content;

	public ContactInfoItem(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
