/*
 * Holds four separate lists of strings, for interests, spheres, footprints and club types. None is
 * initialized, so each getter returns null until its setter runs, and callers must check before
 * iterating. The setters store the given list itself, not a copy.
 */
package com.weltemex.tripawaySp.bean;

import java.util.List;

public class Tags {
	private List<String> interests;
	private List<String> spheres;
	private List<String> footprints;
	private List<String> clubTypes;

	public List<String> getInterests() {
		return interests;
	}

	public void setInterests(List<String> interests) {
		this.interests = interests;
	}

	public List<String> getSpheres() {
		return spheres;
	}

	public void setSpheres(List<String> spheres) {
		this.spheres = spheres;
	}

	public List<String> getFootprints() {
		return footprints;
	}

	public void setFootprints(List<String> footprints) {
		this.footprints = footprints;
	}

	public List<String> getClubTypes() {
		return clubTypes;
	}

	public void setClubTypes(List<String> clubTypes) {
		this.clubTypes = clubTypes;
	}
}
