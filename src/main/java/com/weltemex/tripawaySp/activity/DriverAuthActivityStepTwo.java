/*
 * Second step of driver verification. The user photographs or picks two images, tag 1 and tag 2.
 * Each one is scaled, shown and uploaded at once after fetching a fresh upload token, and the
 * returned storage key is recorded per tag. Submit enables only when name, ID number and both keys
 * are present. On submit, callers marked personalInfo or reg post the form together with the
 * vehicle data passed in; others first log in with the passed account and password. A successful
 * post stores the occupation and opens step three.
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
import android.widget.Toast;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.TripawaySpApplication;
import com.weltemex.tripawaySp.dialog.SelectPicDialog;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.BitmapUtil;
import com.weltemex.tripawaySp.utils.MCryptUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 司机身份认证第二步：真实姓名、身份证号、驾驶证和行驶证照片（标签1驾驶证，2行驶证），
 * 连同第一步的车辆资料提交司机认证，然后进入第三步挂靠组织
 */
public class DriverAuthActivityStepTwo extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout nextStep;
	private EditText name, id;
	private String realName, idNo, from, drivingLicenseKey, vehicleLicenseKey;
	private String account, password, regType, filePath, uploadToken;
	/**
	 * Storage keys of the car photos received through the intent; sent as the carImgs array and
	 * forwarded to step three.
	 */
	private String[] carPicKeys;
	private String cityName, plateNumber, serialId, brandName;
	private File imageFile;
	private SimpleDateFormat dateFormat;
	private int curTag;// 当前导入的标签，1驾驶证，2行驶证
	/**
	 * Latest scaled bitmap per tag; a replaced bitmap is recycled before the new one is stored.
	 */
	private Map<Integer, Bitmap> bitMapMap = new HashMap<Integer, Bitmap>(2);
	/**
	 * Upload keys per tag; its size reaching 2 is what lets setButtonEnable turn on submit.
	 * Entries are never removed, so a failed later upload keeps the earlier key.
	 */
	private Map<Integer, String> keyMap = new HashMap<Integer, String>(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity can be recreated while the camera is open; the saved path lets
		// onActivityResult still find the captured photo.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
		}
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		carPicKeys = intent.getStringArrayExtra("carPicKeys");
		cityName = intent.getStringExtra("city");
		plateNumber = intent.getStringExtra("plateNumber");
		serialId = intent.getStringExtra("carSerial");
		brandName = intent.getStringExtra("carName");
		account = intent.getStringExtra("account");
		password = intent.getStringExtra("password");
		regType = intent.getStringExtra("regType");

		setContentView(R.layout.activity_driver_authentication_step_two);
		AppManager.getAppManager().addActivity(this);
		init();
	}

	private void init() {
		// Names each captured photo after the current time.
		dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
		// Photos go into a myImage folder at the root of external storage, created if missing.
		imageFile = new File(Environment.getExternalStorageDirectory()
				+ "/myImage");
		if (!imageFile.exists()) {
			imageFile.mkdir();
		}
		// Each take and modify view carries its tag, so onClick can remember which slot the chosen
		// image belongs to.
		for (int tag = 1; tag <= 2; tag++) {
			View takePhoto = findViewById(tag == 1 ? R.id.take_photo1 : R.id.take_photo2);
			takePhoto.setOnClickListener(this);
			takePhoto.setTag(tag);
			View modifyPhoto = findViewById(tag == 1 ? R.id.modify_photo1 : R.id.modify_photo2);
			modifyPhoto.setOnClickListener(this);
			modifyPhoto.setTag(tag);
		}

		// Both fields share one watcher, so any edit rechecks the submit state.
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
		name.addTextChangedListener(watcher);
		id = (EditText) findViewById(R.id.ID);
		id.addTextChangedListener(watcher);

		nextStep = (LinearLayout) findViewById(R.id.nextStep);
		// Submit starts disabled because no photo keys exist yet.
		nextStep.setEnabled(false);
		nextStep.setBackgroundResource(R.drawable.shape_logreg_btn_disable);
		nextStep.setOnClickListener(this);

		setSecondTitle("司机认证");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo1:
		case R.id.modify_photo1:
		case R.id.take_photo2:
		case R.id.modify_photo2:
			new SelectPicDialog(DriverAuthActivityStepTwo.this, mOperationListener)
					.show();
			// curTag is set before the dialog can report a choice, so the image that comes back is
			// stored under the slot that was tapped.
			curTag = (Integer) v.getTag();
			break;
		case R.id.nextStep:
			realName = name.getText().toString();
			idNo = id.getText().toString();
			// 已登录（从个人信息选择职业）直接提交，否则先用注册的账号登录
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
		if (requestCode == 1 && resultCode == RESULT_OK) {// 从相册选择图片
			if (data == null) {
				Toast.makeText(getBaseContext(), "无法加载此图片!", Toast.LENGTH_SHORT)
						.show();
			} else {
				dealImage(data.getData());
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {// 拍照
			// Camera results carry no data here; the photo is read from the path chosen before
			// launch.
			dealImage(Uri.fromFile(new File(filePath)));
		}
	}

	private void dealImage(Uri uri) {
		// curTag picks the slot: 1 fills photo1 and its buttons, any other value photo2.
		ImageView photo = (ImageView) findViewById(curTag == 1 ? R.id.photo1 : R.id.photo2);
		try {
			Bitmap bitmap = BitmapUtil.scaleImage(uri, this);
			// Recycling the old bitmap frees its memory once this slot gets a new image.
			if (bitMapMap.get(curTag) != null) {
				bitMapMap.get(curTag).recycle();
			}
			bitMapMap.put(curTag, bitmap);
			// The upload runs asynchronously and reads the bitmap just stored for this tag from
			// bitMapMap.
			testGetUploadTokenUrl(curTag);
			photo.setImageBitmap(bitmap);
			photo.setVisibility(View.VISIBLE);
			findViewById(curTag == 1 ? R.id.modify_photo1 : R.id.modify_photo2)
					.setVisibility(View.VISIBLE);
			findViewById(curTag == 1 ? R.id.take_photo_layout1 : R.id.take_photo_layout2)
					.setVisibility(View.GONE);
		} catch (FileNotFoundException e) {
			// An unreadable image is only logged; the slot keeps its previous bitmap and key.
			e.printStackTrace();
		}
	}

	SelectPicDialog.OperationListener mOperationListener = new SelectPicDialog.OperationListener() {
		@Override
		public void operationPhoto(int which) {
			// which comes from SelectPicDialog: 2 launches the camera, 1 the gallery, and other
			// values do nothing.
			switch (which) {
			case 2:// 拍照
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(DriverAuthActivityStepTwo.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
					break;
				}
				// The path is stored in a field before launch so the result handler and
				// onSaveInstanceState can find the file.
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
		// Requests a token for the tripaway bucket.
		params.put("bucket", "tripaway");
		HttpUtil.get(Url.getUploadToken_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The token goes into a shared field that testUploadToYunCode reads right
						// after; the upload only starts if the slot still has a bitmap.
						if ("00000".equals(response.optString("code"))) {
							uploadToken = response.optJSONObject("data")
									.optString("token");
							Bitmap picBitmap = bitMapMap.get(tag);
							if (picBitmap != null) {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								// The stored bitmap is encoded as PNG at quality 100 before
								// upload.
								picBitmap.compress(Bitmap.CompressFormat.PNG,
										100, os);
								testUploadToYunCode(os.toByteArray(), tag);
							}
						}
					}
				});
	}

	private void testUploadToYunCode(byte[] data, final int tag) {
		// The key recorded afterwards is read from the upload response, not taken from this
		// request.
		TripawaySpApplication.uploadManager.put(data, null, uploadToken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						if (!info.isOK()) {
							ToastUtil.showToast(DriverAuthActivityStepTwo.this, "上传失败");
							return;
						}
						String picKey = response.optString("key");
						// Tag 1 fills the driving-licence key and any other tag the
						// vehicle-licence key; keyMap mirrors both for the enable check.
						if (tag == 1) {
							drivingLicenseKey = picKey;
						} else {
							vehicleLicenseKey = picKey;
						}
						keyMap.put(tag, picKey);
						setButtonEnable();
						ToastUtil.showToast(DriverAuthActivityStepTwo.this, "上传成功");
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

	// 完善信息-司机认证
	private void userInfoIdentity() {
		try {
			JSONObject jsonObject = new JSONObject();
			// The body combines this step's name, ID and licence keys with the car data passed in;
			// carPicKeys becomes a JSON array.
			jsonObject.put("verifyType", "driver");
			jsonObject.put("realName", realName);
			jsonObject.put("idNo", idNo);
			jsonObject.put("vehicleLicense", vehicleLicenseKey);
			jsonObject.put("drivingLicense", drivingLicenseKey);
			jsonObject.put("carImgs", new JSONArray(Arrays.asList(carPicKeys)));
			jsonObject.put("carSerial", serialId);
			jsonObject.put("carName", brandName);
			jsonObject.put("city", cityName);
			jsonObject.put("plateNumber", plateNumber);
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),
					"utf-8");
			HttpUtil.post("http://app.travelsample.example/api/userInfo/identity", stringEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if ("00000".equals(response.optString("code"))) {
								// Occupation is stored locally only after the server accepts the
								// verification.
								PreferenceUtil.setOccupationName("driver");
								Intent intent = new Intent(DriverAuthActivityStepTwo.this,
										DriverAuthActivityStepThree.class);
								intent.putExtra("carPicKeys", carPicKeys);
								intent.putExtra("city", cityName);
								intent.putExtra("carSerial", serialId);
								intent.putExtra("carName", brandName);
								startActivity(intent);
								activityAnimationOpen();
							} else {
								ToastUtil.showToast(DriverAuthActivityStepTwo.this,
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
			// The password is encrypted before sending, and the same encrypted string is what
			// saveLogin receives.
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
							if ("00000".equals(response.optString("code"))) {
								// Login data is saved first; verification is submitted only after
								// a successful login.
								LeaderAuthActivity.saveLogin(response.optJSONObject("data"), account,
										loginPwdString);
								userInfoIdentity();
							} else {
								ToastUtil.showToast(DriverAuthActivityStepTwo.this,
										response.optString("msg"));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a started capture has a path worth keeping.
		if (filePath != null) {
			outState.putString("filePath", filePath);
		}
	}
}
