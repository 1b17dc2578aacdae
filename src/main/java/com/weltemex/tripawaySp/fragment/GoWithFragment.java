/*
 * Shows three tabbed lists of travel-companion entries ("latest", "hot" and "newest") as pages of
 * a ViewPager, with a RadioGroup above it acting as the tab bar. onCreateView binds the views and
 * calls initViewPage, which builds the three ListViews and fills each through its own init method.
 * It then hands them to GuidePageAdapter in a fixed order: index 0 latest, 1 hot, 2 newest. Tab
 * taps (onCheckedChanged) and page swipes (GuidePageChangeListener.onPageSelected) keep the tab
 * text colour, the dot under each tab and the pager position in step. Tapping any row opens
 * GoWithDetailActivity.
 */
package com.weltemex.tripawaySp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.activity.GoWithDetailActivity;
import com.weltemex.tripawaySp.adapter.GoWithListAdapter;
import com.weltemex.tripawaySp.bean.GoWithInfo;

import java.util.ArrayList;

public class GoWithFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	
	protected static final String TAG = "GoWithFragment";
	
	/**
	 * 切换layoutList
	 */
	private RadioGroup mRadioGroup;
	
	private RadioButton latestButton;
	
	private RadioButton hotButton;
	
	private RadioButton newestButton;
	
	private ImageView latestPoint;
	
	private ImageView hotPoint;

	private ImageView newestPoint;
	
	/**
	 * 发布新结伴
	 */
	private ImageView addGoWithButton;
	
	/**
	 * viewpager 适配器view 集合
	 */
	private ViewPager mGoWithPager;
	
	/**
	 * Page order here (latest, hot, newest) is the index contract shared with setCurrentItem in
	 * onCheckedChanged and with position in onPageSelected; reordering the adds means changing
	 * both.
	 */
	private ArrayList<View> mPageViews;
	
	/**
	 * 最新
	 */
	private ListView latestGoWithListview;
	
	private GoWithListAdapter latestAdapter;
	
	/**
	 * These lists are created once per fragment instance, not per view; each initViewPage run
	 * appends seven more entries to the list the adapter already holds.
	 */
	private ArrayList<GoWithInfo> latestGoWithList = new ArrayList<GoWithInfo>();
	
	/**
	 * 热门
	 */
	private ListView hotGoWithListview;
	
	private GoWithListAdapter hotAdapter;
	
	private ArrayList<GoWithInfo> hotGoWithList = new ArrayList<GoWithInfo>();
	
	/**
	 * 最新发布
	 */
	private ListView newestGoWithListview;
	
	private GoWithListAdapter newestAdapter;
	
	private ArrayList<GoWithInfo> newestGoWithList = new ArrayList<GoWithInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager attaches the returned view to
		// container itself.
		View myGoWith = inflater.inflate(R.layout.go_with_fragment, container, false);
		mRadioGroup = (RadioGroup) myGoWith.findViewById(R.id.top_radio_group);
		
		latestButton = (RadioButton) myGoWith.findViewById(R.id.latest_go_with_table);
		
		hotButton = (RadioButton)myGoWith.findViewById(R.id.hot_go_with_table);
		
		newestButton = (RadioButton)myGoWith.findViewById(R.id.newest_go_with_table);
		
		latestPoint = (ImageView)myGoWith.findViewById(R.id.latest_point);
		
		hotPoint = (ImageView)myGoWith.findViewById(R.id.hot_point);
		
		newestPoint = (ImageView)myGoWith.findViewById(R.id.newest_point);

		mGoWithPager = (ViewPager)myGoWith.findViewById(R.id.go_with_viewpager);
		
		addGoWithButton = (ImageView)myGoWith.findViewById(R.id.add_go_with_button);
		
		mRadioGroup.setOnCheckedChangeListener(this);
		// The click listener set here is the inherited onMfragmentClick, not this class's onClick.
		addGoWithButton.setOnClickListener(onMfragmentClick);
		
		//隐藏发布按钮
		addGoWithButton.setVisibility(View.GONE);
		
		// Must run after mGoWithPager is bound, since initViewPage sets the pager's adapter and
		// page listener.
		initViewPage();
		return myGoWith;
	}



	private void initViewPage() {
		
		// The page views are inflated with a null parent so the pager can add them later in
		// instantiateItem; the layout's root must be a ListView or the casts below throw
		// ClassCastException.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		mPageViews = new ArrayList<View>();
		latestGoWithListview = (ListView) inflater.inflate(R.layout.go_with_listview_layout, null);
		hotGoWithListview = (ListView) inflater.inflate(R.layout.go_with_listview_layout, null);
		newestGoWithListview = (ListView) inflater.inflate(R.layout.go_with_listview_layout, null);
		mPageViews.add(latestGoWithListview);
		mPageViews.add(hotGoWithListview);
		mPageViews.add(newestGoWithListview);
		// The lists are filled and their adapters set before the pager adapter is attached, so
		// each page has rows the first time it is shown.
		initLastListView();
		initHotListView();
		initNewestListView();
		mGoWithPager.setAdapter(new GuidePageAdapter());
		mGoWithPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	/**
	 * 最新
	 */
	private void initLastListView() {
		// des grows by one suffix each pass, so item k (from 1) carries k copies of the suffix and
		// descriptions lengthen down the list; the loop always adds exactly seven entries.
		String des = "多少看港口费冻死了了考试的购房撒了看了看开始到喀什了";
		
		for (int i = 0; i < 7; i++) {
			GoWithInfo goWithInfo = new GoWithInfo();
			goWithInfo.setAuthorName("发顺丰");
			goWithInfo.setAuthorPhotoUrl("http://img.example/images/upload/photo_mthumb.jpg");
			goWithInfo.setCreateDate("2014-03-14");
			goWithInfo.setGoWithAddress("洛杉矶-纽约-火星-月球一日游");
			des = des+"撒看开始到喀什了";
			goWithInfo.setGoWithDes(des);
			goWithInfo.setInvitePeopleNum("3");
			goWithInfo.setResponcePeopleNum("13");
			latestGoWithList.add(goWithInfo);
		}
		// The adapter is given the list itself, so later changes to latestGoWithList need a
		// notifyDataSetChanged on latestAdapter to show.
		latestAdapter = new GoWithListAdapter(getActivity(), latestGoWithList);
		latestGoWithListview.setAdapter(latestAdapter);
		latestGoWithListview.setOnItemClickListener(latestOnItemClickListener);
	}
	
	/**
	 * 热门
	 */
	private void initHotListView() {
		
		// Unlike the other two tabs, every entry here gets the same fixed description.
		for (int i = 0; i < 7; i++) {
			GoWithInfo goWithInfo = new GoWithInfo();
			goWithInfo.setAuthorName("热门结伴");
			goWithInfo.setAuthorPhotoUrl("http://img.example/images/upload/photo_mthumb.jpg");
			goWithInfo.setCreateDate("2014-03-14");
			goWithInfo.setGoWithAddress("洛杉矶-纽约-火星-月球一日游");
			goWithInfo.setGoWithDes("法国的方式了" +
					"多少看港口费冻死了了考试的购房撒了看了看开始到喀什了看法了卡死了路上的看到开始了快速离开了考试的肯定时间的空间的境况");
			goWithInfo.setInvitePeopleNum("3");
			goWithInfo.setResponcePeopleNum("13");
			hotGoWithList.add(goWithInfo);
		}
		hotAdapter = new GoWithListAdapter(getActivity(), hotGoWithList);
		hotGoWithListview.setAdapter(hotAdapter);
		hotGoWithListview.setOnItemClickListener(hotOnItemClickListener);
	}
	
	/**
	 * 最新发布
	 */
	private void initNewestListView() {
		String des = "多少看港口费冻死了了考试的购房撒了看了看开始到喀什了";
		
		for (int i = 0; i < 7; i++) {
			GoWithInfo goWithInfo = new GoWithInfo();
			goWithInfo.setAuthorName("最新发布");
			goWithInfo.setAuthorPhotoUrl("http://img.example/images/upload/photo_mthumb.jpg");
			goWithInfo.setCreateDate("2014-03-14");
			goWithInfo.setGoWithAddress("洛杉矶-纽约-火星-月球一日游");
			des = des+"撒了看了看开始到喀什了";
			goWithInfo.setGoWithDes(des);
			goWithInfo.setInvitePeopleNum("3");
			goWithInfo.setResponcePeopleNum("13");
			newestGoWithList.add(goWithInfo);
		}
		newestAdapter = new GoWithListAdapter(getActivity(), newestGoWithList);
		newestGoWithListview.setAdapter(newestAdapter);
		newestGoWithListview.setOnItemClickListener(newestOnItemClickListener);
	}
	
	/**
	 * position and id are ignored and no extras are put on the Intent, so every row opens the same
	 * detail screen; animationOpen from the base class runs after startActivity.
	 */
	private AdapterView.OnItemClickListener latestOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(),GoWithDetailActivity.class);
			GoWithFragment.this.startActivity(intent);
			animationOpen();
		}
		
	};
	
	private AdapterView.OnItemClickListener hotOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(),GoWithDetailActivity.class);
			GoWithFragment.this.startActivity(intent);
			animationOpen();
		}
		
	};
	
	private AdapterView.OnItemClickListener newestOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(),GoWithDetailActivity.class);
			GoWithFragment.this.startActivity(intent);
			animationOpen();
		}
		
	};
	
	/**
	 * Serves the three prebuilt views from mPageViews; each view doubles as its own page key,
	 * which is why isViewFromObject can compare by identity.
	 */
	private class GuidePageAdapter extends PagerAdapter{
		
		public int getCount() {
			return mPageViews.size();
		}
		
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		
		/**
		 * The inherited PagerAdapter default returns POSITION_UNCHANGED, so notifyDataSetChanged
		 * on this adapter never rebuilds or reorders pages.
		 */
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		/**
		 * The view is only detached from the pager, not dropped from mPageViews, so a later
		 * instantiateItem re-adds the same ListView with its adapter and scroll state.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}
		
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageViews.get(position));
			return mPageViews.get(position);
		}
		
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state across configuration changes.
			return null;
		}
		
		public void startUpdate(View container) {
		}
		
		public void finishUpdate(View container) {
		}
	}
	
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		
		public void onPageScrollStateChanged(int state) {

		}
		
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		/**
		 * Clears all three tabs and then highlights and checks the one for the page, so a tap on
		 * that tab later still moves the pager. Any index other than 0 or 1 is the newest tab.
		 */
		public void onPageSelected(int position) {
			
			// Colours are looked up on every page change, which needs the fragment to be attached;
			// getActivity() is null otherwise.
			int color = getActivity().getResources().getColor(R.color.dark_gray);
			int selectColor = getActivity().getResources().getColor(R.color.title_bg);
			latestButton.setTextColor(color);
			hotButton.setTextColor(color);
			newestButton.setTextColor(color);
			latestPoint.setVisibility(View.INVISIBLE);
			hotPoint.setVisibility(View.INVISIBLE);
			newestPoint.setVisibility(View.INVISIBLE);
			
			if (position == 0) {
				latestButton.setTextColor(selectColor);
				latestPoint.setVisibility(View.VISIBLE);
				latestButton.setChecked(true);
			} else if (position == 1) {
				hotButton.setTextColor(selectColor);
				hotPoint.setVisibility(View.VISIBLE);
				hotButton.setChecked(true);
			} else {
				newestButton.setTextColor(selectColor);
				newestPoint.setVisibility(View.VISIBLE);
				newestButton.setChecked(true);
			}
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// onCheckedChanged and onPageSelected call into each other once: setCurrentItem here
		// reaches onPageSelected, whose setChecked on an already-checked button does not fire this
		// listener again, so the exchange stops.
		int color = getActivity().getResources().getColor(R.color.dark_gray);
		int selectColor = getActivity().getResources().getColor(R.color.title_bg);
		
		latestButton.setTextColor(color);
		hotButton.setTextColor(color);
		newestButton.setTextColor(color);
		
		latestPoint.setVisibility(View.INVISIBLE);
		hotPoint.setVisibility(View.INVISIBLE);
		newestPoint.setVisibility(View.INVISIBLE);
		
		// A checkedId matching none of the three cases leaves every tab greyed and the pager where
		// it was.
		switch (checkedId) {
		case R.id.latest_go_with_table:
				latestButton.setTextColor(selectColor);
				latestPoint.setVisibility(View.VISIBLE);
				
				// Index 0 is latestGoWithListview, per the add order in initViewPage.
				mGoWithPager.setCurrentItem(0);
			
			break;
		case R.id.hot_go_with_table:
				hotButton.setTextColor(selectColor);
				hotPoint.setVisibility(View.VISIBLE);
				
				mGoWithPager.setCurrentItem(1);
				
				break;
		case R.id.newest_go_with_table:
				newestButton.setTextColor(selectColor);
				newestPoint.setVisibility(View.VISIBLE);
				
				mGoWithPager.setCurrentItem(2);
				
				break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// The publish button is wired to onMfragmentClick in onCreateView, so this method is not
		// reached from that button.
		switch (v.getId()) {
		case R.id.add_go_with_button:
			break;
			
		default:
			break;
		}
	}
	
}
