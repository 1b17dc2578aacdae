/*
 * Plain holder for a tag with an int id, a name and a selected flag.
 */
package com.weltemex.tripawaySp.bean;

public class Label {
	private int tagId;
	private String tagName;
	/**
	 * Kept as a string, so checks must compare its text rather than test a boolean.
	 */
	private String selected;// yes/no

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}
}
