/*
 * Collects the first part of a driver's verification (city, car type, plate number and photos) and
 * passes it, with the account extras it was started with, to DriverAuthActivityStepTwo. The city
 * comes back from LocationSelectAreaActivity, and the car type comes from a two-wheel brand and
 * series picker filled by a server request in onCreate, or from typing. Each photo slot is an
 * inflated view whose index in uploadView is the tag on its buttons, and curTag holds the slot
 * being filled while the gallery or camera runs. A picked picture is scaled into bitMapMap, an
 * upload token is fetched, the PNG bytes are uploaded, and the returned key lands in keyMap.
 * setButtonEnable gates the next step on all four inputs, and onSaveInstanceState with onCreate
 * keeps slots, keys and the camera path across recreation.
 */
package com.weltemex.tripawaySp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/**
 * 司机身份认证第一步
 */
public class DriverAuthActivityStepOne extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout nextStep;
	private TextView city;
	private EditText carType;
	private EditText plateNumber;

	private ImageView cityChoose;
	private ImageView typeChoose;

	/**
	 * Sent as pagenum and pagesize by getCarType, which asks only once, for page 1 with a page
	 * size of 100.
	 */
	private int pageNum = 1;
	private int pageSize = 100;
	/**
	 * Set only from the city picker result; setButtonEnable checks this field, not the city
	 * TextView.
	 */
	private String cityName;
	/**
	 * Set by the picker's OK button, as an empty string for a brand with no series.
	 */
	private String serialId;
	private String serialName;
	private String brandName;

	/**
	 * Built once by carTypePickerDialog and only re-shown afterwards; it stays null while
	 * carBrandList is empty, so each tap tries to build it again.
	 */
	private AlertDialog carTypeDialog;

	/**
	 * Filled by getCarType's success callback; the order here is the order of the brand wheel's
	 * items.
	 */
	private List<CarBrand> carBrandList = new ArrayList<CarBrand>();
	private WheelView brandNameWheelView;
	private WheelView serialNameWheelView;
	private TextView addView;// 添加上传照片布局
	private LinearLayout uploadPhotoLayout;
	/**
	 * Slot views in the order added; a slot's index here is the tag on its take and modify buttons
	 * and the key used in bitMapMap and keyMap.
	 */
	private List<View> uploadView = new ArrayList<View>();
	/**
	 * A slot's old bitmap is recycled when that slot gets a new picture.
	 */
	private Map<Integer, Bitmap> bitMapMap = new HashMap<Integer, Bitmap>();// 保存生成的图片
	/**
	 * Holds one key per slot, so a replaced photo overwrites its slot's key and keyMap.size()
	 * counts slots with a finished upload.
	 */
	private Map<Integer, String> keyMap = new HashMap<Integer, String>();// 保存上传图片的key
	/**
	 * Shared by all slots: each token response overwrites it just before the upload it starts.
	 */
	private String uploadToken;
	/**
	 * Camera output file, set together with filePath when the camera is launched; only filePath
	 * survives recreation.
	 */
	private File file;
	private File imageFile;
	private SimpleDateFormat dateFormat;
	private String filePath;
	/**
	 * Set when a take or modify button is tapped and read when the gallery or camera result
	 * arrives, so one slot at a time can be pending.
	 */
	private int curTag;// 记录当前点击的布局的id

	// 用户信息
	private String account;
	private String password;
	private String regType;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app can run long enough for this activity to be recreated, so the photo path
		// given to it and its slot are restored here; the camera result reads them back from
		// filePath and curTag.
		if ((savedInstanceState != null)) {
			filePath = savedInstanceState.getString("filePath");
			curTag = savedInstanceState.getInt("curTag");
		}
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		password = intent.getStringExtra("password");
		regType = intent.getStringExtra("regType");
		from = intent.getStringExtra("from");

		setContentView(R.layout.activity_driver_authentication_step_one);
		// 加到公共的list中
		AppManager.getAppManager().addActivity(DriverAuthActivityStepOne.this);
		init();
		// After a recreation the added slots are built again, and the kept keys' photos shown in
		// their slots.
		if (savedInstanceState != null) {
			// init has already built slot 0, so each call adds one more slot: a saved count of 3
			// gives two calls, rebuilding slots 1 and 2 with tags 1 and 2.
			for (int i = 1; i < savedInstanceState.getInt("slots"); i++) {
				onClick(addView);
			}
			keyMap = (Map<Integer, String>) savedInstanceState.getSerializable("keyMap");
			// Bitmaps are not saved, so kept photos are loaded by key from the image host instead;
			// bitMapMap starts empty, and a later change to such a slot has nothing to recycle.
			for (Integer slot : keyMap.keySet()) {
				View slotView = uploadView.get(slot);
				ImageView photo = (ImageView) slotView.findViewById(R.id.photo);
				ImageLoader.getInstance().displayImage(Url.imgHost + keyMap.get(slot), photo,
						AppConfig.options(R.drawable.ic_launcher));
				photo.setVisibility(View.VISIBLE);
				slotView.findViewById(R.id.modify_photo).setVisibility(View.VISIBLE);
				slotView.findViewById(R.id.take_photo_layout).setVisibility(View.GONE);
			}
		}

		// The picker cannot open until this response has filled carBrandList.
		getCarType();

	}

	private void init() {
		// Used to name each camera file by the time it is taken.
		dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
		// Camera photos are written under a myImage folder on external storage, which is created
		// here if absent.
		imageFile = new File(Environment.getExternalStorageDirectory()
				+ "/myImage");
		if (!imageFile.exists()) {
			imageFile.mkdir();
		}
		uploadPhotoLayout = (LinearLayout) findViewById(R.id.upload_photo_layout);
		// 添加第一个上传照片布局

		View uploadPhotoView = LayoutInflater.from(this).inflate(
				R.layout.upload_photo_layout, null);
		LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ls.topMargin = DensityUtil.dip2px(DriverAuthActivityStepOne.this, 12);
		uploadPhotoView.setLayoutParams(ls);
		// Slot 0 is built here with tag 0; the add_view case in onClick builds every further slot
		// the same way.
		uploadPhotoLayout.addView(uploadPhotoView);
		uploadView.add(uploadPhotoView);
		// 触发上传图片
		TextView takePhoto = (TextView) uploadPhotoView
				.findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(this);
		takePhoto.setTag(0);
		// 触发修改图片
		TextView modifyPhoto = (TextView) uploadPhotoView
				.findViewById(R.id.modify_photo);
		modifyPhoto.setOnClickListener(this);
		modifyPhoto.setTag(0);
		nextStep = (LinearLayout) findViewById(R.id.nextStep);
		nextStep.setOnClickListener(this);
		nextStep.setEnabled(false);// 先设置按钮不可点
		city = (TextView) findViewById(R.id.city);
		carType = (EditText) findViewById(R.id.type);
		cityChoose = (ImageView) findViewById(R.id.city_choose);
		cityChoose.setOnClickListener(this);
		((View) cityChoose.getParent().getParent())
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The whole row around the arrow opens the same picker as the arrow,
						// passing the current city text as areaAddress when one is set; the result
						// returns under request code 105.
						Intent cityIntent = new Intent(
								DriverAuthActivityStepOne.this,
								LocationSelectAreaActivity.class);
						if (!TextUtils.isEmpty(city.getText())) {
							cityIntent.putExtra("areaAddress", city.getText()
									.toString());
						}
						startActivityForResult(cityIntent, 105);
						activityAnimationOpen();
					}
				});

		typeChoose = (ImageView) findViewById(R.id.type_choose);
		typeChoose.setOnClickListener(this);
		((View) typeChoose.getParent().getParent())
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Same logic as the type_choose case in onClick.
						if (carTypeDialog == null) {
							carTypePickerDialog();
						} else {
							carTypeDialog.show();
						}
					}
				});
		addView = (TextView) findViewById(R.id.add_view);
		addView.setOnClickListener(this);
		plateNumber = (EditText) findViewById(R.id.plateNumber);
		TextWatcher recheck = new TextWatcher() {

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
				// The plate number and a car type typed by hand are re-checked on every edit to
				// update the next step button.
				setButtonEnable();
			}
		};
		plateNumber.addTextChangedListener(recheck);
		carType.addTextChangedListener(recheck);

		setSecondTitle("司机认证");
	}

	@Override
	public void onClick(View v) {
		// Handles the add-slot link, every slot's take and modify buttons, the next step button,
		// both picker arrows and the car type dialog's OK button, all of which register this
		// activity as listener.
		switch (v.getId()) {
		case R.id.add_view:
			View uploadPhotoView = LayoutInflater.from(this).inflate(
					R.layout.upload_photo_layout, null);
			LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ls.topMargin = DensityUtil.dip2px(DriverAuthActivityStepOne.this,
					12);
			uploadPhotoView.setLayoutParams(ls);
			uploadPhotoLayout.addView(uploadPhotoView);
			uploadView.add(uploadPhotoView);
			// 添加上传图片
			TextView takePhoto = (TextView) uploadPhotoView
					.findViewById(R.id.take_photo);
			takePhoto.setOnClickListener(DriverAuthActivityStepOne.this);
			// The new slot's index; the third slot, for example, gets tag 2, matching its position
			// in uploadView.
			takePhoto.setTag(uploadView.size() - 1);
			// 触发修改图片
			TextView modifyPhoto = (TextView) uploadPhotoView
					.findViewById(R.id.modify_photo);
			modifyPhoto.setOnClickListener(DriverAuthActivityStepOne.this);
			modifyPhoto.setTag(uploadView.size() - 1);
			break;
		case R.id.take_photo:
		case R.id.modify_photo:
            // The user's choice comes back through mOperationListener.
            SelectPicDialog selectPicDialog = new SelectPicDialog(
                    DriverAuthActivityStepOne.this, mOperationListener);
            //选择图片
            selectPicDialog.show();
			// The gallery or camera is started only from the dialog's callback after a later tap,
			// so curTag is already set when its result arrives.
			curTag = (Integer) v.getTag();
			break;
		case R.id.nextStep:
			Intent it = new Intent(DriverAuthActivityStepOne.this,
					DriverAuthActivityStepTwo.class);
			// Keys are copied in HashMap iteration order, which is not tied to slot order; slots
			// without a finished upload add nothing.
			String[] carPicKeys = new String[keyMap.values().size()];
			int i = 0;
			for (String key : keyMap.values()) {
				carPicKeys[i] = key;
				i++;
			}
			it.putExtra("carPicKeys", carPicKeys);
			// With no series picked, the typed car type goes out as carName with an empty serial
			// id, read again on each tap. Once a series is picked, that choice is sent.
			if (TextUtils.isEmpty(serialId)) {
				serialId = "";
				brandName = carType.getText().toString();
			}
			// cityName is set only by the picker result, never by hand.
			it.putExtra("city", cityName);// 城市
			it.putExtra("plateNumber", plateNumber.getText().toString());
			it.putExtra("carSerial", serialId);
			it.putExtra("carName", brandName);
			// 用户信息
			it.putExtra("account", account);
			it.putExtra("password", password);
			it.putExtra("regType", regType);
			it.putExtra("from", from);

			startActivity(it);
			break;

		case R.id.city_choose:
			Intent cityIntent = new Intent(DriverAuthActivityStepOne.this,
					LocationSelectAreaActivity.class);
			if (!TextUtils.isEmpty(city.getText())) {
				cityIntent.putExtra("areaAddress", city.getText().toString());
			}
			startActivityForResult(cityIntent, 105);
			activityAnimationOpen();
			break;

		case R.id.type_choose:
			if (carTypeDialog == null) {
				carTypePickerDialog();
			} else {
				carTypeDialog.show();
			}

			break;
		case R.id.ok_button:
			// The brand wheel was filled from carBrandList in order, so its current item indexes
			// the list directly.
			int position = brandNameWheelView.getCurrentItem();
			brandName = carBrandList.get(position).getBrandName();
			// A brand without series is taken alone, with an empty serial id.
			if (carBrandList.get(position).getCarInfos().isEmpty()) {
				serialName = "";
				serialId = "";
			} else {
				// serialNameWheelView holds the series of the brand last passed to initSerialName.
				serialName = carBrandList.get(position).getCarInfos()
						.get(serialNameWheelView.getCurrentItem()).getSerialName();
				serialId = carBrandList.get(position).getCarInfos()
						.get(serialNameWheelView.getCurrentItem()).getSerialId();
			}
			// For example, brand "A" with no series gives "A", since trim drops the trailing
			// space; setting the text also fires the TextWatcher.
			carType.setText((brandName + " " + serialName).trim());

			carTypeDialog.dismiss();
			setButtonEnable();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 105 is the city picker; 1 and 2, handled below, are the gallery and camera started from
		// mOperationListener.
		switch (requestCode) {
		case 105:
			if (resultCode == RESULT_OK) {
				String areaAddress = data.getStringExtra("area");
				city.setText(areaAddress);
				cityName = areaAddress;
				setButtonEnable();
			}
			break;
		default:
			break;
		}

		// A gallery result carries the picked image's Uri in data; file is cleared because this
		// picture is not a camera file.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			if (data == null) {
				Toast.makeText(getBaseContext(), "无法加载此图片!", Toast.LENGTH_SHORT).show();
				return;
			}
			file = null;
			dealImage(data.getData());
		} else if ((requestCode == 2) && (resultCode == RESULT_OK)) {
			// The camera wrote to the path given in EXTRA_OUTPUT, so the result is read from
			// filePath rather than from data; filePath is restored in onCreate if the activity was
			// recreated in the meantime.
			dealImage(Uri.fromFile(new File(filePath)));
		}
	}

	/**
	 * 拍照获取图片
	 */
	private void dealImageFromTakePhoto() {
		// Decodes file directly and scales it to 163 by 290 dp, applying the rotation BitmapUtil
		// reads from the file, so file must be a written camera file.
		View uploadPhotoView = uploadView.get(curTag);
		ImageView photo = (ImageView) uploadPhotoView.findViewById(R.id.photo);
		TextView modifyPhoto = (TextView) uploadPhotoView
				.findViewById(R.id.modify_photo);
		LinearLayout takePhotoLayout = (LinearLayout) uploadPhotoView
				.findViewById(R.id.take_photo_layout);
		Uri newuri = Uri.fromFile(file);
		// 判断图片是否需要旋转
		int degree = BitmapUtil.getBitmapDegree(file.getAbsolutePath());
		ContentResolver cr = this.getContentResolver();

		try {
			Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(newuri));
			try {
				bitmap = BitmapUtil.scaleImage(bitmap,
						DensityUtil.dip2px(DriverAuthActivityStepOne.this, 163),
						DensityUtil
								.dip2px(DriverAuthActivityStepOne.this, 290),
						degree);
				if (bitMapMap.get(curTag) != null) {
					bitMapMap.get(curTag).recycle();
				}
				bitMapMap.put(curTag, bitmap);
				testGetUploadTokenUrl(curTag);
				photo.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
			}
			photo.setVisibility(View.VISIBLE);
			modifyPhoto.setVisibility(View.VISIBLE);
			takePhotoLayout.setVisibility(View.GONE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理图库选取或拍照得到的图片
	 * 
	 * @param uri
	 */
	private void dealImage(Uri uri) {
		// Fills slot curTag: the scaled bitmap replaces the slot's previous one, its upload
		// starts, and the slot switches from the take-photo prompt to the photo with its modify
		// button.
		View uploadPhotoView = uploadView.get(curTag);
		ImageView photo = (ImageView) uploadPhotoView.findViewById(R.id.photo);
		TextView modifyPhoto = (TextView) uploadPhotoView
				.findViewById(R.id.modify_photo);
		LinearLayout takePhotoLayout = (LinearLayout) uploadPhotoView
				.findViewById(R.id.take_photo_layout);
		try {
			try {
				Bitmap bitmap = BitmapUtil.scaleImage(uri, this);
				// The old bitmap is recycled only after the new one was scaled, and the ImageView
				// is moved to the new bitmap a few lines later.
				if (bitMapMap.get(curTag) != null) {
					bitMapMap.get(curTag).recycle();
				}
				bitMapMap.put(curTag, bitmap);
				// The upload reads this slot's bitmap from bitMapMap later, in the token callback,
				// so the bitmap has to be stored first.
				testGetUploadTokenUrl(curTag);
				photo.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {

			}
			photo.setVisibility(View.VISIBLE);
			modifyPhoto.setVisibility(View.VISIBLE);
			takePhotoLayout.setVisibility(View.GONE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	// 获取车型
	private void getCarType() {
		// Posts a JSON body and, on the success code, turns each brand with its carInfos into
		// CarBrand and CarInfo objects appended to carBrandList.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pagenum", pageNum);
			jsonObject.put("pagesize", pageSize);
			jsonObject.put("keyword", "");
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			HttpUtil.post("http://app.travelservice.example/api/basic/car", stringEntity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								final JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optString("code").equals("00000")) {
								JSONArray carBrandArray = response
										.optJSONArray("data");

								// A missing or empty data array leaves carBrandList empty, so the
								// picker never opens.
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

									// A brand without carInfos is still added with an empty series
									// list; the OK handler deals with that case.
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
						}

						// Nothing is requested again after a failure; carBrandList stays as it
						// was.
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

	// 车型弹窗
	@SuppressLint("ResourceAsColor")
	private void carTypePickerDialog() {
		// With no brands yet, no dialog is built and carTypeDialog stays null, so the next tap
		// tries again.
		if (carBrandList.size() == 0) {
			return;
		}
		carTypeDialog = new AlertDialog.Builder(this).create();
		int screenWidth;
		// The window content is replaced after show(), because AlertDialog installs its own layout
		// when first shown and would override one set earlier.
		carTypeDialog.show();
		Window window = carTypeDialog.getWindow();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Display.getSize exists from HONEYCOMB_MR2 on; older releases read the screen width
		// through getWidth.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenWidth = wm.getDefaultDisplay().getWidth();
		} else {
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);
			screenWidth = point.x;
		}
		// The dialog sits on the bottom edge at the full screen width.
		window.setGravity(Gravity.BOTTOM);
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
		lp.copyFrom(carTypeDialog.getWindow().getAttributes());
		lp.width = screenWidth;
		carTypeDialog.getWindow().setAttributes(lp);
		window.setContentView(R.layout.wheel_car_type_picker);
		brandNameWheelView = (WheelView) window.findViewById(R.id.brand_name);
		// Brand names in carBrandList order, so wheel item n is carBrandList.get(n).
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
		// When a brand scroll finishes, the series wheel is refilled for the new brand.
		brandNameWheelView.addScrollingListener(scrollListener);
		brandNameWheelView.setBackgroundColor(Color.WHITE);
		serialNameWheelView = (WheelView) window.findViewById(R.id.serial_name);
		serialNameWheelView.setBackgroundColor(Color.WHITE);
		serialNameWheelView.setCyclic(false);
		// The series wheel starts with the first brand's series, matching the brand wheel's
		// initial item 0.
		initSerialName(0);
		brandNameWheelView.setVisibleItems(5);
		serialNameWheelView.setVisibleItems(5);
		Button ok = (Button) window.findViewById(R.id.ok_button);
		Button cancel = (Button) window.findViewById(R.id.cancel_button);
		// OK goes to the ok_button case in onClick; cancel below leaves the previous selection
		// untouched.
		ok.setOnClickListener(this);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				carTypeDialog.cancel();
			}
		});

	}

	// 初始化车系
	private void initSerialName(int position) {

		// Lists the series names of brand position; a brand with none gives the wheel an empty
		// array, which the OK handler allows for.
		String serialNames[] = new String[carBrandList.get(position)
				.getCarInfos().size()];
		int i = 0;
		for (CarInfo carInfo : carBrandList.get(position).getCarInfos()) {
			serialNames[i] = carInfo.getSerialName();
			i++;
		}
		ArrayWheelAdapter serialNameWheelAdapter = new ArrayWheelAdapter<String>(
				DriverAuthActivityStepOne.this, serialNames);
		serialNameWheelView.setViewAdapter(serialNameWheelAdapter);
		// Reset to the first series, so OK does not read an index left over from the previous
		// brand.
		serialNameWheelView.setCurrentItem(0);
		serialNameWheelAdapter.setTextColor(Color.parseColor("#333333"));
		serialNameWheelAdapter.setTextSize(15);
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

			// The listener is registered only on the brand wheel, so reading brandNameWheelView is
			// the same as reading the wheel argument.
			int position = brandNameWheelView.getCurrentItem();
			initSerialName(position);
		}
	};

	/** 获取图片上传token,tag:图片id */
	private void testGetUploadTokenUrl(final int tag) {
		// A fresh token is requested for every picture, always for the same bucket name.
		RequestParams params = new RequestParams();
		params.put("bucket", "tripaway");
		HttpUtil.get(Url.getUploadToken_url, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if ("00000".equals(response.optString("code"))) {
							uploadToken = response.optJSONObject("data")
									.optString("token");

							// The bitmap is looked up when the token arrives, so if the slot got a
							// newer picture in the meantime, that picture is the one encoded.
							Bitmap picBitmap = bitMapMap.get(tag);
							if (picBitmap != null) {
								// 将Bitmap转换成byte[]
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								// PNG is lossless, so the quality value has no effect; the whole
								// scaled bitmap is sent.
								picBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
								testUploadToYunCode(os.toByteArray(), tag);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						System.out.println("结果:=" + responseString);
					}
				});

	}

	// 上传图片,tag:图片id
	private void testUploadToYunCode(byte[] data, final int tag) {
		// Does nothing if no token has been received.
		if (uploadToken != null) {
			// No key is passed, so the stored key is read from the response instead.
			TripawaySpApplication.uploadManager.put(data, null, uploadToken,
					new UpCompletionHandler() {

						@Override
						public void complete(String key, ResponseInfo info,
								JSONObject response) {
							// After a failed upload the slot keeps its picture but gets no key, so
							// it does not count toward enabling the next step.
							if (!info.isOK()) {
								ToastUtil.showToast(
										DriverAuthActivityStepOne.this, "上传失败");
								return;
							}
							System.out.println("ResponseInfo=" + response);
							String picKey = response.optString("key");
							// Replaces any earlier key of this slot.
							keyMap.put(tag, picKey);
							setButtonEnable();
							ToastUtil.showToast(
									DriverAuthActivityStepOne.this, "上传成功");
						}
					}, null);
		}
	}

	/**
	 * 设置按钮是否可点
	 */
	private void setButtonEnable() {
		// Called after text edits, the city result, the picker's OK and each finished upload. For
		// example, with every field filled but only a failed upload, the button stays disabled.
		if (TextUtils.isEmpty(cityName)
				|| TextUtils.isEmpty(carType.getText().toString())
				|| plateNumber.getText().length() == 0 || keyMap.size() == 0) {
			nextStep.setEnabled(false);
			nextStep.setBackgroundResource(R.drawable.shape_logreg_btn_disable);
		} else {
			nextStep.setEnabled(true);
			nextStep.setBackgroundResource(R.drawable.shape_logreg_btn_normal);

		}
	}

	// 选择图片
	SelectPicDialog.OperationListener mOperationListener = new SelectPicDialog.OperationListener() {

		@Override
		public void operationPhoto(int which) {

			// Each choice starts an activity whose result onActivityResult matches by the same
			// request code, 1 or 2; any other value does nothing.
			switch (which) {
			case 1:// 选取照片
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
				break;

			case 2:// 拍照
				String status = Environment.getExternalStorageState();
				// Without mounted external storage there is no place under myImage for the camera
				// file, so nothing is started.
				if (!status.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(DriverAuthActivityStepOne.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
					return;
				}
				// The name is the current time in dateFormat's pattern, followed by .jpg.
				String currMapName = dateFormat.format(new Date())
						+ ".jpg";

				file = new File(imageFile.getAbsolutePath() + "/" + currMapName);
				// The same path kept as a string, so it can be saved in the bundle and used when
				// the camera result arrives.
				filePath = imageFile.getAbsolutePath() + "/" + currMapName;
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full picture to this file.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
				startActivityForResult(cameraIntent, 2);
			}

		}
	};

	private ArrayList<String> picKeyList = new ArrayList<String>();
	private SparseArray<String> uploadedKeys = new SparseArray<String>(5);

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A pending camera path, its slot, the number of slots and the uploaded keys are saved,
		// and onCreate restores them under the same keys.
		if (filePath != null) {
			outState.putString("filePath", filePath);
		}
		outState.putInt("curTag", curTag);
		outState.putInt("slots", uploadView.size());
		// The cast holds because keyMap starts as a HashMap and is restored from the map saved
		// here.
		outState.putSerializable("keyMap", (HashMap<Integer, String>) keyMap);
	}
}
