/*
 * A plain holder for a status entry: a title with its color value, body text and a custom flag,
 * all public and set through the constructor.
 */
package com.ralmeria.model;

public class Status {

	public String title;
	public int titleColor;
	public String text;
	public boolean custom;

	public Status(String title, int titleColor, String text, boolean custom) {
		this.title = title;
		this.titleColor = titleColor;
		this.text = text;
		this.custom = custom;
	}

	@Override
	public String toString() {
		return "Status{" +
				"title='" + title + '\'' +
				", titleColor=" + titleColor +
				", text='" + text + '\'' +
				", custom=" + custom +
				'}';
	}
}
