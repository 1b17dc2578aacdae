/*
 * Shows a user's profile fields in a list header and pages that user's travel experiences into an
 * XListView below it. onCreate wires the views in init, then starts two asynchronous GET requests:
 * queryUserInfo fills the header rows, and queryTravel fetches one page of experiences, parses
 * each into an Experience with nested details, images and appraisals, and merges them into
 * experienceslist through notifyMoreData. Header rows and the add-travel text open editor screens
 * under distinct request codes, and onActivityResult matches each request code and result code
 * pair to update a header label, edit the list in place, or run queryTravel again. pageNum and
 * isLoadmore are shared between the load-more callback and the response handlers.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.TravelActivityAdapter;
import com.weltemex.tripawaySp.bean.Address;
import com.weltemex.tripawaySp.bean.AppraiseInfo;
import com.weltemex.tripawaySp.bean.Experience;
import com.weltemex.tripawaySp.bean.ExperienceDetail;
import com.weltemex.tripawaySp.bean.ImageInfo;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.bean.UserInfoSetting;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.view.MBProgressHUD.MyMBProgressHUD;
import com.weltemex.tripawaySp.view.refreshandload.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class TravelActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{

	private XListView myListView;// 我的旅行列表
	private TravelActivityAdapter travelActivityAdapter;
	private LinearLayout travel_head;
	private RelativeLayout address_layout;
	private RelativeLayout worktime;
	private RelativeLayout label_layout;
	private RelativeLayout service_area_layout;
	private RelativeLayout service_content_layout;
	private RelativeLayout language_layout;
	private RelativeLayout education_layout;
	private RelativeLayout school_layout;
	private MyMBProgressHUD myFooterBar;
	private TextView address_txt;
	private TextView work_time_txt;
	private TextView label_txt;
	private TextView service_area_txt;
	private TextView service_content_txt;
	private TextView language_txt;
	private TextView education_txt;
	private TextView school_txt;
	private TextView label_title;
	private TextView add_travel_txt;
	/**
	 * Set to true only by onLoadMore; the queryTravel handlers read it to decide whether to stop
	 * the load-more indicator, then reset it to false on success and on failure.
	 */
	private boolean isLoadmore = false;
	private UserInfo userInfo;
	/**
	 * Backing list handed to the adapter in init; every change to it below is followed by
	 * notifyDataSetChanged so the rows match.
	 */
	ArrayList<Experience> experienceslist = new ArrayList<Experience>(); 
	private ArrayList<ExperienceDetail> experienceDetalList = new ArrayList<ExperienceDetail>();
	/**
	 * One-based page number sent on the next request; it advances only when a full page comes
	 * back, and onRefresh resets it to 1.
	 */
	private int pageNum = 1;// 分页参数
	private int pageSize = 10;
	/**
	 * Filled by the queryUserInfo response and then rendered into the header labels.
	 */
	private UserInfoSetting userInfoSetting = new UserInfoSetting();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_activity);
		setSecondTitle("旅历");
		// Received from the launching intent and only forwarded to the school editor.
		userInfo = getIntent().getParcelableExtra("userInfo");
		// init must run first because both response handlers write into the views and the adapter
		// it creates; the two requests complete in no fixed order.
		init();
		queryUserInfo();
		queryTravel();
	}

	/** 初始化控件 **/
	private void init(){
		travelActivityAdapter = new TravelActivityAdapter(this, this,
				experienceslist);
		myListView = (XListView) findViewById(R.id.my_travels_listview);
		myFooterBar = (MyMBProgressHUD) findViewById(R.id.myfooterBar);
		// Inflated with no parent, so its rows are looked up on travel_head rather than on the
		// activity layout.
		travel_head = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.travel_head, null);
		address_layout = (RelativeLayout) travel_head.findViewById(R.id.address_layout);
		address_txt = (TextView) travel_head.findViewById(R.id.address_txt);
		worktime = (RelativeLayout) travel_head.findViewById(R.id.work_time_layout);
		work_time_txt = (TextView) travel_head.findViewById(R.id.work_time_txt);
		label_layout = (RelativeLayout) travel_head.findViewById(R.id.label_layout);
		label_title = (TextView) travel_head.findViewById(R.id.label_title);
		label_txt = (TextView) travel_head.findViewById(R.id.label_txt);
		service_area_layout = (RelativeLayout) travel_head.findViewById(R.id.service_area_layout);
		service_area_txt = (TextView) travel_head.findViewById(R.id.service_area_txt);
		service_content_layout = (RelativeLayout) travel_head.findViewById(R.id.service_content_layout);
		service_content_txt = (TextView) travel_head.findViewById(R.id.service_content_txt);
		language_layout = (RelativeLayout) travel_head.findViewById(R.id.language_layout);
		language_txt = (TextView) travel_head.findViewById(R.id.language_txt);
		education_layout = (RelativeLayout) travel_head.findViewById(R.id.education_layout);
		education_txt = (TextView) travel_head.findViewById(R.id.education_txt);
		school_layout = (RelativeLayout) travel_head.findViewById(R.id.school_layout);
		school_txt = (TextView) travel_head.findViewById(R.id.school_txt);
		add_travel_txt = (TextView) travel_head.findViewById(R.id.add_travel_txt);
		add_travel_txt.setOnClickListener(this);
		
		// Loading more pages is switched on and pull-to-refresh is switched off, so onLoadMore is
		// the way further pages are requested.
		myListView.setPullLoadEnable(true);
		myListView.setPullRefreshEnable(false);
		myListView.setXListViewListener(this);
		// The header is added before the adapter is set, so the profile rows sit above the
		// experience rows.
		myListView.addHeaderView(travel_head);
		myListView.setAdapter(travelActivityAdapter);
		address_layout.setOnClickListener(this);
		worktime.setOnClickListener(this);
		label_layout.setOnClickListener(this);
		service_area_layout.setOnClickListener(this);
		service_content_layout.setOnClickListener(this);
		language_layout.setOnClickListener(this);
		education_layout.setOnClickListener(this);
		school_layout.setOnClickListener(this);
	}

	/** 我的旅行_查询用户详细信息 http://ip:port/api/userInfo/detail **/
	private void queryUserInfo() {
		HttpUtil.get("http://app.sample-host.example/api/userInfo/detail", new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only a response whose code is "00000" is applied; the failure overrides only
				// call super, so a failed request leaves the header as laid out.
				if(response.optString("code").equals("00000")){
					JSONObject dataJson = response.optJSONObject("data");
					// A missing or empty data object skips the update entirely.
					if (dataJson != null && dataJson.length() > 0) {
						userInfoSetting.setAvatar(dataJson.optString("avatar"));
						userInfoSetting.setNickname(dataJson.optString("nickName"));
						userInfoSetting.setRealName(dataJson.optString("realName"));
						userInfoSetting.setUsersIdentity(dataJson.optString("usersIdentity"));
						userInfoSetting.setSex(dataJson.optString("sex"));
						userInfoSetting.setCity(dataJson.optString("city"));
						userInfoSetting.setAddress(dataJson.optString("address"));
						userInfoSetting.setIntroduction(dataJson.optString("introduction"));
						userInfoSetting.setEmail(dataJson.optString("email"));
						userInfoSetting.setMobile(dataJson.optString("mobile"));
						userInfoSetting.setWorkTime(dataJson.optString("workTime"));
						// Array fields are flattened by getString into comma-separated text before
						// storing.
						userInfoSetting.setInterest(getString(dataJson.optJSONArray("interest")));
						userInfoSetting.setFootprint(getString(dataJson.optJSONArray("footprint")));
						userInfoSetting.setServ_area(getString(dataJson.optJSONArray("serv_area")));
						userInfoSetting.setLanguages(getString(dataJson.optJSONArray("languages")));
						userInfoSetting.setSchool(dataJson.optString("school"));
						userInfoSetting.setEducation(dataJson.optString("education"));
						initUserInfo(userInfoSetting);
					}
				}
			}
		});
	}

	/** 获取数组里面的字符串 **/
	private String getString(JSONArray jsonArray) {
		// Joins the array's elements with commas and no trailing comma: ["a","b","c"] gives
		// "a,b,c", while a null or empty array gives "".
		String joined = "";
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Only the last element skips the separator, which is why the loop checks the
				// index against length minus one.
				if (i == jsonArray.length() - 1) {
					joined += jsonArray.optString(i);
				} else {
					joined += jsonArray.optString(i) + ",";
				}
			}
			return joined;
		} else {
			return joined;
		}
	}

	/** 显示用户信息 **/
	private void initUserInfo(UserInfoSetting userInfo) {
		// Each blank value is replaced by the placeholder text, and the same placeholder is used
		// when an editor returns a blank value in onActivityResult.
		address_txt.setText(StringUtils.isEmpty(userInfoSetting.getAddress()) ? "未填写" : userInfoSetting.getAddress());// 常驻地址
		// The work time gets the year unit appended, so "3" is shown as "3年".
		work_time_txt.setText(StringUtils.isEmpty(userInfoSetting.getWorkTime()) ? "未填写" : userInfoSetting.getWorkTime() + "年");// 从业时间
		label_txt.setText(StringUtils.isEmpty(userInfoSetting.getInterest()) ? "未填写" : userInfoSetting.getInterest());// 兴趣标签
		// The footprint value fills the service-area row and serv_area fills the service-content
		// row, matching the extras read for request codes 2 and 3 in onActivityResult.
		service_area_txt.setText(StringUtils.isEmpty(userInfoSetting.getFootprint()) ? "未填写" : userInfoSetting.getFootprint());// 服务区域
		service_content_txt.setText(StringUtils.isEmpty(userInfoSetting.getServ_area()) ? "未填写" : userInfoSetting.getServ_area());// 服务内容
		language_txt.setText(StringUtils.isEmpty(userInfoSetting.getLanguages()) ? "未填写" : userInfoSetting.getLanguages());// 语言能力
		education_txt.setText(StringUtils.isEmpty(userInfoSetting.getEducation()) ? "未填写" : userInfoSetting.getEducation());// 学历
		school_txt.setText(StringUtils.isEmpty(userInfoSetting.getSchool()) ? "未填写" : userInfoSetting.getSchool());// 毕业院校
		travelActivityAdapter.notifyDataSetChanged();
	}

	/** 我的旅行_查询旅行经历 http://ip:port/api/myexp **/
	private void queryTravel() {
		RequestParams params = new RequestParams();
		// Requests page pageNum with pageSize items, 10 per page.
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		HttpUtil.get("http://app.sample-host.example/api/myexp", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						String code = response.optString("code");
						// The indicator is stopped only when this request was started by
						// onLoadMore.
						if (isLoadmore)
							myListView.stopLoadMore();
						if ("00000".equals(code)) {
							JSONArray data = response.optJSONArray("data");
							if (data != null) {
								JSONObject jsonObject;
								ArrayList<Experience> list = new ArrayList<Experience>();
								for (int i = 0; i < data.length(); i++) {
									// jsonObject is reassigned inside the detail loop below, so
									// the experience's own fields are read before that loop
									// starts.
									jsonObject = data.optJSONObject(i);
									Experience experience = new Experience();
									experience.setExperienceId(jsonObject.optString("id"));// 经历id
									experience.setDestName(jsonObject.optString("destName"));// 目的地名字
									experience.setDescription(jsonObject.optString("desc"));// 描述
									JSONArray details = jsonObject.optJSONArray("details");
									ArrayList<ExperienceDetail> experienceDetail = new ArrayList<ExperienceDetail>();
									if (details != null) {
										ExperienceDetail experDetail;
										for (int j = 0; j < details.length(); j++) {
											jsonObject = details.optJSONObject(j);
											experDetail = new ExperienceDetail();
											experDetail.setId(jsonObject.optString("id"));// 详细经历id
											experDetail.setScale(jsonObject.optString("scale"));// 详细经历图片展示大小
											// 将旅行时间的String转换成Date类型
											SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
											Date date;
											StringBuilder beginBuilder = new StringBuilder();
											try {
												date = simpleDateFormat.parse(jsonObject.optString("travelTime"));
												Calendar beginCalendar = Calendar.getInstance();
												beginCalendar.setTime(date);
												int mYear = beginCalendar.get(Calendar.YEAR);
												int mMonth = beginCalendar.get(Calendar.MONTH);
												int mDay = beginCalendar.get(Calendar.DAY_OF_MONTH);
												beginBuilder.append(mYear).append("-");
												// Calendar months are zero-based, so one is added
												// before padding: month index 3 becomes "04", and
												// month index 10 becomes "11" with no padding.
												beginBuilder.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-");
												beginBuilder.append(mDay < 10 ? "0" + mDay : mDay);
											} catch (ParseException e) {
												e.printStackTrace();
											}
											experDetail.setTravelTime(beginBuilder
													.toString());// 只保留日期
											JSONArray array = jsonObject.optJSONArray("pics");
											// Without a pics array the detail's images are not set
											// at all, rather than set to an empty list; the
											// appraise array is handled the same way.
											if (array != null) {
												ImageInfo info;
												ArrayList<ImageInfo> listImg = new ArrayList<ImageInfo>();
												for (int k = 0; k < array.length(); k++) {
													JSONObject picObj = array.optJSONObject(k);
													info = new ImageInfo();
													info.setUrl(picObj.optString("url"));
													info.setWidth(picObj.optString("width"));
													info.setHeight(picObj.optString("height"));
													info.setDesc(picObj.optString("desc"));
													listImg.add(info);
												}
												experDetail.setImages(listImg);
											}
											// The same variable is reused for the appraise array
											// once the pictures are stored.
											array = jsonObject.optJSONArray("appraise");
											if (array != null) {
												AppraiseInfo appraiseInfo;
												ArrayList<AppraiseInfo> appraise = new ArrayList<AppraiseInfo>();
												for (int k = 0; k < array.length(); k++) {
													appraiseInfo = new AppraiseInfo();
													JSONObject appraiseObj = array.optJSONObject(k);
													appraiseInfo.setContent(appraiseObj.optString("content"));
													appraiseInfo.setName(appraiseObj.optString("name"));
													appraise.add(appraiseInfo);
												}
												experDetail.setAppraise(appraise);
											}
											experienceDetail.add(experDetail);
										}
									}
									experience.setExpDetail(experienceDetail);
									list.add(experience);
								}
								// A full page moves the counter on, while a short page leaves it
								// alone so the next load more asks for the same page again and
								// notifyMoreData merges the repeats by id. With pageSize 10, ten
								// items make pageNum go from 1 to 2, and four items keep it at 1.
								if (list.size() >= pageSize)
									pageNum++;
								notifyMoreData(list);
							} else {
								// A success response with no data array shows the empty footer and
								// clears every listed experience.
								myFooterBar.setLoadEmptyInfo();
								experienceslist.clear();
								travelActivityAdapter.notifyDataSetChanged();
							}
						} else {
							// A non-success code shows the empty footer but keeps the rows already
							// listed.
							myFooterBar.setLoadEmptyInfo();
						}
						// Reset on every success path so that a later query not started by
						// onLoadMore does not stop the indicator.
						isLoadmore = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// A failed request shows the failed footer and keeps the current rows.
						myFooterBar.setLoadFailed();
						if (isLoadmore)
							myListView.stopLoadMore();
						isLoadmore = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Delegates to the string variant so that both failure paths share the
						// footer and indicator handling; a null errorResponse becomes the text
						// "null".
						onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
					}
				});
	}
	
	/**
	 * 将新数据合并到列表中，已有的经历只更新详细信息
	 **/
	private void notifyMoreData(ArrayList<Experience> newList) {
		// Merges a page by experience id: a matching entry keeps its position and other fields and
		// only takes the new details, and an unmatched one is appended. With A and B listed and a
		// page of A' and C, A gets A's new details and the list becomes A, B, C.
		boolean has = false;
		for (Experience newExp : newList) {
			has = false;
			for (Experience oldExp : experienceslist) {
				if (newExp.getExperienceId().equals(oldExp.getExperienceId())) {
					has = true;
					oldExp.setExpDetail(newExp.getExpDetail());
					break;
				}
			}
			if (!has) {
				experienceslist.add(newExp);
			}
		}
		// The success footer is shown only after the merge has finished.
		myFooterBar.setLoadSuccess();
		travelActivityAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		// Each branch starts a screen under its own request code, which onActivityResult uses to
		// know which label to update; the "type" extra selects the mode of the shared editor
		// screens.
		switch (v.getId()) {
		case R.id.address_layout:{ //地址
			Intent addressIntent = new Intent(this, AddressActivity.class);
			// The address editor uses request code 10, matched with result code 1001 for a new
			// address or 1003 for a requery.
			startActivityForResult(addressIntent, 10);
			activityAnimationOpen();
			break;}
		case R.id.work_time_layout:
		case R.id.work_time_txt:{ //工作时间
			Intent worktimeIntent = new Intent(this, WorkTimeActivity.class);
			worktimeIntent.putExtra("type", 0);
			startActivityForResult(worktimeIntent, 0);
			activityAnimationOpen();
			break;}
		case R.id.label_layout:
		case R.id.label_title:{ //标签
			Intent labelIntent = new Intent(this, LabelActivity.class);
			labelIntent.putExtra("type", 0);
			startActivityForResult(labelIntent, 1);
			activityAnimationOpen();
			break;}
		case R.id.service_area_layout:{ //服务区域
			Intent serviceAreaIntent = new Intent(this, LabelActivity.class);
			serviceAreaIntent.putExtra("type", 1);
			startActivityForResult(serviceAreaIntent, 2);
			activityAnimationOpen();
			break;}
		case R.id.service_content_layout:{ //服务内容
			Intent serviceConteneIntent = new Intent(this, LabelActivity.class);
			serviceConteneIntent.putExtra("type", 2);
			startActivityForResult(serviceConteneIntent, 3);
			activityAnimationOpen();
			break;}
		case R.id.language_layout:{ //语言能力
			Intent languageIntent = new Intent(this, LabelActivity.class);
			languageIntent.putExtra("type", 3);
			startActivityForResult(languageIntent, 4);
			activityAnimationOpen();
			break;}
		case R.id.education_layout:{ //学历
			Intent educationIntent = new Intent(this, LabelActivity.class);
			educationIntent.putExtra("type", 4);
			// Passes the education text currently shown, or "" if it is blank.
			educationIntent.putExtra("education", StringUtils.isEmpty(education_txt.getText().toString())?"":education_txt.getText().toString());
			startActivityForResult(educationIntent, 5);
			activityAnimationOpen();
			break;}
		case R.id.school_layout:{ //毕业院校
			Intent schoolIntent = new Intent(this, ModifyInfoActivity.class);
			schoolIntent.putExtra("type", 5);
			// The school editor gets the userInfo received in onCreate.
			schoolIntent.putExtra("userInfo", userInfo);
			startActivityForResult(schoolIntent, 6);
			activityAnimationOpen();
			break;}
		case R.id.add_travel_txt: //添加旅行经历
			Intent addTraverIntent = new Intent(this,AddTravel.class);
			addTraverIntent.putExtra("operation", "add");//添加旅行经历
			addTraverIntent.putExtra("add_travel","旅行经历");
			// Request code 8 is matched below with result code 1001 to append the new experience,
			// and with 1005 or 0 to query again.
			startActivityForResult(addTraverIntent, 8);
			activityAnimationOpen();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Scratch list that some branches use to rebuild experienceslist.
		List<Experience> experiences=new ArrayList<>();
		if(requestCode==10 && resultCode==1001){//地址
			Address data = intent.getParcelableExtra("address");
			if(data != null){
				// The country and area are joined with a space, shown at once, then sent to the
				// server by updateAddress; the label is not changed back if that request fails.
				String address=data.getCountry()+" "+data.getArea();
				address_txt.setText(StringUtils.isEmpty(address) ? "未填写" : address);
				updateAddress(address);
			}
		}else if(requestCode==0 && resultCode==1001 && intent!=null){//工作时间
			String data=intent.getStringExtra("worktime");
			work_time_txt.setText(StringUtils.isEmpty(data)?"未填写":data+"年");
		}else if(requestCode==1 && resultCode==1001 && intent!=null){//兴趣标签
			String data=intent.getStringExtra("interest");
			label_txt.setText(StringUtils.isEmpty(data)?"未填写":data);
		}else if(requestCode==2 && resultCode==1001 && intent!=null){//服务区域
			String data=intent.getStringExtra("footprint");
			service_area_txt.setText(StringUtils.isEmpty(data)?"未填写":data);
		}else if(requestCode==3 && resultCode==1001 && intent!=null){//服务内容
			String data=intent.getStringExtra("serv_area");
			service_content_txt.setText(StringUtils.isEmpty(data)?"未填写":data);
		}else if(requestCode==4 && resultCode==1001 && intent!=null){//语言能力
			String data=intent.getStringExtra("languages");
			language_txt.setText(StringUtils.isEmpty(data)?"未填写":data);
		}else if(requestCode==5 && resultCode==1001 && intent!=null){//学历
			String data=intent.getStringExtra("education");
			education_txt.setText(StringUtils.isEmpty(data)?"未填写":data);
		}else if(requestCode==6 && resultCode==1001 && intent!=null){//毕业院校
			String data=intent.getStringExtra("school");
			school_txt.setText(StringUtils.isEmpty(data)?"未填写":data);
		}else if(requestCode==9 && resultCode==1003 && intent!=null){//删除经历成功后返回的id
			String id=intent.getStringExtra("id");
			// Removes the first experience whose id matches and then breaks at once, because going
			// on with the for-each after remove would throw ConcurrentModificationException.
			for(Experience exper:experienceslist){
				if(exper.getExperienceId().equals(id)){
					experienceslist.remove(exper);
					break;
				}
			}
			travelActivityAdapter.notifyDataSetChanged();
		}else if(requestCode==8 && resultCode==1001){//添加旅行经历之后的返回结果
			// The new experience is appended at the end; copying the list out and back in keeps
			// the same order.
			Experience exp=intent.getParcelableExtra("addresult");
			experienceslist.add(exp);
			experiences.addAll(experienceslist);
			experienceslist.clear();
			experienceslist.addAll(experiences);
			travelActivityAdapter.notifyDataSetChanged();
		}else if(requestCode==9 && resultCode==1002 && intent!=null){//编辑旅行经历后成功后返回的Experience
			Experience exp=intent.getParcelableExtra("editresult");
			String id;
			// Rebuilds the list in its original order, putting the returned experience in place of
			// each entry with the same id.
			for(Experience experience:experienceslist){
				id=exp.getExperienceId();
				if(experience.getExperienceId().equals(id)){
					experiences.add(exp);
				}else{
					experiences.add(experience);
				}
			}
			experienceslist.clear();
			experienceslist.addAll(experiences);
			travelActivityAdapter.notifyDataSetChanged();
		}else if(requestCode==9 && resultCode==1001 && intent!=null){//更新经历的详细信息
			Experience experience = intent.getParcelableExtra("experience");
			String experienceId=experience.getExperienceId();
			List<ExperienceDetail> detail=experience.getExpDetail();
			// Replaces the details of every entry whose id matches; the copy out and back in keeps
			// the order unchanged.
			for(Experience listedExp:experienceslist){
				if(listedExp.getExperienceId().equals(experienceId)){
					listedExp.setExpDetail(detail);
				}
			}
			experiences.addAll(experienceslist);
			experienceslist.clear();
			experienceslist.addAll(experiences);
			travelActivityAdapter.notifyDataSetChanged();
		}else if(requestCode==10 && resultCode==1003){//重新查询旅行经历
			// This branch and the ones after it rerun queryTravel without resetting pageNum, so it
			// fetches the current page and merges it by id into the rows already shown.
			queryTravel();
		}else if(requestCode==8 && resultCode==1005){
			queryTravel();
		}else if(requestCode==9 && resultCode==1004){
			queryTravel();
		}else if(requestCode==8 && resultCode==0){
			queryTravel();
		}else if(requestCode==9 && resultCode==1005){
			queryTravel();
		}
	}
	
	/** 更新用户信息 **/
	private void updateAddress(String address) {
		try {
			// Sends a JSON body holding only the address, encoded as UTF-8; any exception while
			// building the body or the request is printed and dropped.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("address", address);
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),"UTF-8");
			HttpUtil.post(Url.userInfo_Edit_Url, stringEntity,new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// A success code triggers no further action, and both failure
							// overrides only call super.
							if (response.optString("code").equals("00000")) {// 修改成功
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		if (experienceslist != null) {
			// Clears the list and goes back to page 1 before querying, so the first page replaces
			// everything rather than being merged; isLoadmore stays false, so the load-more
			// indicator is not touched.
			experienceslist.clear();
		}
		pageNum = 1;
		queryTravel();
	}

	@Override
	public void onLoadMore() {
		// Set before querying so that the response handler knows to stop the load-more indicator.
		isLoadmore = true;
		queryTravel();
	}
}
