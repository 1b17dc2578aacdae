/*
 * Plain holder for a language with an int id, a short name, a full name and a selected flag.
 */
package com.weltemex.tripawaySp.bean;

public class Language {
	private int languageId;
	private String shortName;
	private String langName;
	/**
	 * This can also be null or some other string, so a check should compare against the expected
	 * text.
	 */
	private String selected;// yes/no

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getLangName() {
		return langName;
	}

	public void setLangName(String langName) {
		this.langName = langName;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}
}
