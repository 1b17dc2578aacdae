/*
 * Collects a driver's name, ID number, city, plate, car model, car photos and two license photos,
 * and submits them as one driver verification request. Fields arrive prefilled from intent extras,
 * and any already known value is shown and locked. Each picked or captured photo is scaled, kept
 * in bitMapMap under its slot tag and then uploaded in two steps: fetch a token, then put the
 * bytes through the application's upload manager, storing the returned key in keyMap under the
 * same tag. The brand and series list is fetched once at creation and feeds a two-wheel picker
 * dialog. On save, keyMap is merged with the prefilled keys and the whole form is posted; curTag,
 * filePath and the slot count are kept across recreation so a camera result still lands in the
 * slot that asked for it.
 */
package com.weltemex.tripawaySp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.TripawaySpApplication;
import com.weltemex.tripawaySp.bean.CarBrand;
import com.weltemex.tripawaySp.bean.CarInfo;
import com.weltemex.tripawaySp.dialog.SelectPicDialog;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.BitmapUtil;
import com.weltemex.tripawaySp.utils.DensityUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.weltemex.tripawaySp.view.wheelview.OnWheelScrollListener;
import com.weltemex.tripawaySp.view.wheelview.WheelView;
import com.weltemex.tripawaySp.view.wheelview.adapter.ArrayWheelAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DriverAuthActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Sent with the car type request: one page of up to 100 brands, and no later page is ever
	 * requested.
	 */
	private int pageNum = 1, pageSize = 100;

	private EditText carType, plateNumber, name, id;
	private TextView addView;
	private SimpleDateFormat dateFormat;
	private ImageView cityChoose, typeChoose, photo1, photo2;
	private TextView city;

	private LinearLayout uploadPhotoLayout, takePhotoLayout1, takePhotoLayout2;
	private TextView takePhoto1, takePhoto2, modifyPhoto1, modifyPhoto2;
	private AlertDialog carTypeDialog;
	private WheelView brandNameWheelView, serialNameWheelView;

	private List<CarBrand> carBrandList = new ArrayList<CarBrand>();
	/**
	 * Storage keys of the existing car photos from the intent; the key at index i belongs to the
	 * slot tagged i in uploadView.
	 */
	private List<String> carPicKeys;
	/**
	 * Slot whose picture is being chosen: 1000 is the driving license, 1001 the vehicle license,
	 * and 0 upward is an index into uploadView. It is set when a photo button is tapped and read
	 * in dealImage when the result returns.
	 */
	private int curTag;

	/**
	 * Car photo slot views in the order they were added, so a view's position equals the tag given
	 * to its take and modify buttons.
	 */
	private List<View> uploadView = new ArrayList<View>();
	/**
	 * Latest scaled bitmap for each tag; a replaced bitmap is recycled before the new one is
	 * stored.
	 */
	private Map<Integer, Bitmap> bitMapMap = new HashMap<Integer, Bitmap>();
	/**
	 * Storage key from each tag's last successful upload, read only when saving; a later upload
	 * for the same tag overwrites it.
	 */
	private Map<Integer, String> keyMap = new HashMap<Integer, String>();
	private String uploadToken, serialId, brandName, serialName;
	private String vehicleLicenseKey, drivingLicenseKey, realName, idNo,
			cityName, plateNumberString;
	/**
	 * file and filePath point at the camera's output file; filePath is written to saved state
	 * because the camera result can arrive after the activity has been recreated.
	 */
	private File file, imageFile;
	private String filePath;
	/**
	 * Rebuilt on every save from carPicKeys plus the uploaded keys, then sent as carImgs.
	 */
	private ArrayList<String> picKeyList = new ArrayList<String>();
	private SparseArray<String> uploadedKeys = new SparseArray<String>(5);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取保存的照片路径和照片位置
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
			curTag = savedInstanceState.getInt("curTag");
		}

		// Extras are read before init because init uses them to fill in and lock fields and to
		// build one photo slot per existing car photo key.
		Intent intent = getIntent();
		vehicleLicenseKey = intent.getStringExtra("vehicleLicense");
		drivingLicenseKey = intent.getStringExtra("drivingLicense");
		realName = intent.getStringExtra("realName");
		idNo = intent.getStringExtra("idNo");
		carPicKeys = intent.getStringArrayListExtra("carImgs");
		brandName = intent.getStringExtra("carName");
		cityName = intent.getStringExtra("city");
		plateNumberString = intent.getStringExtra("plateNumber");

		// The layout must be set before init, which looks up every view in it.
		setContentView(R.layout.activity_driver_authentication);
		AppManager.getAppManager().addActivity(this);
		init();
		// 重建添加过的照片位置，拍照结果才能放回原位置
		if (savedInstanceState != null)
			for (int i = uploadView.size(); i < savedInstanceState.getInt("slots"); i++)
				onClick(addView);
		// The fetch runs asynchronously, and the picker stays closed until it has filled
		// carBrandList.
		getCarType();
	}

	/**
	 * With no existing car photos, one empty slot tagged 0 is created. Otherwise one slot per key
	 * is built, showing the remote image and hiding the take-photo layout, tagged 0..n-1 in key
	 * order; for example three keys give tags 0, 1 and 2, and the next added slot gets 3.
	 */
	private void init() {
		// Used to name camera output files by the time they are taken.
		dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
		// Camera photos are written to this directory on external storage, which is created when
		// it does not exist.
		imageFile = new File(Environment.getExternalStorageDirectory()
				+ "/myImage");
		if (!imageFile.exists()) {
			imageFile.mkdir();
		}

		uploadPhotoLayout = (LinearLayout) findViewById(R.id.upload_photo_layout);
		if (carPicKeys == null || carPicKeys.size() == 0) {
			carPicKeys = new ArrayList<String>();
			View uploadPhotoView = LayoutInflater.from(DriverAuthActivity.this)
					.inflate(R.layout.upload_photo_layout, null);
			LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Converts the 12 dp gap between slots into pixels for this screen.
			ls.topMargin = DensityUtil.dip2px(DriverAuthActivity.this, 12);
			uploadPhotoView.setLayoutParams(ls);
			uploadPhotoLayout.addView(uploadPhotoView);
			uploadView.add(uploadPhotoView);
			TextView takePhoto = (TextView) uploadPhotoView
					.findViewById(R.id.take_photo);
			takePhoto.setOnClickListener(DriverAuthActivity.this);
			takePhoto.setTag(0);
			TextView modifyPhoto = (TextView) uploadPhotoView
					.findViewById(R.id.modify_photo);
			modifyPhoto.setOnClickListener(DriverAuthActivity.this);
			modifyPhoto.setTag(0);

		} else {
			int index = 0;
			ImageView photo;
			TextView modifyPhoto;
			LinearLayout takePhotoLayout;
			for (String key : carPicKeys) {
				View uploadPhotoView = LayoutInflater.from(
						DriverAuthActivity.this).inflate(
						R.layout.upload_photo_layout, null);
				LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ls.topMargin = DensityUtil.dip2px(DriverAuthActivity.this, 12);
				uploadPhotoView.setLayoutParams(ls);
				uploadPhotoLayout.addView(uploadPhotoView);
				uploadView.add(uploadPhotoView);
				TextView takePhoto = (TextView) uploadPhotoView
						.findViewById(R.id.take_photo);
				takePhoto.setOnClickListener(DriverAuthActivity.this);
				takePhoto.setTag(index);
				modifyPhoto = (TextView) uploadPhotoView
						.findViewById(R.id.modify_photo);
				modifyPhoto.setOnClickListener(DriverAuthActivity.this);
				modifyPhoto.setTag(index);
				photo = (ImageView) uploadPhotoView.findViewById(R.id.photo);

				takePhotoLayout = (LinearLayout) uploadPhotoView
						.findViewById(R.id.take_photo_layout);
				photo.setVisibility(View.VISIBLE);
				modifyPhoto.setVisibility(View.VISIBLE);
				takePhotoLayout.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(Url.imgHost + key, photo,
						AppConfig.options(R.drawable.ic_launcher));
				index++;
			}
		}

		city = (TextView) findViewById(R.id.city);
		carType = (EditText) findViewById(R.id.type);
		cityChoose = (ImageView) findViewById(R.id.city_choose);
		cityChoose.setOnClickListener(this);
		// A city from the intent is shown and its chooser hidden, so it can't be changed on this
		// screen.
		if (!StringUtils.isEmpty(cityName)) {
			city.setText(cityName);
			cityChoose.setVisibility(View.GONE);
		}

		typeChoose = (ImageView) findViewById(R.id.type_choose);
		typeChoose.setOnClickListener(this);
		// Only the text is filled in; brandName itself already holds the same value from the
		// intent.
		if (!StringUtils.isEmpty(brandName)) {
			carType.setText(brandName);
		}

		addView = (TextView) findViewById(R.id.add_view);
		addView.setOnClickListener(this);
		plateNumber = (EditText) findViewById(R.id.plateNumber);

		// A plate number that is already known is shown read-only.
		if (!StringUtils.isEmpty(plateNumberString)) {
			plateNumber.setText(plateNumberString);
			plateNumber.setEnabled(false);
		}
		// Each of the three text watchers calls setButtonEnable after every edit.
		plateNumber.addTextChangedListener(new TextWatcher() {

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
		takePhoto1 = (TextView) findViewById(R.id.take_photo1);
		takePhoto1.setOnClickListener(this);
		// Both buttons of a slot carry the same tag, so take and modify lead to the same slot;
		// 1000 marks the driving license slot in dealImage and in the save merge.
		takePhoto1.setTag(1000);
		modifyPhoto1 = (TextView) findViewById(R.id.modify_photo1);
		modifyPhoto1.setOnClickListener(this);
		modifyPhoto1.setTag(1000);
		photo1 = (ImageView) findViewById(R.id.photo1);
		takePhotoLayout1 = (LinearLayout) findViewById(R.id.take_photo_layout1);
		if (!StringUtils.isEmpty(drivingLicenseKey)) {
			ImageLoader.getInstance().displayImage(
					Url.imgHost + drivingLicenseKey, photo1,
					AppConfig.options(R.drawable.ic_launcher));
			photo1.setVisibility(View.VISIBLE);
			modifyPhoto1.setVisibility(View.VISIBLE);
			takePhotoLayout1.setVisibility(View.GONE);
		}
		takePhoto2 = (TextView) findViewById(R.id.take_photo2);
		takePhoto2.setOnClickListener(this);
		// 1001 marks the vehicle license slot in the same way.
		takePhoto2.setTag(1001);
		modifyPhoto2 = (TextView) findViewById(R.id.modify_photo2);
		modifyPhoto2.setOnClickListener(this);
		modifyPhoto2.setTag(1001);
		photo2 = (ImageView) findViewById(R.id.photo2);
		takePhotoLayout2 = (LinearLayout) findViewById(R.id.take_photo_layout2);
		if (!StringUtils.isEmpty(vehicleLicenseKey)) {
			ImageLoader.getInstance().displayImage(Url.imgHost + vehicleLicenseKey,
					photo2, AppConfig.options(R.drawable.ic_launcher));
			photo2.setVisibility(View.VISIBLE);
			modifyPhoto2.setVisibility(View.VISIBLE);
			takePhotoLayout2.setVisibility(View.GONE);
		}

		name = (EditText) findViewById(R.id.name);
		// A known real name is shown read-only; the ID number below follows the same rule.
		if (!StringUtils.isEmpty(realName)) {
			name.setText(realName);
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
		setSecondTitle("身份验证");
		// The shared title bar's commit button is shown and sent to onClick, where its case runs
		// the save.
		TextView event_commit_button = (TextView) findViewById(R.id.event_commit_button);
		event_commit_button.setVisibility(View.VISIBLE);
		event_commit_button.setOnClickListener(this);
		event_commit_button.setText("保存");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo1:
		case R.id.modify_photo1:
		case R.id.take_photo2:
		case R.id.modify_photo2:
		case R.id.take_photo:
		case R.id.modify_photo:
			// The tag is read from the tapped button; curTag is set right after show because the
			// dialog's choice, and so the picture result, only comes back later.
			int tag = (Integer) v.getTag();
			new SelectPicDialog(DriverAuthActivity.this, mOperationListener)
					.show();
			curTag = tag;
			break;
		// Appends a new empty slot tagged with its index in uploadView; with two slots, the new
		// one gets 2. onCreate calls this too, to rebuild slots after recreation.
		case R.id.add_view:
			View uploadPhotoView = LayoutInflater.from(DriverAuthActivity.this)
					.inflate(R.layout.upload_photo_layout, null);
			LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ls.topMargin = DensityUtil.dip2px(DriverAuthActivity.this, 12);
			uploadPhotoView.setLayoutParams(ls);
			uploadPhotoLayout.addView(uploadPhotoView);
			uploadView.add(uploadPhotoView);
			TextView takePhoto = (TextView) uploadPhotoView
					.findViewById(R.id.take_photo);
			takePhoto.setOnClickListener(DriverAuthActivity.this);
			takePhoto.setTag(uploadView.size() - 1);
			TextView modifyPhoto = (TextView) uploadPhotoView
					.findViewById(R.id.modify_photo);
			modifyPhoto.setOnClickListener(DriverAuthActivity.this);
			modifyPhoto.setTag(uploadView.size() - 1);
			break;
		case R.id.city_choose:
			// Request code 105 is handled in onActivityResult; the current city, if any, is passed
			// to the chooser as areaAddress.
			Intent cityIntent = new Intent(DriverAuthActivity.this, LocationSelectAreaActivity.class);
			if (!TextUtils.isEmpty(city.getText())) {
				cityIntent.putExtra("areaAddress", city.getText().toString());
			}
			startActivityForResult(cityIntent, 105);
			activityAnimationOpen();
			break;
		// The dialog is built on the first tap; while the brand list is still empty nothing is
		// built, and the next tap tries again.
		case R.id.type_choose:
			if (carTypeDialog == null)
				carTypePickerDialog();
			else
				carTypeDialog.show();
			break;
		case R.id.ok_button:
			// Reads both wheels when OK is tapped in the picker dialog; a brand with no series
			// leaves serialName and serialId empty.
			int position = brandNameWheelView.getCurrentItem();
			brandName = carBrandList.get(position).getBrandName();
			// 没有车系的品牌只取品牌
			if (carBrandList.get(position).getCarInfos().isEmpty()) {
				serialName = "";
				serialId = "";
			} else {
				serialName = carBrandList.get(position).getCarInfos()
						.get(serialNameWheelView.getCurrentItem()).getSerialName();
				serialId = carBrandList.get(position).getCarInfos()
						.get(serialNameWheelView.getCurrentItem()).getSerialId();
			}
			// trim drops the trailing space when there is no series, so brand "A" alone shows as
			// "A".
			carType.setText((brandName + " " + serialName).trim());
			carTypeDialog.dismiss();
			setButtonEnable();
			break;
		case R.id.event_commit_button:
			// 每次保存都从原有车辆照片开始：新key替换所在位置的key，新位置的key加在后面
			picKeyList = new ArrayList<String>(carPicKeys);
			// Example: carPicKeys [k0, k1] with keyMap {1: n1, 2: n2, 1000: d} gives picKeyList
			// [k0, n1, n2] and drivingLicenseKey d.
			for (Integer key : keyMap.keySet()) {
				if (key == 1000)
					drivingLicenseKey = keyMap.get(key);
				else if (key == 1001)
					vehicleLicenseKey = keyMap.get(key);
				else if (key < picKeyList.size())
					picKeyList.set(key, keyMap.get(key));
				else
					picKeyList.add(keyMap.get(key));
			}
			// When neither the intent nor the picker set a brand, the typed text is used as the
			// brand with an empty series.
			if (serialId == null && brandName == null) {
				serialId = "";
				brandName = carType.getText().toString();
			}
			// Typed text that differs from brandName replaces it; after picking a brand with a
			// series the field shows "brand series", so brandName becomes that full text.
			if(brandName != null&& !StringUtils.isEmpty(carType.getText().toString())&& !brandName.equals(carType.getText().toString())){
				brandName = carType.getText().toString();
			}
			// Text fields are read only at save time, so edits made after an upload are still
			// sent.
			realName = name.getText().toString();
			idNo = id.getText().toString();
			plateNumberString = plateNumber.getText().toString();
			userInfoIdentity();
			break;
		}
	}
	/**
	 * Code 105 is the city chooser, 1 the gallery pick and 2 the camera capture.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 105:
			if (resultCode == RESULT_OK) {
				// The chooser returns the city under "area", which becomes both the shown text and
				// the value sent on save.
				String areaAddress = data.getStringExtra("area");
				city.setText(areaAddress);
				cityName = areaAddress;
				setButtonEnable();
			}
			break;

		default:
			break;
		}
		// A gallery result without data shows a toast and stops, so curTag's slot is left as it
		// was.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data == null) {
				Toast.makeText(getBaseContext(), "无法加载此图片!",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// file is cleared because a gallery picture doesn't use the camera output file.
				file = null;
				// 照片的原始资源地址
				dealImage(data.getData());
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// The camera writes to the path given through EXTRA_OUTPUT, so the result intent isn't
			// read; filePath comes from the field or from restored state.
			dealImage(Uri.fromFile(new File(filePath)));
		}
	}

	/**
	 * Picks the views for curTag, either the fixed license views for 1000 and 1001 or the slot at
	 * index curTag in uploadView, then scales, shows and uploads the picture.
	 */
	private void dealImage(Uri uri) {
		ImageView photo;
		TextView modifyPhoto;
		LinearLayout takePhotoLayout;
		if (curTag == 1000) {
			photo = (ImageView) findViewById(R.id.photo1);
			modifyPhoto = (TextView) findViewById(R.id.modify_photo1);
			takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout1);
		} else if (curTag == 1001) {
			photo = (ImageView) findViewById(R.id.photo2);
			modifyPhoto = (TextView) findViewById(R.id.modify_photo2);
			takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout2);
		} else {
			View uploadPhotoView = uploadView.get(curTag);
			photo = (ImageView) uploadPhotoView.findViewById(R.id.photo);
			modifyPhoto = (TextView) uploadPhotoView
					.findViewById(R.id.modify_photo);
			takePhotoLayout = (LinearLayout) uploadPhotoView
					.findViewById(R.id.take_photo_layout);
		}
		try {
			try {
				// scaleImage can throw FileNotFoundException, which skips the visibility changes
				// below. The bitmap is stored before the upload starts so the token callback finds
				// it by tag.
				Bitmap bitmap = BitmapUtil.scaleImage(uri, this);
				// The earlier bitmap for this tag is recycled just before the ImageView receives
				// the new one.
				if (bitMapMap.get(curTag) != null) {
					bitMapMap.get(curTag).recycle();
				}
				bitMapMap.put(curTag, bitmap);
				testGetUploadTokenUrl(curTag);
				photo.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
			}
			// These run whether or not decoding succeeded, provided no FileNotFoundException
			// occurred.
			photo.setVisibility(View.VISIBLE);
			modifyPhoto.setVisibility(View.VISIBLE);
			takePhotoLayout.setVisibility(View.GONE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a JSON body with page 1, size 100 and an empty keyword. On a success code, each brand
	 * is appended to carBrandList with its series; a brand without series keeps an empty list,
	 * which the picker and the OK branch handle.
	 */
	private void getCarType() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pagenum", pageNum);
			jsonObject.put("pagesize", pageSize);
			jsonObject.put("keyword", "");
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			HttpUtil.post("http://app.service.example/api/basic/car", stringEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optString("code").equals("00000")) {
								JSONArray carBrandArray = response
										.optJSONArray("data");
								// A missing or empty data array leaves carBrandList unchanged, so
								// the picker won't open.
								if (carBrandArray == null
										|| carBrandArray.length() == 0) {
									return;
								}
								for (int i = 0; i < carBrandArray.length(); i++) {
									JSONObject carBrandJson = carBrandArray
											.optJSONObject(i);
									CarBrand carBrand = new CarBrand();
									carBrand.setBrandId(carBrandJson
											.optString("brandId"));
									carBrand.setBrandName(carBrandJson
											.optString("brandName"));
									JSONArray carInfoArray = carBrandJson
											.optJSONArray("carInfos");
									if (carInfoArray != null
											&& carInfoArray.length() != 0) {
										for (int j = 0; j < carInfoArray.length(); j++) {
											JSONObject carInfoJson = carInfoArray
													.optJSONObject(j);
											CarInfo carInfo = new CarInfo();
											carInfo.setCarType(carInfoJson
													.optString("carType"));
											carInfo.setSerialId(carInfoJson
													.optString("serialId"));
											carInfo.setSerialName(carInfoJson
													.optString("serialName"));
											carBrand.getCarInfos().add(carInfo);
										}
									}
									carBrandList.add(carBrand);
								}
							}
						};

						// A failed request only calls the base handler; the list stays empty.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the picker at the bottom of the screen at full width. show is called before the
	 * window's content is replaced with the picker layout.
	 */
	@SuppressLint("ResourceAsColor")
	private void carTypePickerDialog() {
		if (carBrandList.size() == 0)
			return;
		carTypeDialog = new AlertDialog.Builder(this).create();
		carTypeDialog.show();
		Window window = carTypeDialog.getWindow();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = 0;
		// Before API 13 Display.getSize isn't available, so the older getWidth call is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
			screenWidth = wm.getDefaultDisplay().getWidth();
		else {
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);
			screenWidth = point.x;
		}

		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(carTypeDialog.getWindow().getAttributes());
		lp.width = screenWidth;
		carTypeDialog.getWindow().setAttributes(lp);
		window.setContentView(R.layout.wheel_car_type_picker);
		brandNameWheelView = (WheelView) window
				.findViewById(R.id.brand_name);
		// Brand names are copied in list order, so wheel index i is carBrandList index i.
		String[] brandNames = new String[carBrandList.size()];
		int i = 0;
		for (CarBrand carBrand : carBrandList) {
			brandNames[i] = carBrand.getBrandName();
			i++;
		}
		ArrayWheelAdapter brandNameWheelAdapter = new ArrayWheelAdapter<String>(
				this, brandNames);
		brandNameWheelAdapter.setTextColor(Color.parseColor("#333333"));
		brandNameWheelAdapter.setTextSize(15);
		brandNameWheelView.setViewAdapter(brandNameWheelAdapter);
		brandNameWheelView.setCyclic(false);
		brandNameWheelView.addScrollingListener(scrollListener);
		brandNameWheelView.setBackgroundColor(Color.WHITE);
		serialNameWheelView = (WheelView) window
				.findViewById(R.id.serial_name);
		serialNameWheelView.setBackgroundColor(Color.WHITE);
		serialNameWheelView.setCyclic(false);
		// The series wheel starts with the first brand's series, matching the brand wheel's
		// starting item 0.
		initSerialName(0);
		brandNameWheelView.setVisibleItems(5);
		serialNameWheelView.setVisibleItems(5);
		Button ok = (Button) window.findViewById(R.id.ok_button);
		Button cancel = (Button) window.findViewById(R.id.cancel_button);
		// OK goes to the activity's ok_button case; cancel only closes the dialog and leaves the
		// earlier choice untouched.
		ok.setOnClickListener(this);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carTypeDialog.cancel();
			}
		});
	}

	/**
	 * When the brand wheel stops scrolling, the series wheel is refilled for the brand now
	 * selected and reset to its first item, so OK always reads a series index that is valid for
	 * that brand.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		public void onScrollingFinished(WheelView wheel) {
			int position = brandNameWheelView.getCurrentItem();
			initSerialName(position);
		}
	};

	/**
	 * Builds the series names of the brand at position; the array is empty for a brand with no
	 * series.
	 */
	private void initSerialName(int position) {
		String[] serialNames = new String[carBrandList.get(position)
				.getCarInfos().size()];
		int i = 0;
		for (CarInfo carInfo : carBrandList.get(position).getCarInfos()) {
			serialNames[i] = carInfo.getSerialName();
			i++;
		}
		ArrayWheelAdapter serialNameWheelAdapter = new ArrayWheelAdapter<String>(
				DriverAuthActivity.this, serialNames);
		serialNameWheelView.setViewAdapter(serialNameWheelAdapter);
		serialNameWheelView.setCurrentItem(0);
		serialNameWheelAdapter.setTextColor(Color.parseColor("#333333"));
		serialNameWheelAdapter.setTextSize(15);
	}

	/**
	 * 获取上传凭证
	 */
	private void testGetUploadTokenUrl(final int tag) {
		// Fetches a token for the bucket, then compresses the tag's bitmap to PNG and uploads it.
		// Each picture fetches its own token, and uploadToken is overwritten by every response.
		RequestParams params = new RequestParams();
		params.put("bucket", "tripaway");
		HttpUtil.get(Url.getUploadToken_url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if ("00000".equals(response.optString("code"))) {
							uploadToken = response.optJSONObject("data")
									.optString("token");
							// 上传bitmap
							Bitmap picBitmap = bitMapMap.get(tag);
							if (picBitmap != null) {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								picBitmap.compress(Bitmap.CompressFormat.PNG,
										100, os);
								testUploadToYunCode(os.toByteArray(), tag);
							}
						}
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// A failed token request is only logged; keyMap keeps the slot's earlier
						// key, or none.
						System.out.println("结果:=" + responseString);
					}
				});
	}

	/**
	 * 上传图片
	 */
	private void testUploadToYunCode(byte[] data, final int tag) {
		// The key argument passed to put is null; the key that gets stored is read from the upload
		// response. A failed upload shows a toast and leaves keyMap unchanged.
		if (uploadToken != null) {
			TripawaySpApplication.uploadManager.put(data, null, uploadToken,
					new UpCompletionHandler() {
						@Override
						public void complete(String key,
								ResponseInfo info,
								JSONObject response) {
							if (!info.isOK()) {
								ToastUtil.showToast(DriverAuthActivity.this, "上传失败");
								return;
							}
							System.out.println("ResponseInfo=" + response);
							String picKey = response.optString("key");
							// Stored under the tag captured when the upload began, so a slot whose
							// curTag has since changed still gets its own key.
							keyMap.put(tag, picKey);
							setButtonEnable();
							ToastUtil.showToast(DriverAuthActivity.this, "上传成功");
						}
					}, null);
		}
	}

	private void setButtonEnable() {
	}

	/**
	 * Sends the merged form as one request: the ID card and guide license fields go as empty
	 * strings, carImgs as a JSON array of keys, and the body is UTF-8 so Chinese text survives. On
	 * a success code it returns RESULT_OK with change=true, closes the screen and records the
	 * occupation as driver; otherwise it shows the server's msg.
	 */
	@SuppressLint("NewApi")
	private void userInfoIdentity() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("verifyType", "driver");
			jsonObject.put("realName", realName);
			jsonObject.put("idNo", idNo);
			jsonObject.put("idcardFront", "");
			jsonObject.put("idcardBack", "");
			jsonObject.put("tourGuideLicense", "");
			jsonObject.put("vehicleLicense", vehicleLicenseKey);
			jsonObject.put("drivingLicense", drivingLicenseKey);
			jsonObject
					.put("carImgs", new JSONArray(picKeyList));
			jsonObject.put("carSerial", serialId);
			jsonObject.put("carName", brandName);
			jsonObject.put("city", cityName);
			jsonObject.put("plateNumber", plateNumberString);
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
			HttpUtil.post("http://app.service.example/api/userInfo/identity", stringEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optString("code").equals("00000")) {
								ToastUtil.showToast(
										DriverAuthActivity.this, "保存成功");
								Intent intent = new Intent();
								intent.putExtra("change", true);
								setResult(RESULT_OK, intent);
								DriverAuthActivity.this.finish();
								DriverAuthActivity.this.activityAnimationClose();
								PreferenceUtil.setOccupationName("driver");
							} else {
								ToastUtil
										.showToast(DriverAuthActivity.this, response.optString("msg"));
							}
						};

						// A transport failure only calls the base handler, so the screen stays
						// open with nothing shown.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the camera path, the pending slot tag and the slot count are kept; onCreate uses the
	 * count to recreate slots so a returning result can reach index curTag.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (filePath != null) {
			outState.putString("filePath", filePath);
		}
		outState.putInt("curTag", curTag);
		outState.putInt("slots", uploadView.size());
	}

	/**
	 * Flag 2 opens the camera with request code 2, and flag 1 opens the gallery with request code
	 * 1, matching the branches in onActivityResult.
	 */
	SelectPicDialog.OperationListener mOperationListener = new SelectPicDialog.OperationListener() {
		@Override
		public void operationPhoto(int flag) {
			switch (flag) {
			case 2:
				// 判断存储卡是否可以用，可用进行存储
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// file and filePath name the same time-stamped path; only filePath is kept in
					// saved state.
					String filename = dateFormat.format(new Date()) + ".jpg";
					file = new File(imageFile.getAbsolutePath() + "/"
							+ filename);
					filePath = imageFile.getAbsolutePath() + "/" + filename;
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 把文件地址转换成Uri格式
					Uri uri = Uri.fromFile(file);
					// 设置系统相机拍摄照片完成后图片文件的存放地址
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 2);
				} else {
					Toast.makeText(DriverAuthActivity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The gallery returns the chosen picture's URI in the result data, which dealImage
				// reads.
				startActivityForResult(intent, 1);
				break;
			}
		}
	};

}
