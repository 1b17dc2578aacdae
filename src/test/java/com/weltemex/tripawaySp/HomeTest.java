/*
 * Checks the home screen's header and its tile grid for a person's account and an organisation's
 * account. The helper open clicks one tile and reports which screen, if any, that click started. A
 * person gets eight tiles with a visible last label and header links to profile editing and the
 * about screen. An organisation gets the last label hidden and different targets. The nickname
 * refresh is driven by rewriting the local user record and then sending the broadcast the screen
 * listens for.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.weltemex.tripawaySp.activity.ClubJoinActivity;
import com.weltemex.tripawaySp.activity.CustomerTravelAlone;
import com.weltemex.tripawaySp.activity.EditUserInfoActivity;
import com.weltemex.tripawaySp.activity.HomeActivity;
import com.weltemex.tripawaySp.activity.LeadershipTralver;
import com.weltemex.tripawaySp.activity.MyOrderActivity;
import com.weltemex.tripawaySp.activity.SettingAboutAppActivity;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

	/**
	 * Builds the tile's view through the adapter and clicks with position and id both equal to the
	 * tile index. getNextStartedActivity removes the intent it returns, so each call reports only
	 * what this click started, or null when nothing was.
	 */
	private String open(HomeActivity home, int tile) {
		GridView grid = (GridView) home.findViewById(R.id.home_gridview);
		grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
		Intent next = shadowOf(home).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void personShowsUserAndEightTilesThatOpenTheirScreens() throws Exception {
		loginAs("10001");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("导游小王", ((TextView) home.findViewById(R.id.home_nickname_tv)).getText().toString());
		GridView grid = (GridView) home.findViewById(R.id.home_gridview);
		assertEquals(8, grid.getAdapter().getCount());
		View last = grid.getAdapter().getView(7, null, grid);
		assertEquals(View.VISIBLE, last.findViewById(R.id.homeItemtv).getVisibility());
		assertEquals(MyOrderActivity.class.getName(), open(home, 1));
		// For a person, tile 2 is expected to start no screen.
		assertNull(open(home, 2));
		assertEquals(LeadershipTralver.class.getName(), open(home, 3));
		assertEquals(ClubJoinActivity.class.getName(), open(home, 7));

		home.findViewById(R.id.home_user_layout).performClick();
		assertEquals(EditUserInfoActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.home_about_tv).performClick();
		assertEquals(SettingAboutAppActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The new nickname is written to the local database first; the broadcast alone makes the
		// screen reread it, which happens asynchronously.
		UserInfo changed = UserInfoDB.getInstance().queryUserInfoById("10001");
		changed.setNickname("小王");
		UserInfoDB.getInstance().insertData(changed);
		home.sendBroadcast(new Intent("com.weltemex.modifyUserInfo"));
		waitFor(() -> "小王".equals(((TextView) home.findViewById(R.id.home_nickname_tv)).getText().toString()));
	}

	@Test
	public void organisationHidesTheLastTile() throws Exception {
		loginAs("10003");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.home_gridview);
		View last = grid.getAdapter().getView(7, null, grid);
		assertEquals(View.GONE, last.findViewById(R.id.homeItemtv).getVisibility());
		// For an organisation, tile 3 opens the organisation's itinerary list in place of the
		// member's, and tile 7 opens nothing.
		assertEquals(CustomerTravelAlone.class.getName(), open(home, 3));
		assertNull(open(home, 7));
	}
}
