/*
 * Holds two child fragments in R.id.community_content and switches between them. MicroBlogFragment
 * is added when the view is created; GoWithFragment is added the first time changeFragment picks
 * it and shown or hidden afterwards. fragmentList records which children have been added, so
 * changeFragment knows whether to add or show.
 */
package com.weltemex.tripawaySp.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltemex.tripawaySp.R;

import java.util.ArrayList;

public class CommunityFragment extends BaseFragment {
	private GoWithFragment mGoWithFragment;
	private MicroBlogFragment mMicroBlogFragment;
	/**
	 * Children already added to the container; changeFragment's contains check reads it.
	 */
	private ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View communityFragment = inflater.inflate(
				R.layout.community_fragment, container, false);
		mMicroBlogFragment = new MicroBlogFragment();
		mGoWithFragment = new GoWithFragment();
		// The micro-blog child is added on each view creation, so repeated creation adds it to the
		// list again.
		fragmentList.add(mMicroBlogFragment);
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.community_content, mMicroBlogFragment)
				.commit();
		return communityFragment;
	}

	/**
	 * Index 1 shows the micro-blog child; any other value, including 0 or negatives, shows the
	 * go-with child.
	 */
	public void changeFragment(int index) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		if (index == 1) {
			fragmentTransaction.hide(mGoWithFragment);
			fragmentTransaction.show(mMicroBlogFragment);
			fragmentTransaction.commit();
		} else {
			fragmentTransaction.hide(mMicroBlogFragment);
			// Only the first switch to go-with adds it; later switches just show it, so it is
			// never added twice.
			if (!fragmentList.contains(mGoWithFragment)) {
				fragmentList.add(mGoWithFragment);
				fragmentTransaction.add(R.id.community_content, mGoWithFragment)
						.commit();
			} else {
				fragmentTransaction.show(mGoWithFragment);
				fragmentTransaction.commit();
			}

		}

	}

}
