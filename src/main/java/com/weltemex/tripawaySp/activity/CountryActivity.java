/*
 * Picker that lists the area names from the areaList extra and returns the tapped entry with
 * RESULT_OK. The mere presence of a country extra, whatever its value, switches the title and
 * makes the result the whole AreaInfo instead of just its name.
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

import java.util.ArrayList;

/**
 * 选择国家或地区：列出传入的 areaList，选中后以 RESULT_OK 返回 area
 * （带 country 时为 AreaInfo，否则为地区名）
 */
public class CountryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ArrayList<AreaInfo> areaList;
	private boolean isCountry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_activity);
		initView();
	}

	@Override
	protected void initView() {
		isCountry = getIntent().hasExtra("country");
		setSecondTitle(isCountry ? "选择国家" : "选择地区");
		areaList = getIntent().getParcelableArrayListExtra("areaList");
		// Without the extra the list is simply empty, so the loop and onItemClick never touch a
		// null list.
		if (areaList == null) {
			areaList = new ArrayList<AreaInfo>();
		}
		ArrayList<String> names = new ArrayList<String>();
		for (AreaInfo area : areaList) {
			names.add(area.getAreaName());
		}
		listView = (ListView) findViewById(R.id.country_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.country_item, names));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		if (isCountry) {
			intent.putExtra("area", areaList.get(position));
		} else {
			intent.putExtra("area", areaList.get(position).getAreaName());
		}
		setResult(RESULT_OK, intent);
		finish();
		activityAnimationClose();
	}
}
