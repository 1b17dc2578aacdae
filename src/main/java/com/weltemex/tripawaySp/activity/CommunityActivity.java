/*
 * Community screen hosting one CommunityFragment, whose page is chosen by the header radio group:
 * 1 for the left button and 2 for any other checked id.
 */
package com.weltemex.tripawaySp.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.fragment.CommunityFragment;
import com.weltemex.tripawaySp.utils.AppManager;

/**
 * 社区：微游记与结伴同游，由标题栏的两个按钮切换
 */
public class CommunityActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private CommunityFragment communityFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		AppManager.getAppManager().addActivity(this);
		findViewById(R.id.layout_back_button).setOnClickListener(mOnClickListener);
		RadioGroup communityRg = (RadioGroup) findViewById(R.id.community_rg);
		communityRg.setOnCheckedChangeListener(this);
		communityFragment = new CommunityFragment();
		// The fragment is created once and kept in a field, so radio changes switch its page
		// instead of replacing it.
		getFragmentManager().beginTransaction().add(R.id.community_fragment_layout, communityFragment).commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.community_left_rb) {
			communityFragment.changeFragment(1);
		} else {
			communityFragment.changeFragment(2);
		}
	}
}
