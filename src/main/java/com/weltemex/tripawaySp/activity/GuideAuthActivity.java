/*
 * Collects a tour guide's real name, ID number and three photos (guide license, ID card front, ID
 * card back), uploads each photo to cloud storage and submits them as an identity verification
 * request. Each photo slot has a number, 0, 1 or 2, and curTag holds the slot the picture dialog
 * was opened for, so onActivityResult and dealImage send the returned image to that slot's views,
 * bitmap and key. dealImage scales the image and requests an upload token. The token callback
 * compresses the bitmap and uploads it, and the upload callback stores the returned key and
 * re-checks the next-step button. On submit, callers coming from personal info or registration go
 * straight to userInfoIdentity; any other entry first logs in with the passed account and
 * password, and the login callback then calls userInfoIdentity.
 */
package com.weltemex.tripawaySp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.TripawaySpApplication;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.dialog.SelectPicDialog;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.BitmapUtil;
import com.weltemex.tripawaySp.utils.MCryptUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GuideAuthActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout nextStep;
	private EditText name, id;
	/**
	 * Prefilled from the intent and overwritten from the two text fields when submit is pressed;
	 * userInfoIdentity sends these values.
	 */
	private String realName, idNo;
	/**
	 * Target file of the current camera capture; cleared when a gallery image is chosen instead.
	 */
	private File file;
	/**
	 * The three photo keys start as the intent extras, and each is replaced when its slot's upload
	 * completes, so a slot that is not re-uploaded sends its passed-in key.
	 */
	private String filePath, from, idcardFrontKey, idcardBackKey,
			tourGuideLicenseKey;
	private ImageView photo, photo1, photo2;
	/**
	 * Directory on external storage where camera photos are written; init creates it if absent.
	 */
	private File imageFile;
	private TextView takePhoto, modifyPhoto, takePhoto1, modifyPhoto1,
			takePhoto2, modifyPhoto2;
	private SimpleDateFormat dateFormat;
	private LinearLayout takePhotoLayout, takePhotoLayout1, takePhotoLayout2;
	/**
	 * Passed in through the intent; account and password are used only by the login request.
	 */
	private String account, password, regType;
	/**
	 * Latest scaled bitmap per slot (0 license, 1 ID front, 2 ID back); the upload callback reads
	 * it by slot number.
	 */
	private Map<Integer, Bitmap> bitMapMap = new HashMap<>(3);
	/**
	 * Keys uploaded in this session, by slot. setButtonEnable needs all three slots here, so keys
	 * passed in through the intent do not by themselves enable the next-step button.
	 */
	private Map<Integer,String> keyMap=new HashMap<>(3);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera writes to filePath, and this activity may be recreated while the camera is
		// open. Restoring the path and the slot lets the request-code-2 result still find the
		// picture and its slot.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
			curTag = savedInstanceState.getInt("curTag");
		}
		Intent intent = getIntent();

		from = intent.getStringExtra("from");
		idcardFrontKey = intent.getStringExtra("idcardFront");
		idcardBackKey = intent.getStringExtra("idcardBack");
		tourGuideLicenseKey = intent.getStringExtra("tourGuideLicense");
		realName = intent.getStringExtra("realName");
		idNo = intent.getStringExtra("idNo");
		account = intent.getStringExtra("account");
		password = intent.getStringExtra("password");
		regType = intent.getStringExtra("regType");

		setContentView(R.layout.activity_guide_authentication);
		AppManager.getAppManager().addActivity(this);
		init();

	}

	private void init() {
		/***
		 * 使用当前系统时间作为照片命名
		 */
		dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
		// Camera photos go into a myImage folder at the root of external storage.
		imageFile = new File(Environment.getExternalStorageDirectory()
				+ "/myImage");

		takePhoto = (TextView) findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(this);
		// The tag on each take and modify control is the slot number that onClick copies into
		// curTag; both controls of a pair carry the same number.
		takePhoto.setTag(0);
		modifyPhoto = (TextView) findViewById(R.id.modify_photo);
		modifyPhoto.setOnClickListener(this);
		modifyPhoto.setTag(0);
		photo = (ImageView) findViewById(R.id.photo);
		if (!imageFile.exists()) {
			imageFile.mkdir();
		}
		takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout);
		// When a key was passed in, the stored image is loaded from the image host and the slot
		// shows its taken state: photo and modify link visible, take-photo prompt hidden.
		if (!StringUtils.isEmpty(tourGuideLicenseKey)) {
			ImageLoader.getInstance().displayImage(
					Url.imgHost + tourGuideLicenseKey, photo,
					AppConfig.options(R.drawable.ic_launcher));
			photo.setVisibility(View.VISIBLE);
			modifyPhoto.setVisibility(View.VISIBLE);
			takePhotoLayout.setVisibility(View.GONE);
		}

		takePhoto1 = (TextView) findViewById(R.id.take_photo1);
		takePhoto1.setOnClickListener(this);
		takePhoto1.setTag(1);
		modifyPhoto1 = (TextView) findViewById(R.id.modify_photo1);
		modifyPhoto1.setOnClickListener(this);
		modifyPhoto1.setTag(1);
		photo1 = (ImageView) findViewById(R.id.photo1);
		takePhotoLayout1 = (LinearLayout) findViewById(R.id.take_photo_layout1);
		if (!StringUtils.isEmpty(idcardFrontKey)) {
			ImageLoader.getInstance().displayImage(
					Url.imgHost + idcardFrontKey, photo1,
					AppConfig.options(R.drawable.ic_launcher));
			photo1.setVisibility(View.VISIBLE);
			modifyPhoto1.setVisibility(View.VISIBLE);
			takePhotoLayout1.setVisibility(View.GONE);
		}

		takePhoto2 = (TextView) findViewById(R.id.take_photo2);
		takePhoto2.setOnClickListener(this);
		takePhoto2.setTag(2);
		modifyPhoto2 = (TextView) findViewById(R.id.modify_photo2);
		modifyPhoto2.setOnClickListener(this);
		modifyPhoto2.setTag(2);
		photo2 = (ImageView) findViewById(R.id.photo2);
		takePhotoLayout2 = (LinearLayout) findViewById(R.id.take_photo_layout2);
		if (!StringUtils.isEmpty(idcardBackKey)) {
			ImageLoader.getInstance().displayImage(Url.imgHost + idcardBackKey,
					photo2, AppConfig.options(R.drawable.ic_launcher));
			photo2.setVisibility(View.VISIBLE);
			modifyPhoto2.setVisibility(View.VISIBLE);
			takePhotoLayout2.setVisibility(View.GONE);
		}

		name = (EditText) findViewById(R.id.name);
		if (!StringUtils.isEmpty(realName)) {
			name.setText(realName);
			// A name passed in is shown and locked against editing; the ID field below is handled
			// the same way.
			name.setEnabled(false);
		}
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Re-checks the next-step button after every edit; the ID field does the same.
				setButtonEnable();

			}
		});

		id = (EditText) findViewById(R.id.ID);
		if (!StringUtils.isEmpty(idNo)) {
			id.setText(idNo);
			id.setEnabled(false);
		}
		id.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				setButtonEnable();

			}
		});

		nextStep = (LinearLayout) findViewById(R.id.nextStep);
		// Starts disabled; only setButtonEnable turns it on.
		nextStep.setEnabled(false);
		nextStep.setBackgroundResource(R.drawable.shape_logreg_btn_disable);
		nextStep.setOnClickListener(this);

		setSecondTitle("导游认证");

		// From personal info the screen becomes a save form: the title changes, and a save button
		// in the title bar replaces the next-step button, which is hidden.
		if (!StringUtils.isEmpty(from) && from.equals("personalInfo")) {
			setSecondTitle("身份验证");
			TextView event_commit_button = (TextView) findViewById(R.id.event_commit_button);
			event_commit_button.setVisibility(View.VISIBLE);
			event_commit_button.setOnClickListener(this);
			event_commit_button.setText("保存");
			nextStep.setVisibility(View.GONE);
		}
	}

	// 选择照片或提交认证
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.take_photo2:
		case R.id.modify_photo2:
		case R.id.take_photo1:
		case R.id.modify_photo1:
		case R.id.take_photo:
		case R.id.modify_photo:
			// Dialog.show returns before the user chooses, so curTag is set before any activity
			// result can arrive.
			int tag = (Integer) v.getTag();

			new SelectPicDialog(GuideAuthActivity.this, mOperationListener)
					.show();
			curTag = tag;
			break;
		case R.id.nextStep:
		case R.id.event_commit_button:
			// The field texts at submit time replace any values that came from the intent.
			realName = name.getText().toString();
			idNo = id.getText().toString();
			// personalInfo and reg go straight to the identity request; any other or missing value
			// logs in first.
			if (!StringUtils.isEmpty(from)
					&& (from.equals("personalInfo") || from.equals("reg"))) {
				userInfoIdentity();
			} else {
				testClientUserLoginUrl();
			}

			break;
		}
	}

	private int curTag; // 当前导入的标签，0导游证，1身份证正面 ，2身份证反面

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == RESULT_OK) {// 从相册选择图片
			if (data == null) {
				Toast.makeText(getBaseContext(), "无法加载此图片!", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A gallery pick has no camera file, so the last capture target is dropped.
				file = null;
				dealImage(data.getData());
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// The capture is read back from filePath, which was set before the camera started or
			// restored in onCreate, rather than from data.
			dealImage(Uri.fromFile(new File(filePath)));
		}
	}

	private void dealImage(Uri uri) {
		ImageView photo;
		TextView modifyPhoto;
		LinearLayout takePhotoLayout;
		// Any curTag other than 0 or 1 goes to the ID back slot.
		if (curTag == 0) {
			photo = this.photo;
			modifyPhoto = this.modifyPhoto;
			takePhotoLayout = this.takePhotoLayout;
		} else if (curTag == 1) {
			photo = photo1;
			modifyPhoto = modifyPhoto1;
			takePhotoLayout = takePhotoLayout1;
		} else {
			photo = photo2;
			modifyPhoto = modifyPhoto2;
			takePhotoLayout = takePhotoLayout2;
		}
		Bitmap bitmap = null;
		try {
			try {
				bitmap = BitmapUtil.scaleImage(uri, this);
				// Frees the pixels of this slot's previous bitmap before the map entry is
				// replaced.
				if(bitMapMap.get(curTag)!=null){
					bitMapMap.get(curTag).recycle();
				}
				bitMapMap.put(curTag, bitmap);

				// The upload runs later in the token callback, which looks up the bitmap by slot,
				// so the map must already hold the new one.
				testGetUploadTokenUrl(curTag);
				photo.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {

			}
			// These run whether or not scaling succeeded, as long as the file opened; a
			// FileNotFoundException skips them.
			photo.setVisibility(View.VISIBLE);
			modifyPhoto.setVisibility(View.VISIBLE);
			takePhotoLayout.setVisibility(View.GONE);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	SelectPicDialog.OperationListener mOperationListener = new SelectPicDialog.OperationListener() {
		@Override
		public void operationPhoto(int which) {
			// 2 starts the camera, 1 the gallery, and any other value does nothing.
			switch (which) {
			case 2:// 拍照
				// Without mounted external storage the camera has nowhere to write, so no capture
				// is started.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(GuideAuthActivity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
					break;
				}
				String currMapName = dateFormat.format(new Date()) + ".jpg";
				// The same path is held as file for EXTRA_OUTPUT and as filePath for the result
				// and the saved state.
				file = new File(imageFile.getAbsolutePath() + "/" + currMapName);
				filePath = imageFile.getAbsolutePath() + "/" + currMapName;
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
				// The result comes back to onActivityResult with request code 2.
				startActivityForResult(cameraIntent, 2);

				break;

			case 1:// 选择系统图片
				Intent pickIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The result comes back with request code 1.
				startActivityForResult(pickIntent, 1);
				break;

			default:
				break;
			}

		}
	};

	private void testGetUploadTokenUrl(final int tag) {
		RequestParams params = new RequestParams();
		// Requests a token for a fixed bucket.
		params.put("bucket", "tripaway");

		HttpUtil.get(Url.getUploadToken_url, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only code 00000 counts as success; any other code uploads nothing and
						// shows no message.
						if ("00000".equals(response.optString("code"))) {
							// Kept in the shared uploadToken field, so overlapping requests for
							// different slots use whichever token arrived last.
							uploadToken = response.optJSONObject("data")
									.optString("token");
							Bitmap picBitmap = bitMapMap.get(tag);
							if (picBitmap != null) {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								// PNG ignores the quality argument, so the bytes uploaded are
								// lossless.
								picBitmap.compress(Bitmap.CompressFormat.PNG,
										100, os);
								testUploadToYunCode(os.toByteArray(), tag);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// A failed token request is only printed; the slot keeps its local image
						// and gets no new key.
						System.out.println("结果:=" + responseString);
					}

				});
	}

	/**
	 * Written by the token callback and read by testUploadToYunCode; null until a token request
	 * succeeds.
	 */
	private String uploadToken;

	private void testUploadToYunCode(byte[] data, final int tag) {
		if(uploadToken!=null){
			// The null key leaves naming to the storage service; the key actually used is read
			// from the response below.
			TripawaySpApplication.uploadManager.put(data, null, uploadToken,
				new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						// On failure the slot's key and keyMap stay unchanged.
						if (!info.isOK()) {
							ToastUtil.showToast(GuideAuthActivity.this, "上传失败");
							return;
						}
						System.out.println("ResponseInfo=" + response);
						String picKey=response.optString("key");
						if(tag==0){
							tourGuideLicenseKey=picKey;
						}else  if(tag==1){
							idcardFrontKey=picKey;
						}else  if(tag==2){
							idcardBackKey=picKey;
						}
						// Marks the slot as uploaded for setButtonEnable, which runs right after.
						keyMap.put(tag, picKey);
						setButtonEnable();
						ToastUtil.showToast(GuideAuthActivity.this, "上传成功");
					}
				}, null);
		}
	}

	private void setButtonEnable() {

		// Keys in keyMap are slot numbers, so size 3 means every slot uploaded; both text fields
		// must also be non-empty.
		if (name.getText().length() == 0 || id.getText().length() == 0||keyMap.size()<3) {

			nextStep.setEnabled(false);
			nextStep.setBackgroundResource(R.drawable.shape_logreg_btn_disable);
		} else {
			nextStep.setEnabled(true);
			nextStep.setBackgroundResource(R.drawable.shape_logreg_btn_normal);
		}

	}

	// 完善信息-身份证认证
		@SuppressLint("NewApi")
		private void userInfoIdentity() {

			try {

				JSONObject jsonObject = new JSONObject();
				// Sends the guide verification type with the name, ID number and three photo keys;
				// the car-related fields are sent empty.
				jsonObject.put("verifyType", "guide");
				jsonObject.put("realName", realName);
				jsonObject.put("idNo", idNo);

				jsonObject.put("idcardFront", idcardFrontKey);
				jsonObject.put("idcardBack", idcardBackKey);
				jsonObject.put("tourGuideLicense", tourGuideLicenseKey);// 导游证图片key
				jsonObject.put("vehicleLicense", "");
				jsonObject.put("drivingLicense", "");
				jsonObject.put("publisher", new UserInfo());
				jsonObject.put("carImgs", "");
				jsonObject.put("carSerial", "");
				jsonObject.put("carName", "");
				jsonObject.put("city", "");
				jsonObject.put("plateNumber", "");

				StringEntity stringEntity = new StringEntity(
						jsonObject.toString(), "utf-8");
				HttpUtil.post("https://app.travelsample.example/api/userInfo/identity", stringEntity,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// On success the occupation is saved as guide; personal-info
								// callers get RESULT_OK with change set to true and close, and
								// others open the success screen.
								if (response.optString("code").equals("00000")) {

									PreferenceUtil
											.setOccupationName("guide");

									if (!StringUtils.isEmpty(from)
											&& from.equals("personalInfo")) {
										ToastUtil.showToast(GuideAuthActivity.this,"保存成功");
										Intent intent = new Intent();
										intent.putExtra("change", true);
										setResult(RESULT_OK, intent);
										finish();
										activityAnimationClose();
									} else {
										Intent intent = new Intent(
												GuideAuthActivity.this,
												AuthActivitySuccessStepEnd.class);
										intent.putExtra("from", "guide");
										startActivity(intent);
										activityAnimationOpen();
									}

								} else {
									ToastUtil.showToast(GuideAuthActivity.this, response
											.optString("msg"));
									// Outside the personal-info flow, a rejected request logs the
									// user out; the failure callback below does the same.
									if (StringUtils.isEmpty(from)
											|| !from.equals("personalInfo")) {
										testserLogOutUrl();
									}

								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								if (StringUtils.isEmpty(from)
										|| !from.equals("personalInfo")) {
									testserLogOutUrl();
								}

							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		/**
		 * 登录
		 */
		private void testClientUserLoginUrl() {

			try {
				MCryptUtil mcryptUtil = new MCryptUtil();
				// The password is encrypted before sending, and the encrypted value is stored on success.
				String loginPwdString = mcryptUtil.Encrypt(password);
				String clientId = PreferenceUtil.getClientId();
				System.out.println("这个id=" + clientId);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("clientid", clientId);
				jsonObject.put("account", account);
				jsonObject.put("password", loginPwdString);
				jsonObject.put("type", "Server");

				StringEntity stringEntity = new StringEntity(
						jsonObject.toString());
				HttpUtil.post(Url.loginUrl, stringEntity,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// On success stores account, encrypted password, userId, token,
								// session and avatar in preferences and copies the profile into
								// the local user table.
								if ("00000".equals(response.optString("code"))) {

									UserInfo myInfo = new UserInfo();
									JSONObject valueObj = response
											.optJSONObject("data");
									PreferenceUtil.setAccount(account);
									PreferenceUtil.setPassword(loginPwdString);
									PreferenceUtil.setUserId(valueObj
											.optJSONObject("userInfo").optString(
													"userId"));
									PreferenceUtil.setToken(valueObj
											.optString("token"));
									PreferenceUtil.setSession(valueObj
											.optString("session"));
									PreferenceUtil.setString("avatar",
											valueObj.optJSONObject("userInfo")
													.optString("avatar"));

									myInfo.setUserId(valueObj.optJSONObject(
											"userInfo").optString("userId"));
									myInfo.setAvatar(valueObj.optJSONObject(
											"userInfo").optString("avatar"));
									myInfo.setNickname(valueObj.optJSONObject(
											"userInfo").optString("nickName"));
									myInfo.setRealName(valueObj.optJSONObject(
											"userInfo").optString("realName"));
									myInfo.setMobile(valueObj.optJSONObject(
											"userInfo").optString("mobile"));
									myInfo.setEmail(valueObj.optJSONObject(
											"userInfo").optString("email"));
									myInfo.setStatus(valueObj.optJSONObject(
											"userInfo").optString("status"));
									myInfo.setGender(valueObj.optJSONObject(
											"userInfo").optString("sex"));
									myInfo.setIntroduction(valueObj.optJSONObject(
											"userInfo").optString("introduction"));
									myInfo.setAddress(valueObj.optJSONObject(
											"userInfo").optString("address"));

									// 插入用户信息表
									UserInfoDB.getInstance().insertData(myInfo);
									// The identity request is sent only after login succeeds.
									userInfoIdentity();
									

								} else {
									ToastUtil.showToast(GuideAuthActivity.this, response.optString("msg"));
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								// Shows the HTTP status code after a colon.
								ToastUtil.showToast(GuideAuthActivity.this, ":" + statusCode);
								throwable.printStackTrace();

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		/**
	 * 登出
	 */
	private void testserLogOutUrl() {

		// Stored user info and the user table are cleared whether logout succeeds or fails; only
		// failure also opens the login screen.
		HttpUtil.get(Url.logoutUrl, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				PreferenceUtil.delUserInfo();
				UserInfoDB.getInstance().deleteAll();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				PreferenceUtil.delUserInfo();
				UserInfoDB.getInstance().deleteAll();
				goLoginActivity();

			}

		});

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera path and its slot across recreation. They are read back in
		// onCreate.
		if (filePath != null) {
			// filePath exists only once a capture has been started.
			outState.putString("filePath", filePath);
		}
		outState.putInt("curTag", curTag);
	}
}
