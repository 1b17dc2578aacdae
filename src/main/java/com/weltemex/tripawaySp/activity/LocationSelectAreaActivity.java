/*
 * Lists the child areas of 中国 from the local database and passes the caller's current area id to
 * getAreaListByPid. The tapped name is returned to the caller as the area extra.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.AreaInfo;
import com.weltemex.tripawaySp.db.SqliteDBHelper;
import com.weltemex.tripawaySp.utils.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择所在城市：中国的地区列表，当前城市排在最前，选中后返回 area
 */
public class LocationSelectAreaActivity extends BaseActivity {
	private ListView areaListView;
	private List<String> areaNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_select_area);
		AppManager.getAppManager().addActivity(this);
		setSecondTitle("选择城市");
		SqliteDBHelper helper = SqliteDBHelper.getHelper();
		// This lookup must find 中国, since its id is read without a check.
		AreaInfo china = helper.getAreaInfoByName("中国");
		String areaAddress = getIntent().getStringExtra("areaAddress");
		// With no areaAddress extra, or no area of that name, an empty id is passed.
		AreaInfo current = areaAddress == null ? null : helper.getAreaInfoByName(areaAddress);
		ArrayList<AreaInfo> areaList = helper.getAreaListByPid(china.getAreaId(),
				current == null ? "" : current.getAreaId());
		for (AreaInfo area : areaList) {
			areaNames.add(area.getAreaName());
		}
		areaListView = (ListView) findViewById(R.id.area_list);
		areaListView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item_location_select_area, areaNames));
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// areaNames holds the names in the adapter's order, so position maps directly to
				// the tapped name.
				intent.putExtra("area", areaNames.get(position));
				setResult(RESULT_OK, intent);
				finish();
				activityAnimationClose();
			}
		});
	}
}
