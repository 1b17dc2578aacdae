/*
 * Describes an organisation role by name, code, type and permission strings. It is Parcelable so a
 * UserInfo can carry it inside its own parcel. writeToParcel writes the four strings in declared
 * order, the Parcel constructor reads them back in that same order, and CREATOR builds instances
 * and arrays for the Parcel framework.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrgRole implements Parcelable {
	private String roleName;
	private String roleCode;
	private String roleType;
	private String permission;

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public OrgRole() {
	}

	/**
	 * Reached both through CREATOR directly and through readParcelable when a UserInfo is
	 * unpacked.
	 */
	public OrgRole(Parcel in) {
		roleName = in.readString();
		roleCode = in.readString();
		roleType = in.readString();
		permission = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(roleName);
		dest.writeString(roleCode);
		dest.writeString(roleType);
		dest.writeString(permission);
	}

	public static final Parcelable.Creator<OrgRole> CREATOR = new Parcelable.Creator<OrgRole>() {

		@Override
		public OrgRole createFromParcel(Parcel source) {
			return new OrgRole(source);
		}

		@Override
		public OrgRole[] newArray(int size) {
			return new OrgRole[size];
		}
	};
}
