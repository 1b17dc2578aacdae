/*
 * Plain Java-serializable holder for a friend's photo URL, name, place of origin and an int flag,
 * filled either by the four-argument constructor or by the setters.
 */
package com.weltemex.tripawaySp.bean;

import java.io.Serializable;

public class Friend implements Serializable
{

	/**
	 * Fixed at 1, so serialized forms stay readable while the value is unchanged. Changing it
	 * makes streams written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public Friend()
	{

	}

	public Friend(String photoUrl, String friendName, String friendOriginPlace, int friendFlag)
	{
		this.photoUrl = photoUrl;
		this.friendName = friendName;
		this.friendOriginPlace = friendOriginPlace;
		this.friendFlag = friendFlag;
	}
	private String photoUrl;
	private String friendName;
	private String friendOriginPlace;
	private int friendFlag;

	public String getPhotoUrl()
	{
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl)
	{
		this.photoUrl = photoUrl;
	}

	public String getFriendName()
	{
		return friendName;
	}

	public void setFriendName(String friendName)
	{
		this.friendName = friendName;
	}

	public String getFriendOriginPlace()
	{
		return friendOriginPlace;
	}

	public void setFriendOriginPlace(String friendOriginPlace)
	{
		this.friendOriginPlace = friendOriginPlace;
	}

	public int getFriendFlag()
	{
		return friendFlag;
	}

	public void setFriendFlag(int friendFlag)
	{
		this.friendFlag = friendFlag;
	}
}
