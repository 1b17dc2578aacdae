/*
 * Shows the signed-in user's profile and lets the user edit it: nickname, introduction, avatar,
 * phone and e-mail verification, identity verification and organization affiliation. onCreate
 * loads the cached UserInfo from the local database, then starts two asynchronous requests:
 * queryUserInfo renders the profile through initUserInfo, and queryIdentity fills the identity
 * field that the identity row's click handler branches on. Clicks start child activities under
 * request codes, and onActivityResult copies what they return into the userInfo field. Phone and
 * e-mail results then go to the server through userInfoEdit. An avatar goes through a pick or
 * camera step, a crop, an upload token, the upload itself and finally userInfoEdit, with path and
 * uri kept across recreation through the saved state.
 */
package com.weltemex.tripawaySp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.TripawaySpApplication;
import com.weltemex.tripawaySp.bean.Cats;
import com.weltemex.tripawaySp.bean.Identity;
import com.weltemex.tripawaySp.bean.OrgRole;
import com.weltemex.tripawaySp.bean.Tags;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.bean.UserInfoEx;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.dialog.QrcodeDialog;
import com.weltemex.tripawaySp.dialog.SelectPicDialog;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.DensityUtil;
import com.weltemex.tripawaySp.utils.LogUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.weltemex.tripawaySp.view.image.RoundImageViewold;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "EditUserInfoActivity";
	/**
	 * Clickable rows of the profile screen. init registers most of them, but the phone and e-mail
	 * rows get a listener only from initUserInfo, and only while they are unverified.
	 */
	private RelativeLayout userIcon,nickLayout,introduceLayout,affiliatedLayout,phoneApproveLayout,emailApproveLayout,identityApproveLayout;
	private RelativeLayout travelLayout;
	private TextView platform_identity_txt;
	
	private TextView nickNameTxt,introduceTxt;
	private TextView phoneApproveTxt,emailApproveTxt,identityApproveTxt,travel_txt,identityApproveTv,emailApproveTv,phoneApproveTv;
	private ImageView phone_approve_right_arrow,emall_approve_right_arrow,identity_approve_right_arrow,qrCode;
	private TextView identity_approve_title;
	
	/**
	 * Profile loaded from the local database in onCreate and dereferenced there at once. Edits are
	 * written into this object, userInfoEdit posts it, and the intents for the edit screens carry
	 * it.
	 */
	private UserInfo userInfo;
	/**
	 * Stays null until queryIdentity gets a success response whose verifyType is guide, driver or
	 * leader. onClick opens a verification screen for it when set, and otherwise picks a fallback
	 * screen.
	 */
	private Identity identity;
	private RoundImageViewold userPhoto;
	/**
	 * Camera output file; it is passed to the camera and later to the crop under request 2, and
	 * saved in onSaveInstanceState so a recreated activity still has it.
	 */
	private Uri uri;
	private String path="";
	/**
	 * Written by getUploadTokenUrl just before testUploadToYunCode reads it, so an upload only
	 * runs after a token response.
	 */
	private String uploadToken;
	/**
	 * Set to true only when certifyCode starts with '1'. Nothing shown resets it, and it is handed
	 * to ClubAuthActivity.
	 */
	private boolean isCertified = false ;
	/**
	 * Holds the most recently built join dialog; its close button cancels whatever this field
	 * holds when the button is tapped.
	 */
	private AlertDialog joinClubDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// path and uri come back before anything else, so a camera result delivered to a recreated
		// activity still finds the file it asked the camera to write.
		if(savedInstanceState!=null){
			path = savedInstanceState.getString("path");
			uri = savedInstanceState.getParcelable("uri");
		}
		setContentView(R.layout.edit_userinfo_activity);
		identity_approve_title = (TextView) findViewById(R.id.identity_approve_title);
		// The cached row is keyed by the user id kept in preferences; the network profile is then
		// requested for that same id.
		userInfo = UserInfoDB.getInstance().queryUserInfoById(PreferenceUtil.getUserId());
		queryUserInfo(userInfo.getUserId());
		// Both requests are asynchronous, so their callbacks run after init below has found the
		// views that initUserInfo and onClick use.
		queryIdentity();
		init();
	
	}

	/**
	 * Fetches the full profile for userId. It renders it only when code is "00000" and a data
	 * object with a userInfo is present; failures are passed to the base handler and leave the
	 * screen as laid out.
	 */
	private void queryUserInfo(String userId){
		HttpUtil.get("https://app.travelhub.example/api/userInfo/" + userId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Every handler in this class treats code "00000" as success; any other code is
				// ignored here without a message.
				String code = response.optString("code");
				if("00000".equals(code)){
					JSONObject data = response.optJSONObject("data");
					if(data != null){
						UserInfoEx userInfoEx = new UserInfoEx();
						
						// Missing counters default to 0.
						userInfoEx.setGuideNum(data.optInt("guide", 0));
						userInfoEx.setDriverNum(data.optInt("driver", 0));
						userInfoEx.setLeaderNum(data.optInt("leader", 0));
						userInfoEx.setGroupChatCount(data.optInt("groupChatCount", 0));
						
						JSONArray catsArray = data.optJSONArray("cats");
						ArrayList<Cats> catsList = new ArrayList<Cats>();
						if(catsArray != null){
							for(int i=0; i < catsArray.length();i++){
								// Each array element becomes one Cats with id, cover and custom
								// title, kept in array order.
								JSONObject catObj = catsArray.optJSONObject(i);
								Cats cats = new Cats();
								cats.setCatId(catObj.optString("catId"));
								cats.setCover(catObj.optString("cover"));
								cats.setCustTitle(catObj.optString("custTitle"));
								catsList.add(cats);
							}
						}
						userInfoEx.setCats(catsList);
						
						JSONObject userObj = data.optJSONObject("userInfo");
												
						if(userObj != null){
							// A fresh object for display. It shadows the field, and only userType
							// is copied into the field on the next lines, so cached edits in the
							// field are not overwritten.
							UserInfo userInfo = new UserInfo();
							userInfo.setUserId(userObj.optString("userId"));
							userInfo.setUserType(userObj.optString("userType"));
							EditUserInfoActivity.this.userInfo.setUserType(userObj.optString("userType"));
							userInfo.setAvatar(userObj.optString("avatar"));
							userInfo.setNickname(userObj.optString("nickName"));
							userInfo.setCertifyCode(userObj.optString("certifyCode"));
							
							// Professions are joined with commas and stored as the permission. For
							// example ["guide","driver"] gives "guide,driver", and a missing or
							// empty array gives "".
							JSONArray professionArray = userObj.optJSONArray("profession");
							String profession = "";
							if(professionArray != null){
								for(int i=0;i<professionArray.length();i++){
									if(i == 0){
										profession += professionArray.optString(i);
									}else{
										profession += "," + professionArray.optString(i);
									}
								}
							}
							userInfo.setPermission(profession);
							
							JSONObject tagObj = userObj.optJSONObject("tags");
							if(tagObj != null){
								Tags tag = new Tags();
								JSONArray interest = tagObj.optJSONArray("interest");
								if(interest != null){
									List<String> list = new ArrayList<String>();
									for(int i=0;i<interest.length();i++){
										list.add(interest.optString(i));
									}
									tag.setInterests(list);
								}
								JSONArray sphere = tagObj.optJSONArray("sphere");
								if(sphere != null){
									List<String> list = new ArrayList<String>();
									for(int i=0;i<sphere.length();i++){
										list.add(sphere.optString(i));
									}
									tag.setSpheres(list);
								}
								JSONArray footprint = tagObj.optJSONArray("footprint");
								if(footprint != null){
									List<String> list = new ArrayList<String>();
									for(int i=0;i<footprint.length();i++){
										list.add(footprint.optString(i));
									}
									tag.setFootprints(list);
								}
								JSONArray clubtype = tagObj.optJSONArray("club_type");
								if(clubtype != null){
									List<String> list = new ArrayList<String>();
									for(int i=0;i<clubtype.length();i++){
										list.add(clubtype.optString(i));
									}
									tag.setClubTypes(list);
								}
							}
							
							userInfo.setRealName(userObj.optString("realName"));
							userInfo.setGender(userObj.optString("sex"));
							userInfo.setAddress(userObj.optString("address"));
							userInfo.setOrgInfo(userObj.optString("orgInfo"));
							
							// The languages list is set only when the key holds an array;
							// otherwise the bean keeps whatever default it has.
							JSONArray languageArray = userObj.optJSONArray("languages");
							if(languageArray != null){
								ArrayList<String> languageList = new ArrayList<String>();
								for(int i=0;i<languageArray.length();i++){
									languageList.add(languageArray.optString(i));
								}
								userInfo.setLanguagesList(languageList);
							}
							
							userInfo.setIntroduction(userObj.optString("introduction"));
							userInfo.setUsersIdentity(userObj.optString("usersIdentity"));
							userInfo.setStatus(userObj.optString("status"));
							userInfo.setMobile(userObj.optString("mobile"));
							userInfo.setEmail(userObj.optString("email"));
							userInfo.setProductCount(userObj.optString("productCount"));
							
							// orgRole is attached only when the response carries that object.
							JSONObject orgRoleObj = userObj.optJSONObject("orgRole");
							if(orgRoleObj != null){
								OrgRole orgRole = new OrgRole();
								orgRole.setRoleName(orgRoleObj.optString("roleName"));
								orgRole.setRoleCode(orgRoleObj.optString("roleCode"));
								orgRole.setRoleType(orgRoleObj.optString("roleType"));
								orgRole.setPermission(orgRoleObj.optString("permission"));
								userInfo.setOrgRole(orgRole);
							}
							userInfo.setFocus(userObj.optString("focus"));
							userInfo.setFansCount(userObj.optString("fansCount"));
							userInfoEx.setUserInfo(userInfo);
						}
						// The screen is redrawn only when a userInfo object came back; a data
						// block without one leaves the current display as it is.
						if(userObj != null){
							initUserInfo(userInfoEx.getUserInfo());
						}
					}
				}
			}
			// Both failure forms only defer to the base handler, so a failed load shows nothing to
			// the user.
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
		});
	}
	
	
	/**
	 * Binds the views and click listeners. It runs after setContentView and before the
	 * asynchronous responses can arrive. The phone and e-mail rows are left without listeners
	 * here.
	 */
	private void init(){
		userIcon = (RelativeLayout)findViewById(R.id.user_icon);
		userPhoto = (RoundImageViewold)findViewById(R.id.user_photo);
		
		platform_identity_txt = (TextView)findViewById(R.id.platform_identity_txt);
		nickLayout = (RelativeLayout)findViewById(R.id.nick_layout);
		nickNameTxt = (TextView)findViewById(R.id.nick_name_txt);
		introduceLayout = (RelativeLayout)findViewById(R.id.introduce_layout);
		
		introduceTxt = (TextView)findViewById(R.id.introduce_txt);
		/*注册信息*/
		phoneApproveLayout = (RelativeLayout)findViewById(R.id.phone_approve_layout);
		phoneApproveTv = (TextView)findViewById(R.id.phone_approve_tv);
		phoneApproveTxt = (TextView)findViewById(R.id.phone_approve_txt);
	
		phone_approve_right_arrow = (ImageView)findViewById(R.id.phone_approve_right_arrow);
		
		emailApproveLayout = (RelativeLayout)findViewById(R.id.emall_approve_layout);
		emailApproveTv = (TextView)findViewById(R.id.emall_approve_tv);
		emailApproveTxt = (TextView)findViewById(R.id.emall_approve_txt);
		
		emall_approve_right_arrow = (ImageView)findViewById(R.id.emall_approve_right_arrow);
		
		identityApproveLayout = (RelativeLayout)findViewById(R.id.identity_approve_layout);
		identityApproveTv = (TextView)findViewById(R.id.identity_approve_tv);
		identityApproveTxt = (TextView)findViewById(R.id.identity_approve_txt);
		
		identity_approve_right_arrow = (ImageView)findViewById(R.id.identity_approve_right_arrow);
		travelLayout = (RelativeLayout)findViewById(R.id.travel_layout);
		travel_txt = (TextView)findViewById(R.id.travel_txt);
		qrCode = (ImageView)findViewById(R.id.business_card_right_arrow);
		affiliatedLayout = (RelativeLayout)findViewById(R.id.affiliated_layout);
		
		
		
		userIcon.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
		introduceLayout.setOnClickListener(this);
		travelLayout.setOnClickListener(this);
		identityApproveLayout.setOnClickListener(this);
		qrCode.setOnClickListener(this);
		
		// The affiliated row's child at index 1 is cast to TextView, so this relies on the row's
		// child order in the layout. It shows the organization name kept in preferences.
		if(!StringUtils.isEmpty(PreferenceUtil.getOrgInfo())){ //设置挂靠的机构
			((TextView)affiliatedLayout.getChildAt(1)).setText(PreferenceUtil.getOrgInfo());
		}
		
		// The decision uses the cached userType. Organization accounts lose the affiliation and
		// travel rows; every other type keeps them.
		if(userInfo != null && userInfo.getUserType() != null && userInfo.getUserType().equals("organization")){		//机构 隐藏挂靠和旅行时间选项
			affiliatedLayout.setVisibility(View.GONE);
			travelLayout.setVisibility(View.GONE);
		}
		
		affiliatedLayout.setOnClickListener(this);

	}
	
	//初始化用户信息
	private void initUserInfo(UserInfo userInfo){
		
		// An empty avatar leaves the layout's default image; otherwise the image host is prefixed
		// to the stored key.
		if(!StringUtils.isEmpty((userInfo.getAvatar()))){			//头像
			ImageLoader.getInstance().displayImage(
					Url.imgHost + userInfo.getAvatar(), userPhoto,
					AppConfig.options(R.drawable.user_defult_photo));
		}
		platform_identity_txt.setText(StringUtils.isEmpty(PreferenceUtil.getOccupationName()) ? "" : PreferenceUtil.getOccupationName());//平台身份
		
		nickNameTxt.setText(StringUtils.isEmpty(userInfo.getNickname()) ? "未填写" : userInfo.getNickname());			//昵称
		
		introduceTxt.setText(StringUtils.isEmpty(userInfo.getIntroduction()) ? "未填写" : userInfo.getIntroduction());	//自我介绍
		
		// The certifyCode is read by position: index 0 is identity, 1 is e-mail and 2 is phone,
		// and '1' means verified. For example "101" marks identity and phone verified and e-mail
		// not. A non-null code must be at least three characters long, because charAt(2) is read.
		String certifyCode = userInfo.getCertifyCode();
		if(StringUtils.isEmpty(certifyCode)){
			certifyCode = PreferenceUtil.getCertifyCode();
		}
		
		// Both branches of the mobile check run the same steps, so only certifyCode decides the
		// phone row. A null code leaves the row as laid out.
		if(!StringUtils.isEmpty(userInfo.getMobile())){		//手机认证
			if(certifyCode != null){
				if(certifyCode.charAt(2)=='1'){
					phoneApproveTxt.setText(StringUtils.isEmpty(userInfo.getMobile()) ? "请认证" : userInfo.getMobile());
					phoneApproveTv.setBackgroundResource(R.drawable.shape_approved_bg);
					phoneApproveTv.setTextColor(getResources().getColor(R.color.white));
					phoneApproveTv.setText("已认证");
					// In the verified state, child 2 of the row moves to the right edge with a
					// 15dp margin and child 3 is hidden. This relies on the row's child order.
					RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
					ls.rightMargin=DensityUtil.dip2px(this, 15f); 
					ls.addRule(RelativeLayout.CENTER_VERTICAL); 
					ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					phoneApproveLayout.getChildAt(2).setLayoutParams(ls);
					phoneApproveLayout.getChildAt(3).setVisibility(View.GONE);
				}else{
					phoneApproveTxt.setText("请认证");
					phoneApproveTv.setBackgroundResource(R.drawable.shape_approve_bg);
					phoneApproveTv.setTextColor(getResources().getColor(R.color.gray_more));
					phoneApproveTv.setText("未认证");
					// The listener is added only in the unverified state, so a verified phone row
					// does not open the edit screen.
					phoneApproveLayout.setOnClickListener(this);
					phone_approve_right_arrow.setVisibility(View.VISIBLE);
				}
			}
		}else{
			if(certifyCode != null){
				if(certifyCode.charAt(2)=='1'){
					phoneApproveTxt.setText(StringUtils.isEmpty(userInfo.getMobile()) ? "请认证" : userInfo.getMobile());
					phoneApproveTv.setBackgroundResource(R.drawable.shape_approved_bg);
					phoneApproveTv.setTextColor(getResources().getColor(R.color.white));
					phoneApproveTv.setText("已认证");
					RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
					ls.rightMargin=DensityUtil.dip2px(this, 15f); 
					ls.addRule(RelativeLayout.CENTER_VERTICAL); 
					ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					phoneApproveLayout.getChildAt(2).setLayoutParams(ls);
					phoneApproveLayout.getChildAt(3).setVisibility(View.GONE);
				}else{
					phoneApproveTxt.setText("请认证");
					phoneApproveTv.setBackgroundResource(R.drawable.shape_approve_bg);
					phoneApproveTv.setTextColor(getResources().getColor(R.color.gray_more));
					phoneApproveTv.setText("未认证");
					phoneApproveLayout.setOnClickListener(this);
					phone_approve_right_arrow.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Same layout switch as the phone row, driven by index 1. The e-mail text falls back to
		// the prompt when no address is stored.
		if(certifyCode != null){				//邮箱认证
			if(certifyCode.charAt(1)=='1'){
				emailApproveTxt.setText(StringUtils.isEmpty(userInfo.getEmail()) ? "请认证" : userInfo.getEmail());
				emailApproveTv.setBackgroundResource(R.drawable.shape_approved_bg);
				emailApproveTv.setTextColor(getResources().getColor(R.color.white));
				emailApproveTv.setText("已认证");
				RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
				ls.rightMargin=DensityUtil.dip2px(this, 15f); 
				ls.addRule(RelativeLayout.CENTER_VERTICAL); 
				ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				emailApproveLayout.getChildAt(2).setLayoutParams(ls);
				emailApproveLayout.getChildAt(3).setVisibility(View.GONE);
			}else{
				emailApproveTxt.setText("请认证");
				emailApproveTv.setBackgroundResource(R.drawable.shape_approve_bg);
				emailApproveTv.setTextColor(getResources().getColor(R.color.gray_more));
				emailApproveTv.setText("未认证");
				emailApproveLayout.setOnClickListener(this);
				emall_approve_right_arrow.setVisibility(View.VISIBLE);
			}
		}
		
		// Identity status comes from index 0. A null code counts as unverified here, unlike the
		// phone and e-mail rows, which stay untouched. The identity row stays clickable either way
		// because init registered it.
		if(certifyCode != null){
			if(certifyCode.charAt(0)=='1'){			//身份认证
				isCertified = true ;
				identityApproveTxt.setText("");
				identityApproveTv.setBackgroundResource(R.drawable.shape_approved_bg);
				identityApproveTv.setTextColor(getResources().getColor(R.color.white));
				identityApproveTv.setText("已认证");
				RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
				ls.rightMargin=DensityUtil.dip2px(this, 15f); 
				ls.addRule(RelativeLayout.CENTER_VERTICAL); 
				ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				identityApproveLayout.getChildAt(2).setLayoutParams(ls);
				identityApproveLayout.getChildAt(3).setVisibility(View.GONE);
			}else{
				identityApproveTxt.setText("请认证");
				identityApproveTv.setBackgroundResource(R.drawable.shape_approve_bg);
				identityApproveTv.setTextColor(getResources().getColor(R.color.gray_more));
				identityApproveTv.setText("未认证");
				identity_approve_right_arrow.setVisibility(View.VISIBLE);
			}
		}else{
			identityApproveTxt.setText("请认证");
			identityApproveTv.setBackgroundResource(R.drawable.shape_approve_bg);
			identityApproveTv.setTextColor(getResources().getColor(R.color.gray_more));
			identityApproveTv.setText("未认证");
			identity_approve_right_arrow.setVisibility(View.VISIBLE);
		}
		
		// An empty userType leaves both titles as laid out.
		if(!StringUtils.isEmpty(userInfo.getUserType())){
			if(userInfo.getUserType().equals("organization")){
				setSecondTitle("企业信息");
				identity_approve_title.setText("企业认证");
			}else {
				setSecondTitle("个人信息");
				identity_approve_title.setText("身份认证");
			}
		}
		
	}
	
	
	/**
	 * Called by SelectPicDialog with 1 for the gallery and 2 for the camera; any other value does
	 * nothing.
	 */
	SelectPicDialog.OperationListener mOperationListener = new SelectPicDialog.OperationListener() {
		
		@Override
		public void operationPhoto(int which) {
			
			switch (which) {
			case 1:			//相册选择
				Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The result arrives in onActivityResult under request 1, where it is checked and
				// cropped.
				startActivityForResult(intent, 1);
				break;

			case 2:			//拍照
				
				// 判断存储卡是否可以用，可用进行存储
				String state = Environment.getExternalStorageState();
				// The camera is started only with mounted external storage; otherwise a toast is
				// shown and nothing is launched.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					File photoDir = new File(Environment
							.getExternalStorageDirectory() + "/tripaway");
					if (!photoDir.exists()) {
						photoDir.mkdirs();
					}
					// Timestamped names give each capture in a different second its own file under
					// the tripaway directory.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date curDate = new Date();
					String timestamp = sdf.format(curDate);
					// The field keeps the full path string; the local File named photoDir above is
					// only the directory.
					EditUserInfoActivity.this.path = Environment
							.getExternalStorageDirectory()
							+ "/tripaway"
							+ "/"
							+ timestamp + "photo.jpg";
					
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Same directory and name as path, so uri and path point to one file.
					File file = new File(photoDir, timestamp + "photo.jpg");
					uri = Uri.fromFile(file);
					cameraIntent.putExtra("orientation", 0);
					// With EXTRA_OUTPUT the camera writes the image to the file at uri, so case 2
					// reads the file through uri and not from the result intent.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(cameraIntent, 2);
				} else {
					Toast.makeText(EditUserInfoActivity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1://相册选择
			// The path is looked up only to check that the picked image resolves to a file. The
			// crop is given the original content URI. A cursor with no rows is not checked before
			// reading.
			if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				if (picturePath != null) {
					// Square crop to 150x150. With return-data set, the cropped bitmap comes back
					// in the "data" extra, which case 200 reads.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(selectedImage, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 150);
					intent.putExtra("outputY", 150);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 200);
				}
			}
			break;

		case 2://拍照
			// path starts as "" and is restored from the saved state, so this check holds even
			// after recreation. The crop then reads the file through uri; a cancelled camera
			// starts no crop.
			if (resultCode == RESULT_OK && path != null) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 150);
				intent.putExtra("outputY", 150);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 200);
			}
			break;
		// Nickname result from ModifyInfoActivity. Only a null intent is checked, not the result
		// code. The field is updated locally, but nothing is posted from here.
		case 101:
			if(data != null){
				nickNameTxt.setText(data.getStringExtra("nickName"));
				userInfo.setNickname(data.getStringExtra("nickName"));
			}
			break;
		case 104:
			if(data != null){
				introduceTxt.setText(data.getStringExtra("introduction"));
				userInfo.setIntroduction(data.getStringExtra("introduction"));
			}
			break;
		case 106:
			if(data != null){
				// The row is marked verified with the returned number and the whole profile is
				// posted. The row's layout and listener stay as they were until the refresh that
				// follows a successful post.
				phoneApproveTxt.setText(data.getStringExtra("mobile"));
				userInfo.setMobile(data.getStringExtra("mobile"));
				phoneApproveTv.setBackgroundResource(R.drawable.shape_approved_bg);
				phoneApproveTv.setText("已认证");
				phoneApproveTv.setTextColor(getResources().getColor(R.color.white));
				userInfoEdit();
			}
			break;
		case 107:
			if(data != null){
				emailApproveTxt.setText(data.getStringExtra("email"));
				userInfo.setEmail(data.getStringExtra("email"));
				emailApproveTv.setBackgroundResource(R.drawable.shape_approved_bg);
				emailApproveTv.setText("已认证");
				emailApproveTv.setTextColor(getResources().getColor(R.color.white));
				userInfoEdit();
			}
			break;
		case 108:
			if(data != null){
				// Organization chosen in ClubJoinActivity. The row text is updated even when orgId
				// is empty, but the confirmation dialog appears only with a non-empty orgId.
				String orgId = data.getStringExtra("orgId");
				String orgName = data.getStringExtra("orgName");
				String tel = data.getStringExtra("tel");
				String logo = data.getStringExtra("logo");
				((TextView)affiliatedLayout.getChildAt(1)).setText(orgName);
				
				if(!StringUtils.isEmpty(orgId)){
					joinClubPickerDialog(orgName,tel,logo);
				}
			}
			break;
			
		case 109:
			if(data != null){
				// The identity record is fetched again only when the child screen reports a
				// change; otherwise the current identity stays.
				boolean changed = data.getBooleanExtra("change", false);
				if(changed){
					queryIdentity();
				}					
			}
			break;
		case 110:
			if(data != null){
				boolean changed = data.getBooleanExtra("change", false);
				if(changed){
					queryIdentity();
				}					
			}
			break;
		case 200://剪切
			// The cropped bitmap is encoded as PNG, for which the quality argument is ignored. It
			// is recycled after the bytes are copied out, and the bytes then start the token and
			// upload chain.
			if (resultCode == RESULT_OK && data != null) {
				Bitmap bmap = data.getParcelableExtra("data");
				ByteArrayOutputStream output = new ByteArrayOutputStream();  
				bmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				 bmap.recycle() ;  
				byte[] result = output.toByteArray();  
				try {  
					output.close();  
				} catch (Exception e) {  
					e.printStackTrace();  
				} 
				getUploadTokenUrl(result);
			}
			break;
		default:
			break;
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Opens the picker; its choice continues in mOperationListener.
		case R.id.user_icon://点击头像
			new SelectPicDialog(this, mOperationListener).show();
			break;
		case R.id.nick_layout://点击修改昵称
			Intent nickIntent = new Intent(this,ModifyInfoActivity.class);
			// Type 0 opens the nickname editor and type 3 the introduction editor. Their results
			// return under 101 and 104.
			nickIntent.putExtra("type", 0);//表示修改昵称
			nickIntent.putExtra("userInfo", userInfo);
			startActivityForResult(nickIntent, 101);
			activityAnimationOpen();
			break;
		
		case R.id.introduce_layout://点击修改自我介绍
			Intent introduceIntent = new Intent(this,ModifyInfoActivity.class);
			introduceIntent.putExtra("type", 3);
			introduceIntent.putExtra("userInfo", userInfo);
			startActivityForResult(introduceIntent, 104);
			activityAnimationOpen();
			break;
			
		case R.id.business_card_right_arrow://点击分享名片
			// The dialog is shown before it receives the profile.
			QrcodeDialog mQrcodeDialog = new QrcodeDialog(this);
			mQrcodeDialog.show();
			mQrcodeDialog.setUserInfo(userInfo);
			break;
		
		case R.id.phone_approve_layout://点击手机认证
			// Phone and e-mail use the same screen, with type 0 and 1, and their results return
			// under 106 and 107.
			Intent phoneApproveIntent = new Intent(this,EditPhoneNumberActivity.class);
			phoneApproveIntent.putExtra("type", 0);
			startActivityForResult(phoneApproveIntent, 106);
			activityAnimationOpen();
			break;
		case R.id.emall_approve_layout://点击邮箱认证
			Intent emallApproveIntent = new Intent(this,EditPhoneNumberActivity.class);
			emallApproveIntent.putExtra("type", 1);
			startActivityForResult(emallApproveIntent, 107);
			activityAnimationOpen();
			break;
		case R.id.identity_approve_layout://点击身份认证
			// With an identity record, the matching verification screen opens prefilled with the
			// stored fields and returns under 109. Any other verifyType opens nothing.
			if(identity != null){
				Intent intent = new Intent();
				intent.putExtra("from", "personalInfo");
				String verifyType = identity.getVerifyType();
				if(verifyType!= null && verifyType.equals("guide")){	//导游
					intent.setClass(EditUserInfoActivity.this, GuideAuthActivity.class);
					intent.putExtra("idcardFront", identity.getIdcardFront());
					intent.putExtra("idcardBack", identity.getIdcardBack());
					intent.putExtra("tourGuideLicense", identity.getTourGuideLicense());
					intent.putExtra("realName", identity.getRealName());
					intent.putExtra("idNo", identity.getIdNo());
					startActivityForResult(intent, 109);
				}else if(verifyType !=null && verifyType.equals("driver")){//司机
					intent.setClass(EditUserInfoActivity.this, DriverAuthActivity.class);
					intent.putExtra("vehicleLicense", identity.getVehicleLicense());
					intent.putExtra("drivingLicense", identity.getDrivingLicense());
					intent.putExtra("city", identity.getCity());
					intent.putExtra("plateNumber", identity.getPlateNumber());
					intent.putExtra("realName", identity.getRealName());
					intent.putExtra("idNo", identity.getIdNo());
					intent.putExtra("carName", identity.getCarName());
					intent.putExtra("carImgs", identity.getCarImgs());
					startActivityForResult(intent, 109);
				}else if (verifyType !=null && verifyType.equals("leader")){//领队 
					intent.setClass(EditUserInfoActivity.this, LeaderAuthActivity.class);
					intent.putExtra("idcardFront", identity.getIdcardFront());
					intent.putExtra("idcardBack", identity.getIdcardBack());
					intent.putExtra("realName", identity.getRealName());
					intent.putExtra("idNo", identity.getIdNo());
					startActivityForResult(intent, 109);
				}
				
				
			} else {
				// Organizations go to ClubAuthActivity and this screen finishes, so no result
				// comes back here. Other accounts go to job selection marked as from registration.
				if(!StringUtils.isEmpty(userInfo.getUserType()) && userInfo.getUserType().equals("organization")){
					Intent clubAuthIntent = new Intent(this, ClubAuthActivity.class);
					clubAuthIntent.putExtra("tagInfo", "0");
					clubAuthIntent.putExtra("isCertified", isCertified);
					startActivity(clubAuthIntent);
					finish();
				}else {
					Intent jobChooseIntent = new Intent(EditUserInfoActivity.this, JobChooseActivity.class);
					jobChooseIntent.putExtra("account", PreferenceUtil.getAccount());
					jobChooseIntent.putExtra("from", "reg");
					startActivity(jobChooseIntent);
				}
			}
			
		
			break;
		case R.id.travel_layout://点击跳转到旅行天数页面
			// Started without a result, so changes made there are not reflected on this screen.
			Intent travelIntent = new Intent(this,TravelActivity.class);
			travelIntent.putExtra("userInfo", userInfo);
			startActivity(travelIntent);
			overridePendingTransition(R.anim.activity_new,
				R.anim.activity_out);
			
			break;
		case R.id.affiliated_layout: //点击加入机构
			// With an organization already stored, only the confirmation dialog is shown;
			// otherwise the join screen opens and returns under 108.
			String orgName = PreferenceUtil.getOrgInfo();
			String logo = PreferenceUtil.getOrgLogo();
			String tel = PreferenceUtil.getOrgTel();
			if(!StringUtils.isEmpty(orgName)){
				joinClubPickerDialog(orgName,tel,logo);
			}else {
				Intent clubjoinIntent = new Intent(this,ClubJoinActivity.class);
				startActivityForResult(clubjoinIntent, 108);
			}
			break;
		default:
			break;
		}
		
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate and keeps the camera target across process death.
		outState.putString("path", path);
		outState.putParcelable("uri", uri);
	}
	
	/**
	 * 获取上传到云端的token
	 * 
	 * @param fileByte
	 */
	private void getUploadTokenUrl(final byte[] fileByte) {
		// The token is requested for the "tripaway" bucket. The upload starts only after a success
		// code, and any other code shows the avatar failure toast.
		RequestParams params = new RequestParams();
		params.put("bucket", "tripaway");
		HttpUtil.get(Url.getUploadToken_url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String code = response.optString("code");
				if ("00000".equals(code)) {
					JSONObject data = response.optJSONObject("data");
					uploadToken = data.optString("token");
					testUploadToYunCode(fileByte);
				} else {
					ToastUtil.showToast(EditUserInfoActivity.this, "头像修改失败");
				}
			}

			// Only the string-body failure shows the toast; a failure with a JSON body falls back
			// to the base handler without a message.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.showToast(EditUserInfoActivity.this, "头像修改失败");
			}
		});
	}
	
	/**
	 * 上传到七牛云空间
	 * 
	 * @param fileByte
	 */
	private void testUploadToYunCode(byte[] fileByte) {
		// No token means no upload. The key is passed as null, and the stored key is taken
		// afterwards from the response's "key" field.
		if (uploadToken != null) {
			TripawaySpApplication.uploadManager.put(fileByte, null, uploadToken, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					// Failed uploads return without a message. A successful one stores the key as
					// the avatar and posts the profile.
					if (!info.isOK()) return;
					userInfo.setAvatar(response.optString("key"));
					userInfoEdit();
				}
			}, new UploadOptions(null, null, false, new UpProgressHandler() {
				@Override
				public void progress(String key, double percent) {
					// Progress is only logged.
					LogUtil.e(TAG, "progress", percent + "");
				}
			}, null));
		}
	}
	
	/*
	 * 提交个人编辑信息
	 */
	private void userInfoEdit() {
		// Posts the userInfo field as a UTF-8 JSON body. Mobile and e-mail are added only when
		// non-empty, so empty values are left out. A JSON error is printed, and no request is
		// sent.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("avatar", userInfo.getAvatar());
			jsonObject.put("nickname", userInfo.getNickname());
			jsonObject.put("realName", userInfo.getRealName());
			jsonObject.put("usersIdentity", userInfo.getUsersIdentity());
			jsonObject.put("sex",userInfo.getGender());
			jsonObject.put("address", userInfo.getAddress());
			jsonObject.put("introduction", userInfo.getIntroduction());
			if(!StringUtils.isEmpty(userInfo.getMobile()))	jsonObject.put("mobile", userInfo.getMobile());
			if(!StringUtils.isEmpty(userInfo.getEmail()))	jsonObject.put("email", userInfo.getEmail());
		
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.post(Url.userInfo_Edit_Url, stringEntity, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					LogUtil.i(TAG, "设置个人信息接口", response.toString());
					// On success the profile is stored in the local database, the avatar key goes
					// to preferences, and a broadcast announces the change before the refresh.
					if (response.optString("code").equals("00000")) {
						ToastUtil.showToast(EditUserInfoActivity.this, "修改成功");
						UserInfoDB.getInstance().insertData(userInfo);
						PreferenceUtil.setString("avatar", userInfo.getAvatar());

						// 发送修改个人信息的广播
						Intent intent = new Intent("com.weltemex.modifyUserInfo");
						sendBroadcast(intent);
						// The screen is redrawn from the server's copy: the local object has no
						// certifyCode, and the cached one predates a newly verified phone or e-mail.
						queryUserInfo(userInfo.getUserId());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Loads the verification record. identity is replaced only for the guide, driver and leader
	 * types; any other response keeps the previous value, so it stays null at first.
	 */
	private void queryIdentity(){
		HttpUtil.get("https://app.travelhub.example/api/userInfo/identity", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String code = response.optString("code");
				if("00000".equals(code)){
					JSONObject data = response.optJSONObject("data");
					if(data != null){
						String verifyType = data.optString("verifyType");
						// optString returns "" for a missing key, so an absent verifyType fails
						// these comparisons and no identity is built.
						if(verifyType!= null && (verifyType.equals("guide") || verifyType.equals("driver") || verifyType.equals("leader"))){
							identity = new Identity();
							identity.setCarName(data.optString("carName"));
							identity.setCity(data.optString("city"));
							identity.setDrivingLicense(data.optString("drivingLicense"));
							identity.setIdcardBack(data.optString("idcardBack"));
							identity.setIdcardFront(data.optString("idcardFront"));
							identity.setIdNo(data.optString("idNo"));
							identity.setPlateNumber(data.optString("plateNumber"));
							identity.setRealName(data.optString("realName"));
							identity.setTourGuideLicense(data.optString("tourGuideLicense"));
							identity.setVehicleLicense(data.optString("vehicleLicense"));
							identity.setVerifyType(data.optString("verifyType"));
						
							
							ArrayList<String> carImgs = new ArrayList<String>();
							JSONArray carImgArray = data.optJSONArray("carImgs");
							if(carImgArray != null){
								// Car image URLs are appended in array order to the identity's own
								// list, which the driver branch of onClick passes on.
								for(int i = 0;i<carImgArray.length();i++){
									identity.getCarImgs().add(carImgArray.optString(i));
									carImgs.add(carImgArray.optString(i));
								}
							}
						}
					}
				}
			}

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
		});
	}
	
	/**
	 * Shows a bottom dialog confirming the organization affiliation, with name, description, phone
	 * and logo. It is called after a join result and when an already affiliated user taps the row.
	 */
	private void joinClubPickerDialog(String orgName,String tel,String logo){
		
		joinClubDialog =new AlertDialog.Builder(this).create();
		
		// The window's content is replaced only after show(), so setContentView below installs the
		// custom layout in a dialog that already exists.
		joinClubDialog.show();
		
		Window window = joinClubDialog.getWindow();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			width = wm.getDefaultDisplay().getWidth();
		}else{
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);
			width = point.x;
		}
		
		// Bottom gravity plus a width equal to the display width makes the dialog span the foot of
		// the screen.
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(joinClubDialog.getWindow().getAttributes());
		lp.width = width;
		
		joinClubDialog.getWindow().setAttributes(lp);
		
		window.setContentView(R.layout.join_club_sucess);
		TextView clubName = (TextView) window.findViewById(R.id.club_name);
		TextView desc = (TextView) window.findViewById(R.id.desc);
		// Name and description are set only when orgName is non-empty; otherwise the layout's own
		// text stays.
		if(!StringUtils.isEmpty(orgName)){
			clubName.setText(orgName);
			desc.setText("你已成功挂靠"+orgName+"，你将共享该组织资源；同时你也成为了该组织成员之一，由组织统一安排接单");
		}
		TextView clubTel = (TextView) window.findViewById(R.id.club_tel);
		// With no phone number, the whole parent row of the phone text is hidden, not just the
		// text.
		if(!StringUtils.isEmpty(tel)){
			clubTel.setText(tel);
		}else {
			((View)clubTel.getParent()).setVisibility(View.GONE);
		}
		ImageView clubIcon = (ImageView) window.findViewById(R.id.club_icon);
		if(!StringUtils.isEmpty(logo)){
			ImageLoader.getInstance().displayImage(
					Url.imgHost + logo, clubIcon,
					AppConfig.options(R.drawable.user_defult_photo));
		}
		ImageView cancel = (ImageView) window.findViewById(R.id.cancel_button);
		// The close button cancels the dialog held in the field.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinClubDialog.cancel();
			}
		});

		
	}

}
