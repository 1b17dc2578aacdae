/*
 * Screen for creating, editing or deleting one travel experience: a destination, a description and
 * a list of detail entries shown through AddTravelAdapter, with an add control as the list footer.
 * Saving checks both text fields, posts the experience as JSON and, once the server answers code
 * "00000", either opens AddRelateTravel to add a detail or returns the experience to the caller.
 * The flag isEnterRelateTravelActivity is set in onClick and read in the asynchronous callback,
 * and it picks between those two paths. Result codes tell the caller what happened: 1001 added,
 * 1002 edited, 1003 deleted, 1005 back.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.AddTravelAdapter;
import com.weltemex.tripawaySp.bean.Experience;
import com.weltemex.tripawaySp.bean.ExperienceDetail;
import com.weltemex.tripawaySp.editText.DeletedEditText;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.weltemex.tripawaySp.view.listview.MyListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTravel extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private RelativeLayout delete_relative;
	private DeletedEditText destName;
	private EditText desc;
	private LinearLayout addLinearLayoutCtl;
	private MyListView myListView;
	private AddTravelAdapter addTravelAdapter;
	/**
	 * Replaced in init by the "edit" intent extra, which is null when the caller passes none;
	 * initExperience then creates a fresh one before saving.
	 */
	private Experience experience = new Experience();
	/**
	 * Detail entries handed to the adapter; keeps its empty default unless an experience arrives
	 * through the intent.
	 */
	private ArrayList<ExperienceDetail> expDetail = new ArrayList<ExperienceDetail>();
	/**
	 * Set in onClick before saving so the save callback knows whether to open AddRelateTravel
	 * (true) or close this screen (false).
	 */
	private boolean isEnterRelateTravelActivity = false;
	/**
	 * Mode string from the intent ("add", "edit" or "delete"); it sets the delete control's
	 * visibility and the result code after a save.
	 */
	private String operation;
	private String experienceId;
	private TextView saveBtn;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_travel);
		init();
	}

	/**
	 * 类变量初始化
	 */
	private void init() {
		// The caller supplies the title text under "add_travel"; the right-hand button is the save
		// button.
		String title = getIntent().getStringExtra("add_travel");
		initTitleLayout(title, "保存");
		delete_relative = (RelativeLayout) this.findViewById(R.id.delete_relative);
		destName = (DeletedEditText) this.findViewById(R.id.destName);
		desc = (EditText) this.findViewById(R.id.desc);
		addLinearLayoutCtl = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.add_linearlayout_ctl, null);
		myListView = (MyListView) this.findViewById(R.id.my_travels_listview);
		// The footer sits after all detail rows, so its list position equals the number of
		// entries.
		myListView.addFooterView(addLinearLayoutCtl);
		operation = getIntent().getStringExtra("operation");

		// The delete control shows for "edit" and "delete" and hides for "add"; any other or
		// missing value keeps the layout's default.
		if (operation != null) {
			if (operation.equals("edit")) {
				delete_relative.setVisibility(View.VISIBLE);
			} else if (operation.equals("delete")) {
				delete_relative.setVisibility(View.VISIBLE);
			} else if (operation.equals("add")) {
				delete_relative.setVisibility(View.GONE);
			}
		}
		// Pre-fills the form when editing; without this extra the fields stay empty and expDetail
		// keeps its empty list.
		experience = getIntent().getParcelableExtra("edit");
		if (experience != null) {

			expDetail = experience.getExpDetail();
			destName.setText(experience.getDestName());
			desc.setText(experience.getDescription());
		}
		addTravelAdapter = new AddTravelAdapter(this, this,
				expDetail);
		myListView.setAdapter(addTravelAdapter);
		addTravelAdapter.notifyDataSetChanged();
		myListView.setOnItemClickListener(this);
		addLinearLayoutCtl.setOnClickListener(this);
		delete_relative.setOnClickListener(this);
	}

	/**
	 * 设置标题
	 */
	private void initTitleLayout(String title, String rightText) {
		TextView titleTV = (TextView) this.findViewById(R.id.second_title_text);
		LinearLayout backButton = (LinearLayout) this
				.findViewById(R.id.layout_back_button);
		saveBtn = (TextView) this.findViewById(R.id.event_commit_button);
		saveBtn.setVisibility(View.VISIBLE);
		titleTV.setText(title);
		saveBtn.setText(rightText);
		saveBtn.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.my_travels_listview) {
			// Skips the footer row: with 3 details, positions 0 to 2 open AddRelateTravel for that
			// entry, while position 3 is the add control that onClick handles.
			if (position != expDetail.size()) {
				Intent intent = new Intent(this, AddRelateTravel.class);
				intent.putExtra("experience", experience);
				intent.putExtra("position", position);
				intent.putExtra("operation", "edit");
				intent.putExtra("relate_travel_operator", "编辑相关经历");
				// Request code 0 brings the edited experience back through onActivityResult.
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back_button:
			Intent intent = new Intent();
			setResult(1005, intent);
			AddTravel.this.finish();
			activityAnimationClose();
			break;
		// Adding a detail runs the same save as the save button, so the experience has a server id
		// before AddRelateTravel opens.
		case R.id.add_travel_linearLayout:
			// 增加相关经历
			isEnterRelateTravelActivity = true;
			initExperience();
			break;
		case R.id.delete_relative:
			deleteExperience();
			break;
		case R.id.event_commit_button:// 保存
			isEnterRelateTravelActivity = false;
			initExperience();
			break;
		}

	}

	private void initExperience() {
		if (experience == null) {
			experience = new Experience();
		}
		// Both fields are required; the first empty one gets a toast and nothing is sent.
		if (StringUtils.isEmpty(destName.getText().toString())) {
			ToastUtil.showToast(this, "请输入旅行目的地");
		} else if (StringUtils.isEmpty(desc.getText().toString())) {
			ToastUtil.showToast(this, "请输入旅行心得");
		} else {
			experience
					.setDestName(StringUtils.isEmpty(destName.getText()
							.toString()) ? "" : destName.getText().toString());
			experience.setDescription(StringUtils.isEmpty(desc.getText()
					.toString()) ? "" : desc.getText().toString());
			// Attaches this screen's detail list before the post, although only the id,
			// destination and description go into the request body.
			experience.setExpDetail(expDetail);
			createExperience();
		}
	}

	/**
	 * 新增
	 */
	private void createExperience() {
		try {
			// 新建JSONObject对象。
			JSONObject jsonObject = new JSONObject();
			// For a new experience the id comes from the reply's data field on success and is
			// stored back, so later saves and deletes carry it.
			jsonObject.put("experienceId", experience.getExperienceId());
			String destName = experience.getDestName();
			String desc = experience.getDescription();
			jsonObject.put("destName", destName);
			jsonObject.put("desc", desc);
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),
					"UTF-8");

			HttpUtil.post("http://app.travelapp.example/api/myexp", stringEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							super.onSuccess(statusCode, headers, response);
							// Only code "00000" counts as success; any other code leaves the
							// screen open with no message.
							if (response.optString("code").equals("00000")) {
								experienceId = response.optString("data");
								experience.setExperienceId(experienceId);

								if (isEnterRelateTravelActivity) {
									// 进入一条经历
									Intent intent = new Intent(AddTravel.this,
											AddRelateTravel.class);
									intent.putExtra("relate_travel_operator",
											"新增相关经历");
									intent.putExtra("experience", experience);
									intent.putExtra("operation", "add");
									startActivityForResult(intent, 0);
									overridePendingTransition(
											R.anim.activity_new,
											R.anim.activity_out);
								} else {
									// After a plain save the mode decides the result: "edit"
									// returns 1002 with "editresult", "add" returns 1001 with
									// "addresult", and any other mode stays on screen.
									if (operation.equals("edit")) {
										// 编辑了经历 保存后返回
										Intent intent = new Intent();
										intent.putExtra("editresult",
												experience);
										AddTravel.this.setResult(1002, intent);
										AddTravel.this.finish();
										activityAnimationClose();
									} else if (operation.equals("add")) {
										// 新增了经历 保存后返回
										Intent intent = new Intent();
										intent.putExtra("addresult",
												experience);
										AddTravel.this.setResult(1001, intent);
										AddTravel.this.finish();
										activityAnimationClose();
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							// Failures are only logged; the user sees no message.
							throwable.printStackTrace();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void deleteExperience() {

		// Deletes by the id held in experience; any success status sends the caller result 1003
		// with that id, without checking the reply's code.
		HttpUtil.delete("http://app.travelapp.example/api/myexp/" + experience.getExperienceId(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Intent intent = new Intent();
						experience.getExperienceId();
						intent.putExtra("id", experience.getExperienceId());
						AddTravel.this.setResult(1003, intent);
						AddTravel.this.finish();
						activityAnimationClose();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AddRelateTravel returns 1001 with the full experience, whose detail list replaces what
		// the list shows.
		if (requestCode == 0 && resultCode == 1001) {
			if (data != null) {
				experience = data.getParcelableExtra("experience");
				List<ExperienceDetail> shownDetails = addTravelAdapter
						.getExperienceDetalList();
				// Clears and refills the adapter's own list object instead of swapping it, so
				// notifyDataSetChanged redraws from the new entries.
				shownDetails.clear();
				for (ExperienceDetail experienceDetail : experience
						.getExpDetail()) {
					shownDetails.add(experienceDetail);
				}
				addTravelAdapter.notifyDataSetChanged();
			}

		}
	}

}
