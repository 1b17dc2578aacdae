/*
 * Collects a leader's real name, ID number and both ID card photos, uploads each photo as soon as
 * it is picked, and then submits the identity request with the returned storage keys. A photo
 * chosen through SelectPicDialog comes back in onActivityResult and is scaled in dealImage, which
 * caches it per tag in bitMapMap. testGetUploadTokenUrl then fetches a token, and
 * testUploadToYunCode uploads the photo and records its key in keyMap and in idcardFrontKey or
 * idcardBackKey. setButtonEnable reads keyMap and the two inputs to gate the next-step button.
 * Submitting posts directly, or first logs in with the account and password extras when the caller
 * is neither personalInfo nor reg.
 */
package com.weltemex.tripawaySp.activity;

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

/**
 * 经理/领队实名认证：真实姓名、身份证号、身份证正反面照片（标签1正面，2反面）
 */
public class LeaderAuthActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout nextStep;
	private EditText name, id;
	/**
	 * realName and idNo start from the intent and are overwritten from the inputs on submit.
	 * idcardFrontKey and idcardBackKey start as existing keys from the intent and are replaced by
	 * each successful upload; userInfoIdentity sends whatever they hold.
	 */
	private String realName, idNo, from, idcardFrontKey, idcardBackKey;
	/**
	 * filePath is the output file of the latest camera capture and survives recreation through
	 * onSaveInstanceState. uploadToken holds the most recent token fetched and is read by
	 * testUploadToYunCode.
	 */
	private String account, password, regType, filePath, uploadToken;
	private File imageFile;
	private SimpleDateFormat dateFormat;
	private int curTag;// 当前导入的标签，1身份证正面，2身份证反面
	/**
	 * Latest scaled bitmap per tag (1 front, 2 back); a newer pick for the same tag recycles the
	 * older bitmap before replacing it.
	 */
	private Map<Integer, Bitmap> bitMapMap = new HashMap<Integer, Bitmap>(2);
	/**
	 * Keys uploaded in this session, one per tag. Its size reaching 2 is what enables nextStep, so
	 * keys passed in through the intent never count: with both photos preloaded, keyMap stays
	 * empty until both are uploaded again.
	 */
	private Map<Integer, String> keyMap = new HashMap<Integer, String>(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path, so a capture result that arrives after the activity was
		// recreated can still be read.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
		}
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		idcardFrontKey = intent.getStringExtra("idcardFront");
		idcardBackKey = intent.getStringExtra("idcardBack");
		realName = intent.getStringExtra("realName");
		idNo = intent.getStringExtra("idNo");
		account = intent.getStringExtra("account");
		password = intent.getStringExtra("password");
		regType = intent.getStringExtra("regType");

		setContentView(R.layout.activity_leader_authentication);
		AppManager.getAppManager().addActivity(this);
		init();
	}

	private void init() {
		dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
		// Camera captures are written under a myImage folder on external storage, which is created
		// once if absent.
		imageFile = new File(Environment.getExternalStorageDirectory()
				+ "/myImage");
		if (!imageFile.exists()) {
			imageFile.mkdir();
		}
		// Tag 1 binds the front-side views and tag 2 the back-side ones. An existing key shows the
		// stored image in place of the take-photo layout.
		initPhoto(1, R.id.take_photo1, R.id.modify_photo1, R.id.photo1,
				R.id.take_photo_layout1, idcardFrontKey);
		initPhoto(2, R.id.take_photo2, R.id.modify_photo2, R.id.photo2,
				R.id.take_photo_layout2, idcardBackKey);

		// Any edit in either field re-checks whether the button may be enabled.
		TextWatcher watcher = new TextWatcher() {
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
		};
		name = (EditText) findViewById(R.id.name);
		// Values already known from the intent are shown read-only; the same applies to the ID
		// number below.
		if (!StringUtils.isEmpty(realName)) {
			name.setText(realName);
			name.setEnabled(false);
		}
		name.addTextChangedListener(watcher);
		id = (EditText) findViewById(R.id.ID);
		if (!StringUtils.isEmpty(idNo)) {
			id.setText(idNo);
			id.setEnabled(false);
		}
		id.addTextChangedListener(watcher);

		nextStep = (LinearLayout) findViewById(R.id.nextStep);
		// Starts disabled because keyMap is empty until both uploads finish.
		nextStep.setEnabled(false);
		nextStep.setBackgroundResource(R.drawable.shape_logreg_btn_disable);
		nextStep.setOnClickListener(this);

		setSecondTitle("领队认证");
		// When opened from personal info, the form is saved with the title-bar button and nextStep
		// is hidden, so setButtonEnable does not gate saving in that mode.
		if ("personalInfo".equals(from)) {
			setSecondTitle("身份验证");
			TextView event_commit_button = (TextView) findViewById(R.id.event_commit_button);
			event_commit_button.setVisibility(View.VISIBLE);
			event_commit_button.setOnClickListener(this);
			event_commit_button.setText("保存");
			nextStep.setVisibility(View.GONE);
		}
	}

	/**
	 * Tags the take and modify views with the photo number, so onClick can copy it into curTag.
	 */
	private void initPhoto(int tag, int takeId, int modifyId, int photoId,
			int layoutId, String key) {
		View takePhoto = findViewById(takeId);
		takePhoto.setOnClickListener(this);
		takePhoto.setTag(tag);
		View modifyPhoto = findViewById(modifyId);
		modifyPhoto.setOnClickListener(this);
		modifyPhoto.setTag(tag);
		if (!StringUtils.isEmpty(key)) {
			ImageView photo = (ImageView) findViewById(photoId);
			ImageLoader.getInstance().displayImage(Url.imgHost + key, photo,
					AppConfig.options(R.drawable.ic_launcher));
			photo.setVisibility(View.VISIBLE);
			modifyPhoto.setVisibility(View.VISIBLE);
			findViewById(layoutId).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo1:
		case R.id.modify_photo1:
		case R.id.take_photo2:
		case R.id.modify_photo2:
			new SelectPicDialog(LeaderAuthActivity.this, mOperationListener)
					.show();
			// curTag records which side the coming image belongs to; onActivityResult and
			// dealImage read it later.
			curTag = (Integer) v.getTag();
			break;
		case R.id.nextStep:
		case R.id.event_commit_button:
			// The current field contents are captured before either path, since both paths end in
			// userInfoIdentity, which sends these fields.
			realName = name.getText().toString();
			idNo = id.getText().toString();
			// 已登录（个人信息或注册后选择职业）直接提交，否则先用注册的账号登录
			if ("personalInfo".equals(from) || "reg".equals(from)) {
				userInfoIdentity();
			} else {
				testClientUserLoginUrl();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the gallery pick and carries the image URI in data. Code 2
		// comes from the camera, which wrote to filePath instead.
		if (requestCode == 1 && resultCode == RESULT_OK) {// 从相册选择图片
			if (data == null) {
				Toast.makeText(getBaseContext(), "无法加载此图片!", Toast.LENGTH_SHORT)
						.show();
			} else {
				dealImage(data.getData());
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {// 拍照
			dealImage(Uri.fromFile(new File(filePath)));
		}
	}

	private void dealImage(Uri uri) {
		// curTag 1 selects the front views; any other value selects the back views.
		ImageView photo = (ImageView) findViewById(curTag == 1 ? R.id.photo1 : R.id.photo2);
		try {
			// If the image cannot be opened, the exception is printed and nothing on screen or in
			// the maps changes.
			Bitmap bitmap = BitmapUtil.scaleImage(uri, this);
			if (bitMapMap.get(curTag) != null) {
				bitMapMap.get(curTag).recycle();
			}
			bitMapMap.put(curTag, bitmap);
			// The upload starts before the preview is shown. It runs asynchronously and reads the
			// bitmap back from bitMapMap by tag.
			testGetUploadTokenUrl(curTag);
			photo.setImageBitmap(bitmap);
			photo.setVisibility(View.VISIBLE);
			findViewById(curTag == 1 ? R.id.modify_photo1 : R.id.modify_photo2)
					.setVisibility(View.VISIBLE);
			findViewById(curTag == 1 ? R.id.take_photo_layout1 : R.id.take_photo_layout2)
					.setVisibility(View.GONE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * which 2 takes a photo into a new timestamped file under myImage, and which 1 opens the
	 * gallery. The request codes match those handled in onActivityResult.
	 */
	SelectPicDialog.OperationListener mOperationListener = new SelectPicDialog.OperationListener() {
		@Override
		public void operationPhoto(int which) {
			switch (which) {
			case 2:// 拍照
				// Without mounted external storage no camera file can be created, so the camera is
				// not started.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(LeaderAuthActivity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
					break;
				}
				filePath = imageFile.getAbsolutePath() + "/"
						+ dateFormat.format(new Date()) + ".jpg";
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(filePath)));
				startActivityForResult(cameraIntent, 2);
				break;
			case 1:// 选择系统图片
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
				break;
			}
		}
	};

	/** 获取上传凭证，再上传该标签的图片 */
	private void testGetUploadTokenUrl(final int tag) {
		RequestParams params = new RequestParams();
		params.put("bucket", "tripaway");
		HttpUtil.get(Url.getUploadToken_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only code 00000 proceeds. Other codes are ignored silently and no
						// failure callback is overridden, leaving the photo shown but not
						// uploaded.
						if ("00000".equals(response.optString("code"))) {
							uploadToken = response.optJSONObject("data")
									.optString("token");
							Bitmap picBitmap = bitMapMap.get(tag);
							// Reads the bitmap at response time, which is the newest pick for that
							// tag. It is encoded as PNG, a format for which the quality argument
							// has no effect.
							if (picBitmap != null) {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								picBitmap.compress(Bitmap.CompressFormat.PNG,
										100, os);
								testUploadToYunCode(os.toByteArray(), tag);
							}
						}
					}
				});
	}

	private void testUploadToYunCode(byte[] data, final int tag) {
		// Uploads with no key, using the token held in the field; the stored key is read back from
		// the response.
		TripawaySpApplication.uploadManager.put(data, null, uploadToken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						if (!info.isOK()) {
							ToastUtil.showToast(LeaderAuthActivity.this, "上传失败");
							return;
						}
						String picKey = response.optString("key");
						// Tag 1 replaces the front key and any other tag replaces the back key.
						if (tag == 1) {
							idcardFrontKey = picKey;
						} else {
							idcardBackKey = picKey;
						}
						// Putting by tag means uploading the same side twice still counts once
						// toward the two required.
						keyMap.put(tag, picKey);
						setButtonEnable();
						ToastUtil.showToast(LeaderAuthActivity.this, "上传成功");
					}
				}, null);
	}

	private void setButtonEnable() {
		// 姓名、身份证号和本次上传的两张照片齐全才可提交
		if (name.getText().length() == 0 || id.getText().length() == 0
				|| keyMap.size() < 2) {
			nextStep.setEnabled(false);
			nextStep.setBackgroundResource(R.drawable.shape_logreg_btn_disable);
		} else {
			nextStep.setEnabled(true);
			nextStep.setBackgroundResource(R.drawable.shape_logreg_btn_normal);
		}
	}

	// 完善信息-领队认证
	private void userInfoIdentity() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("verifyType", "leader");
			jsonObject.put("realName", realName);
			jsonObject.put("idNo", idNo);
			jsonObject.put("idcardFront", idcardFrontKey);
			jsonObject.put("idcardBack", idcardBackKey);
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),
					"utf-8");
			HttpUtil.post("http://app.travelsample.example/api/userInfo/identity", stringEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// On success the occupation is stored as leader. From personalInfo,
							// the activity returns RESULT_OK with change=true and closes.
							// Otherwise it opens AuthActivitySuccessStepEnd with from=leader and
							// does not finish itself.
							if ("00000".equals(response.optString("code"))) {
								PreferenceUtil.setOccupationName("leader");
								if ("personalInfo".equals(from)) {
									ToastUtil.showToast(LeaderAuthActivity.this, "保存成功");
									Intent intent = new Intent();
									intent.putExtra("change", true);
									setResult(RESULT_OK, intent);
									finish();
									activityAnimationClose();
								} else {
									Intent intent = new Intent(LeaderAuthActivity.this,
											AuthActivitySuccessStepEnd.class);
									intent.putExtra("from", "leader");
									startActivity(intent);
									activityAnimationOpen();
								}
							} else {
								ToastUtil.showToast(LeaderAuthActivity.this,
										response.optString("msg"));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 用注册的账号登录，成功后提交认证 */
	private void testClientUserLoginUrl() {
		try {
			// The password extra is plain text and is encrypted before sending; the encrypted form
			// is what saveLogin stores.
			String loginPwdString = new MCryptUtil().Encrypt(password);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("clientid", PreferenceUtil.getClientId());
			jsonObject.put("account", account);
			jsonObject.put("password", loginPwdString);
			jsonObject.put("type", "Server");
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),
					"utf-8");
			HttpUtil.post(Url.loginUrl, stringEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Identity is submitted only after a successful login and saveLogin.
							if ("00000".equals(response.optString("code"))) {
								saveLogin(response.optJSONObject("data"), account,
										loginPwdString);
								userInfoIdentity();
							} else {
								ToastUtil.showToast(LeaderAuthActivity.this,
										response.optString("msg"));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 保存登录结果：账号、加密的密码、令牌和用户信息 */
	static void saveLogin(JSONObject valueObj, String account, String password) {
		JSONObject userObj = valueObj.optJSONObject("userInfo");
		PreferenceUtil.setAccount(account);
		PreferenceUtil.setPassword(password);
		PreferenceUtil.setUserId(userObj.optString("userId"));
		PreferenceUtil.setToken(valueObj.optString("token"));
		PreferenceUtil.setSession(valueObj.optString("session"));
		PreferenceUtil.setString("avatar", userObj.optString("avatar"));
		UserInfo myInfo = new UserInfo();
		myInfo.setUserId(userObj.optString("userId"));
		myInfo.setAvatar(userObj.optString("avatar"));
		myInfo.setNickname(userObj.optString("nickName"));
		myInfo.setRealName(userObj.optString("realName"));
		myInfo.setMobile(userObj.optString("mobile"));
		myInfo.setEmail(userObj.optString("email"));
		myInfo.setStatus(userObj.optString("status"));
		myInfo.setGender(userObj.optString("sex"));
		myInfo.setUserType(userObj.optString("userType"));
		UserInfoDB.getInstance().insertData(myInfo);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a started capture has a path to keep.
		if (filePath != null) {
			outState.putString("filePath", filePath);
		}
	}
}
