/*
 * Runs a screen where an enterprise enters its name, contact phone, licence number and legal
 * representative's name and ID, and attaches four fixed photos plus any number of extra photos.
 * onCreate starts query_club_auth_info, whose reply fills the form through initdata. Photos come
 * from SelectPicDialog, from either the gallery or the camera, and are scaled in dealImage. They
 * are kept in bitMapMap under a slot tag: 1000–1003 for the fixed slots, and 0 upward for extra
 * rows, matching their index in uploadView. Submitting fetches an upload token, uploads every
 * bitmap, and posts the form through submitEnterPriseInfo once the success count equals
 * bitMapMap's size, while isComplete blocks overlapping submits.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.TripawaySpApplication;
import com.weltemex.tripawaySp.bean.ImageInfo;
import com.weltemex.tripawaySp.bean.Organization;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.dialog.SelectPicDialog;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.BitmapUtil;
import com.weltemex.tripawaySp.utils.DensityUtil;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClubAuthActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * When non-empty at init time, this is copied into the name field and that field is locked;
	 * userInfoIdentity also sends it as realName.
	 */
	private String realName;
	/**
	 * When non-empty at init time, this is copied into the ID field and that field is locked;
	 * userInfoIdentity also sends it as idNo.
	 */
	private String idNo;
	private LinearLayout uploadPhotoLayout;
	private LinearLayout nextStep;
	private LinearLayout skipStep;
	private TextView addView;
	private EditText club_name;
	private EditText club_num;
	private EditText license_num;
	private EditText name;
	private EditText id;
	private LinearLayout btn_linearlayout;
	private RadioGroup choose;
	RadioButton radio1;
	RadioButton radio2;
	private TextView takePhoto;
	private TextView takePhoto1;
	private TextView takePhoto2;
	private TextView takePhoto3;
	private TextView modifyPhoto;
	private TextView modifyPhoto1;
	private TextView modifyPhoto2;
	private TextView modifyPhoto3;
	private TextView modifyPhotoMore;
	private ImageView photo;
	private ImageView photo1;
	private ImageView photo2;
	private ImageView photo3;
	ImageView photoMore;
	private LinearLayout takePhotoLayout;
	private LinearLayout takePhotoLayout1;
	private LinearLayout takePhotoLayout2;
	private LinearLayout takePhotoLayout3;
	private LinearLayout takePhotoLayoutMore;
	private TextView morePic;
	TextView idNoLabel;
	
	/**
	 * Holds only photos picked in this session, so its size is the number of uploads a submit
	 * waits for; photos shown from the server never enter it.
	 */
	private Map<Integer, Bitmap> bitMapMap = new HashMap<Integer,Bitmap>();//存放要上传的图片，key为图片标记，Bitmap为值
	/**
	 * Only extra-slot keys land here; the four fixed slots store their keys in idcardFrontKey,
	 * idcardBackKey, licencePhoto and localCertificatePhoto instead.
	 */
	private Map<Integer, String> keyMap = new HashMap<Integer,String>();//从七牛上传过来的key值
	/**
	 * The position of a row in this list equals the tag on its take and modify buttons; entry 0 is
	 * the row that init adds.
	 */
	private List<View> uploadView = new ArrayList<View>();//动态上传的内容
	
	private SimpleDateFormat dateFormat;
	private File imageFile;// 图片缓存目录
    /**
     * Kept in saved state because the camera result carries no data, and onActivityResult rebuilds
     * the image Uri from this path.
     */
    private String filePath;// 照相输入的路径

	private String uploadToken;//七牛上传token
	private String idcardFrontKey;//身份证正面key值
	private String idcardBackKey;//身份证反面key值
	private String licencePhoto;//企业营业执照key值
	private String localCertificatePhoto;//企业资质证书key值
	private File file;
	/**
	 * Reset to 0 each time a new token arrives and raised only on successful uploads, so it counts
	 * successes within one submit.
	 */
	private int count = 0;//上传的图片计数
	private String account;
	private String password;
	/**
	 * Filled by the query response; submitEnterPriseInfo merges keyMap into its image list before
	 * posting.
	 */
	private Organization organization = new Organization();
	/**
	 * The slot the picture dialog was opened for; dealImage reads it when the picked or captured
	 * image returns.
	 */
	private int curTag;
	/**
	 * Stops a second submit from starting while one is in flight. It is set back to true when the
	 * submit answers, or when the token, an upload or the submit fails.
	 */
	private boolean isComplete = true;
	/**
	 * The value "personalInfo" changes the title and swaps the next-step button for a save button.
	 */
	private String from;
	private String regType;
	/**
	 * When true, initdata and init hide editing controls and lock the text fields.
	 */
	private boolean isCertified = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// The intent extra is read first so that a value from saved state, read just below,
		// overrides it after recreation.
		isCertified = intent.getBooleanExtra("isCertified",false);
		
		if(savedInstanceState != null){
			filePath = savedInstanceState.getString("filePath");
			isCertified = savedInstanceState.getBoolean("isCertified",false);
		}
		isComplete =true;
		from = intent.getStringExtra("from");
		setContentView(R.layout.activity_club_authentication);
		
		AppManager.getAppManager().addActivity(this);
		
		// Sent before init binds the views. initdata writes into those views, so they must be
		// bound by the time the response arrives.
		query_club_auth_info();
		
		init();
	}
	
	
	
	private void init() {

		// Names camera files by the current time to the second, so each shot in a new second gets
		// its own file in imageFile.
		dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
		// Camera captures are written into this directory; it is created further down if it is
		// missing.
		imageFile = new File(Environment.getExternalStorageDirectory() + "/myImage");
		
		skipStep = (LinearLayout) findViewById(R.id.skipStep);
		skipStep.setOnClickListener(this);
		
		uploadPhotoLayout = (LinearLayout) findViewById(R.id.upload_photo_layout);
		
		// Inflates the first extra-photo row up front so slot 0 exists; photoMore, modifyPhotoMore
		// and takePhotoLayoutMore point into this row, and initdata fills it with image 0.
		View uploadPhotoView =  LayoutInflater.from(this).inflate(R.layout.upload_photo_layout1, null);
		
		LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ls.topMargin = DensityUtil.dip2px(this, 12);
		uploadPhotoView.setLayoutParams(ls);
		
		photoMore = (ImageView) uploadPhotoView.findViewById(R.id.photo);
		modifyPhotoMore = (TextView) uploadPhotoView.findViewById(R.id.modify_photo);
		takePhotoLayoutMore = (LinearLayout) uploadPhotoView.findViewById(R.id.take_photo_layout);
		
		uploadPhotoLayout.addView(uploadPhotoView);
		uploadView.add(uploadPhotoView);
		
		club_name = (EditText) findViewById(R.id.club_name);
		club_num = (EditText) findViewById(R.id.club_num);
		license_num = (EditText) findViewById(R.id.license_num);
		choose = (RadioGroup) findViewById(R.id.choose);
		idNoLabel = (TextView) findViewById(R.id.text2);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		// Swaps the ID label between ID card number and passport number; submitEnterPriseInfo
		// picks idType by comparing this label's text, so both strings must stay identical.
		choose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == radio1.getId()){
					idNoLabel.setText("身份证号");
				}else{
					idNoLabel.setText("护照号");
				}
 
			}
		});
		
		TextView takeExtraPhoto = (TextView) uploadPhotoView.findViewById(R.id.take_photo);
		takeExtraPhoto.setOnClickListener(this);
		// Tag 0 ties this row's buttons to uploadView index 0 and to key 0 in bitMapMap and
		// keyMap.
		takeExtraPhoto.setTag(0);
		
		TextView modifyExtraPhoto = (TextView) uploadPhotoView.findViewById(R.id.modify_photo);
		modifyExtraPhoto.setOnClickListener(this);
		modifyExtraPhoto.setTag(0);
		
		// Fixed slots use tags 1000 (ID front), 1001 (ID back), 1002 (business licence) and 1003
		// (certificate), as testUploadToYunCode maps them; these tags stay clear of extra-row
		// indices.
		takePhoto = (TextView) findViewById(R.id.take_photo4);
		takePhoto.setOnClickListener(this);
		takePhoto.setTag(1000);
		
		modifyPhoto = (TextView) findViewById(R.id.modify_photo4);
		modifyPhoto.setOnClickListener(this);
		modifyPhoto.setTag(1000);
		
		if (!imageFile.exists()) {// 判断缓存目录是否存在
			imageFile.mkdir();
		}
		
		photo = (ImageView) findViewById(R.id.photo4);
		takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout4);
		// organization is still the empty instance here because the query has not answered yet, so
		// the server photos are drawn later by initdata.
		if(!StringUtils.isEmpty(organization.getIdFront())){
			ImageLoader.getInstance().displayImage(Url.imgHost + organization.getIdFront(), photo, AppConfig.options(R.drawable.ic_launcher));
			photo.setVisibility(View.VISIBLE);
			modifyPhoto.setVisibility(View.VISIBLE);
			takePhotoLayout.setVisibility(View.GONE);
		}
		
		
		takePhoto1 = (TextView) findViewById(R.id.take_photo1);
		takePhoto1.setOnClickListener(this);
		takePhoto1.setTag(1001);
		
		modifyPhoto1 = (TextView) findViewById(R.id.modify_photo1);
		modifyPhoto1.setOnClickListener(this);
		modifyPhoto1.setTag(1001);
		
		photo1 = (ImageView) findViewById(R.id.photo1);
		takePhotoLayout1 = (LinearLayout) findViewById(R.id.take_photo_layout1);
		if(!StringUtils.isEmpty(organization.getIdBack())){
			ImageLoader.getInstance().displayImage(Url.imgHost + organization.getIdBack(), photo1, AppConfig.options(R.drawable.ic_launcher));
			
			photo1.setVisibility(View.VISIBLE);
			modifyPhoto1.setVisibility(View.VISIBLE);
			takePhotoLayout1.setVisibility(View.GONE);
		}
		

		takePhoto2 = (TextView) findViewById(R.id.take_photo2);
		takePhoto2.setOnClickListener(this);
		takePhoto2.setTag(1002);
		
		modifyPhoto2 = (TextView) findViewById(R.id.modify_photo2);
		modifyPhoto2.setOnClickListener(this);
		modifyPhoto2.setTag(1002);
		
		photo2 = (ImageView) findViewById(R.id.photo2);
		takePhotoLayout2 = (LinearLayout) findViewById(R.id.take_photo_layout2);
		if(!StringUtils.isEmpty(organization.getLicencePhoto())){
			ImageLoader.getInstance().displayImage(Url.imgHost + organization.getLicencePhoto(), photo2, AppConfig.options(R.drawable.ic_launcher));
			photo2.setVisibility(View.VISIBLE);
			modifyPhoto2.setVisibility(View.VISIBLE);
			takePhotoLayout2.setVisibility(View.GONE);
		}
		
		
		takePhoto3 = (TextView) findViewById(R.id.take_photo3);
		takePhoto3.setOnClickListener(this);
		takePhoto3.setTag(1003);
		
		modifyPhoto3 = (TextView) findViewById(R.id.modify_photo3);
		modifyPhoto3.setOnClickListener(this);
		modifyPhoto3.setTag(1003);
		
		photo3 = (ImageView) findViewById(R.id.photo3);
		takePhotoLayout3 = (LinearLayout) findViewById(R.id.take_photo_layout3);
		if(!StringUtils.isEmpty(organization.getLocalCertificatePhoto())){
			ImageLoader.getInstance().displayImage(Url.imgHost + organization.getLocalCertificatePhoto(), photo3, AppConfig.options(R.drawable.ic_launcher));
			photo3.setVisibility(View.VISIBLE);
			modifyPhoto3.setVisibility(View.VISIBLE);
			takePhotoLayout3.setVisibility(View.GONE);
		}
		
		
		
		
		name = (EditText) findViewById(R.id.name);
		if(!StringUtils.isEmpty(realName)){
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
		if(!StringUtils.isEmpty(idNo)){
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
		// The next-step button starts enabled with its normal background; validation happens only
		// when it is clicked.
		nextStep = (LinearLayout) findViewById(R.id.nextStep);
		nextStep.setEnabled(true);
		nextStep.setBackgroundResource(R.drawable.shape_logreg_btn_normal);
		nextStep.setOnClickListener(this);
		setSecondTitle("企业注册");
		// In the personalInfo flow the title becomes identity verification, the save button is
		// shown and the next-step button is hidden.
		if(!StringUtils.isEmpty(from) && from.equals("personalInfo")){
			this.setSecondTitle("身份验证");
			TextView event_commit_button =(TextView) findViewById(R.id.event_commit_button);
			event_commit_button.setVisibility(View.VISIBLE);
			event_commit_button.setOnClickListener(this);
			event_commit_button.setText("保存");
			nextStep.setVisibility(View.GONE);
		}
		
		addView = (TextView) findViewById(R.id.add_view);
		addView.setOnClickListener(this);
		btn_linearlayout = (LinearLayout) findViewById(R.id.btn_linearlayout);
		TextView eventCommitButton = (TextView)findViewById(R.id.event_commit_button);
		eventCommitButton.setText("保存");
		
		// This runs after the personalInfo block, so its choice of visibility for the save button
		// takes effect: tagInfo "0" shows save and hides the button row, and any other value does
		// the reverse.
		String tagInfo = getIntent().getStringExtra("tagInfo");
		
		if(!StringUtils.isEmpty(tagInfo) && tagInfo.equals("0")){
			btn_linearlayout.setVisibility(View.GONE);
			eventCommitButton.setVisibility(View.VISIBLE);
		}else{
			btn_linearlayout.setVisibility(View.VISIBLE);
			eventCommitButton.setVisibility(View.GONE);
		}
		eventCommitButton.setOnClickListener(this);
		
		// A certified record can't be saved again or given more photos, so the save and add
		// buttons are hidden last, over the choices above.
		if(isCertified){
			eventCommitButton.setVisibility(View.GONE);
			addView.setVisibility(View.GONE);
		}
		
		morePic = (TextView) findViewById(R.id.more_pic);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo2:
		case R.id.modify_photo2:
		case R.id.take_photo3:
		case R.id.modify_photo3:
		case R.id.take_photo4:
		case R.id.modify_photo4:
		case R.id.take_photo1:
		case R.id.modify_photo1:
		case R.id.take_photo:
		case R.id.modify_photo:
			
			// The clicked button's tag names the slot; curTag is set at once, before the user can
			// choose anything in the dialog.
			int tag = (Integer) v.getTag();
			new SelectPicDialog(this, mOperationListener).show();
			curTag = tag;
			break;
		case R.id.add_view:
			addPhoto();
			break;
		case R.id.skipStep:
			Intent intentForMain = new Intent(ClubAuthActivity.this,
					HomeActivity.class);
			startActivity(intentForMain);
			ClubAuthActivity.this.finish();
			activityAnimationOpen();
			break;
		case R.id.nextStep:
		case R.id.event_commit_button:
			
			// && binds tighter than ||, so tagInfo "0" alone passes; otherwise check() must pass,
			// which needs all five fields and all four fixed photos picked this session.
			String tagInfo = getIntent().getStringExtra("tagInfo");
			if(!StringUtils.isEmpty(tagInfo) && tagInfo.equals("0") || check()){
				if(isComplete){
					// Cleared before any network call; each failure path and every submit answer
					// sets it back to true so the user can submit again.
					isComplete =false;
					// With no new photos there is nothing to upload, so the form is posted at once
					// with whatever keys the fields already hold.
					if (bitMapMap == null || bitMapMap.size() == 0) {
						submitEnterPriseInfo();
						return;
					}
					testGetUploadTokenUrl();
				}
			}else{
				ToastUtil.showToast(this, "请完善必填的信息");
			}
			break;
		default:
			break;
		}
		
	}
	

	SelectPicDialog.OperationListener mOperationListener = new SelectPicDialog.OperationListener() {

		@Override
		public void operationPhoto(int which) {
			switch (which) {
			case 1:
				Intent pickIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent, 1);
				break;
			case 2:
				// Capture needs external storage mounted; otherwise only a toast saying the
				// storage card is unavailable is shown.
				if(!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
				{
					Toast.makeText(ClubAuthActivity.this, "存储卡不可用", Toast.LENGTH_LONG).show();
					break;
				}
				String currMapName =dateFormat .format(new Date())+".jpg";
				file = new File(imageFile.getAbsolutePath() + "/" + currMapName);
				// Stored separately from file because only this string survives recreation through
				// onSaveInstanceState.
				filePath = imageFile.getAbsolutePath() + "/" + currMapName;
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size image to this file.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(cameraIntent, 2);
				break;

			default:
				break;
			}
			
		}
	};


	
	private void dealImage(Uri uri) {
		ImageView photo;
		TextView modifyPhoto;
		LinearLayout takePhotoLayout;
		
		// Tags 1000–1003 resolve to the fixed views; any other tag is treated as an index into
		// uploadView.
		if(curTag == 1000){
			photo = (ImageView) findViewById(R.id.photo4);
			modifyPhoto = (TextView) findViewById(R.id.modify_photo4);
			takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout4);
		}else if(curTag == 1001){
			photo = (ImageView) findViewById(R.id.photo1);
			modifyPhoto = (TextView) findViewById(R.id.modify_photo1);
			takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout1);
		}else if(curTag ==1002){
			photo = (ImageView) findViewById(R.id.photo2);
			modifyPhoto = (TextView) findViewById(R.id.modify_photo2);
			takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout2);
		}else if(curTag ==1003){
			photo = (ImageView) findViewById(R.id.photo3);
			modifyPhoto = (TextView) findViewById(R.id.modify_photo3);
			takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout3);
		}else{
			View uploadPhotoView = uploadView.get(curTag);
			photo = (ImageView) uploadPhotoView.findViewById(R.id.photo);
			modifyPhoto = (TextView) uploadPhotoView.findViewById(R.id.modify_photo);
			takePhotoLayout = (LinearLayout) uploadPhotoView.findViewById(R.id.take_photo_layout);
		}
		
		Bitmap bitmap ;
		try {
			try {
				bitmap = BitmapUtil.scaleImage(uri, ClubAuthActivity.this);
				// The previous bitmap for this slot is recycled before it is replaced, so only one
				// bitmap per slot stays in memory; the ImageView is switched to the new one right
				// after.
				if(bitMapMap.get(curTag) != null){
					bitMapMap.get(curTag).recycle();
				}
				bitMapMap.put(curTag, bitmap);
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
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The gallery can return RESULT_OK with no intent; that case only shows a toast saying
			// the image can't be loaded.
			if (data == null) {
				Toast.makeText(this.getBaseContext(), "无法加载此图片!",
						Toast.LENGTH_SHORT).show();
			} else {
				// Cleared because a gallery pick has no camera file.
				file = null;
				dealImage(data.getData());
			}

		} else if (requestCode == 2 && resultCode == RESULT_OK) {// 无data，因为图片路径已传入该Activity
			// Uses filePath, which may have been restored from saved state if the activity was
			// recreated while the camera was open.
			dealImage(Uri.fromFile(new File(filePath)));
		}
	}
	
	private void testGetUploadTokenUrl() {
		RequestParams params = new RequestParams();
		// The token is requested for the named bucket; every bitmap in this submit is uploaded
		// with the one returned token.
		params.put("bucket", "tripaway");
		HttpUtil.get(Url.getUploadToken_url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A response code of "00000" is taken as success; the token is read from
				// data.token.
				if("00000".equals(response.optString("code"))){
					uploadToken = response.optJSONObject("data").optString("token");
					count = 0;
					// Starts one upload per slot without waiting for the one before, so
					// completions can arrive in any order; each bitmap is encoded as PNG, where
					// the quality value has no effect.
					for (Integer tag : bitMapMap.keySet()) {
						Bitmap picBitmap = bitMapMap.get(tag);
						if (picBitmap == null) {
							return;
						}
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						picBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
						testUploadToYunCode(os.toByteArray(), tag);
					   
					}
				}else{
					isComplete = true;
					ToastUtil.showToast(ClubAuthActivity.this, "上传失败");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("结果:="+responseString);
				isComplete = true;
				ToastUtil.showToast(ClubAuthActivity.this, "上传失败");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				isComplete = true;
				ToastUtil.showToast(ClubAuthActivity.this, "上传失败");
			}
		});
	}
	
	
	private void testUploadToYunCode(final byte[] data,final int tag ) {
		if (uploadToken != null) {
			// A null key lets the storage service assign one; the key it returns in the response
			// is what gets recorded.
			TripawaySpApplication.uploadManager.put(data, null, uploadToken,
					new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info,
								JSONObject response) {
							// A failed upload is not counted and re-enables submit; other uploads
							// in the batch may still finish, and a new submit fetches a new token
							// and resets count.
							if (!info.isOK()) {
								isComplete = true;
								ToastUtil.showToast(ClubAuthActivity.this, "上传失败");
								return;
							}
							// 记录七牛返回的图片key，全部上传完成后提交企业信息
							System.out.println("ResponseInfo="+response);
							count++;
							String picKey = response.optString("key");
							if(tag==1000)//身份证正面
								idcardFrontKey = picKey;
							else if(tag==1001)//身份证反面
								idcardBackKey = picKey;
							else if(tag==1002)//企业营业执照
								licencePhoto = picKey;
							else if(tag==1003)//企业资质证书
								localCertificatePhoto = picKey;
							else 
							 keyMap.put(tag, picKey);
							// With three photos, the first two successes toast uploaded 1 and
							// uploaded 2, and the third makes count 3 and equal to the map size,
							// which posts the form.
							if (count == bitMapMap.size()) {
								submitEnterPriseInfo();
							}else{
								Toast.makeText(ClubAuthActivity.this, "已上传图片"+count+"张", Toast.LENGTH_SHORT).show();
							}
							setButtonEnable();
							ToastUtil.showToast(ClubAuthActivity.this, "上传成功");
						}
					}, null);
		}
	}
	
	private void setButtonEnable(){
	}
	
	@SuppressLint("NewApi")
	private void userInfoIdentity() {
		// Posts the identity fields with verifyType "leader" and empty vehicle and guide fields,
		// using the front and back keys from the last uploads.
		if(!check()){
			ToastUtil.showToast(this, "请完善必填的信息");
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("verifyType", "leader");
			jsonObject.put("realName", realName);
			jsonObject.put("idNo", idNo);
			jsonObject.put("idcardFront", idcardFrontKey);
			jsonObject.put("idcardBack", idcardBackKey);
			jsonObject.put("tourGuideLicense", "");
			jsonObject.put("vehicleLicense", "");
			jsonObject.put("drivingLicense", "");
			jsonObject.put("carImgs", "");
			jsonObject.put("carSerial", "");
			jsonObject.put("carName", "");
			jsonObject.put("city", "");
			jsonObject.put("plateNumber", "");
			
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
			HttpUtil.post("https://app.travelsite.example/api/userInfo/identity", stringEntity, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// On success the occupation "leader" is stored. The personalInfo flow then
					// returns RESULT_OK with change=true and closes; any other flow opens the
					// success screen tagged "leader".
					if(response.optString("code").equals("00000")){
						PreferenceUtil.setOccupationName("leader");
						if(!StringUtils.isEmpty(from) && from.equals("personalInfo")){
							ToastUtil.showToast(ClubAuthActivity.this, "保存成功");
							Intent intent = new Intent();
							intent.putExtra("change", true);
							ClubAuthActivity.this.setResult(RESULT_OK,intent);
							ClubAuthActivity.this.finish();
							ClubAuthActivity.this.activityAnimationClose();
						}else{
							Intent intent = new Intent(ClubAuthActivity.this,AuthActivitySuccessStepEnd.class);
							intent.putExtra("from", "leader");
							ClubAuthActivity.this.startActivity(intent);
							activityAnimationOpen();
						}
					}else{
						ToastUtil.showToast(ClubAuthActivity.this, response.optString("msg"));
						// Outside the personalInfo flow, an error code or a failed request logs
						// the user out.
						if(StringUtils.isEmpty(from) || !from.equals("personalInfo")){
							testserLogOutUrl();
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					if(StringUtils.isEmpty(from) || !from.equals("personalInfo")){
						testserLogOutUrl();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void testserLogOutUrl() {
		// Both outcomes clear the stored user info and the database; only the failure path also
		// goes to the login screen.
		HttpUtil.get(Url.logoutUrl, null,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// 清空用户信息
				PreferenceUtil.delUserInfo();
				// 清空数据库
				UserInfoDB.getInstance().deleteAll();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// 清空用户信息
				PreferenceUtil.delUserInfo();
				// 清空数据库
				UserInfoDB.getInstance().deleteAll();
				// 切换到登陆页面
				goLoginActivity();
			}
		});
	}
	
	/**
	 * 保存拍照路径和认证状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// isCertified is stored only when a camera path exists; otherwise onCreate falls back to
		// the intent extra after recreation.
		if(filePath != null){
			outState.putString("filePath", filePath);
			outState.putBoolean("isCertified",isCertified);
		}
	}

	
	private boolean checkIsInNextStep(){
		// Checks fields in screen order and returns false at the first empty one: name, phone,
		// licence, representative name, then ID.
		if(StringUtils.isEmpty(club_name.getText().toString())){
			Toast.makeText(this, "请输入企业名称", Toast.LENGTH_SHORT);
		}else if(StringUtils.isEmpty(club_num.getText().toString())){
			Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT);
		}else if(StringUtils.isEmpty(license_num.getText().toString())){
			Toast.makeText(this, "请输入企业经营许可号", Toast.LENGTH_SHORT);
		}else if(StringUtils.isEmpty(name.getText().toString())){
			Toast.makeText(this, "请填写法人代表或董事姓名", Toast.LENGTH_SHORT);
		}else if(StringUtils.isEmpty(id.getText().toString())){
			Toast.makeText(this, "请填写法人代表或董事证件号", Toast.LENGTH_SHORT);
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * 提交企业信息
	 */
	private void submitEnterPriseInfo() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orgName", club_name.getText().toString());
			jsonObject.put("contacts", club_num.getText().toString());
			jsonObject.put("occ", license_num.getText().toString());
			// Compares against the same label text set by the radio listener: the ID-card label
			// sends 1 and any other label sends 2.
			if(idNoLabel.getText().equals("身份证号")){
				jsonObject.put("idType", 1);
			}else{
				jsonObject.put("idType", 2);
			}
			
			jsonObject.put("legalRep", name.getText().toString());
			jsonObject.put("legalIdentity", id.getText().toString());
			// A slot not re-uploaded this session leaves its key null, and org.json's put with a
			// null value removes the name, so the field is left out of the JSON.
			jsonObject.put("licencePhoto", licencePhoto);
			jsonObject.put("localCertificatePhoto", localCertificatePhoto);
			
			jsonObject.put("idFront", idcardFrontKey);
			jsonObject.put("idBack", idcardBackKey);
			
			JSONArray list = new JSONArray();
			// Guards the merge below, which needs a non-null image list even when the query never
			// answered.
			if(organization == null){
				organization = new Organization();
			}
			if(organization.getChoiceimages() == null){
				ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
				organization.setChoiceimages(imageInfos);
			}
			// Re-uploaded extra images replace the server image at the same index or are appended;
			// for example, with 2 server images, keyMap {1: k} replaces index 1, while keyMap {2:
			// k} appends at index 2.
			if(keyMap != null && keyMap.size()>0){//重新上传的图片
				for (Integer slot : keyMap.keySet()) {
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.setUrl(keyMap.get(slot));
					imageInfo.setDesc("");
					if(slot < organization.getChoiceimages().size()){
						organization.getChoiceimages().set(slot, imageInfo);
					}else{
						organization.getChoiceimages().add(imageInfo);
					}
				}
			}
			
			for (int i = 0;i < organization.getChoiceimages().size(); i++) {
				JSONObject imageJson = new JSONObject();
				imageJson.put("imageKey",organization.getChoiceimages().get(i).getUrl());
				// Rank is the string form of the list index, so three images get ranks "0", "1"
				// and "2"; imageId is always sent empty.
				imageJson.put("rank", i==0?"0":String.valueOf(i));
				imageJson.put("description", organization.getChoiceimages().get(i).getDesc());
				imageJson.put("imageId","");
				list.put(imageJson);
			}
			
			jsonObject.put("choiceimages", list);
			
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
			HttpUtil.post(Url.club_auth_info, stringEntity, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					isComplete = true;
					ToastUtil.showToast(ClubAuthActivity.this, "修改失败errorCode="+statusCode);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					isComplete = true;
					ToastUtil.showToast(ClubAuthActivity.this, "修改失败errorCode="+statusCode);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Success opens the success screen tagged "enterprise". isComplete is reset
					// after any answer, so the button works again either way.
					if(response.optString("code").equals("00000")){
						Intent intent = new Intent(ClubAuthActivity.this,AuthActivitySuccessStepEnd.class);
						intent.putExtra("from", "enterprise");
						ClubAuthActivity.this.startActivity(intent);
						activityAnimationOpen();
					}else{
						ToastUtil.showToast(ClubAuthActivity.this, "修改失败errorCode="+response.optString("code"));
					}
					isComplete = true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void query_club_auth_info() {
		try {
			RequestParams params = new RequestParams();
			HttpUtil.get(Url.query_club_auth_info, params, new JsonHttpResponseHandler() {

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
					// Runs only on code "00000". Every field is copied with optString, and the
					// certifyPics list replaces organization's images only when it is non-empty.
					if(response.optString("code").equals("00000")){
						JSONObject jsonObject = response.optJSONObject("data");
						organization.setOrgName(jsonObject.optString("orgName"));
						organization.setContacts(jsonObject.optString("contacts"));
						organization.setOcc(jsonObject.optString("occ"));
						organization.setIdType(jsonObject.optString("idType"));
						organization.setLegalRep(jsonObject.optString("legalRep"));
						organization.setLegalIdentity(jsonObject.optString("legalIdentity"));
						
						organization.setLicencePhoto(jsonObject.optString("licencePhoto"));
						organization.setLocalCertificatePhoto(jsonObject.optString("localCertificatePhoto"));
						organization.setIdFront(jsonObject.optString("idFront"));
						organization.setIdBack(jsonObject.optString("idBack"));
						
						JSONArray jsonArray =  jsonObject.optJSONArray("certifyPics");
						
						if(jsonArray != null && jsonArray.length()>0){
							ArrayList<ImageInfo> choiceimages = new ArrayList<ImageInfo>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject picJson = jsonArray.optJSONObject(i);
								ImageInfo imageInfo = new ImageInfo();
								imageInfo.setDesc(picJson.optString("desc"));
								imageInfo.setHeight(picJson.optString("height"));
								imageInfo.setUrl(picJson.optString("url"));
								imageInfo.setWidth(picJson.optString("width"));
								choiceimages.add(imageInfo);
							}
							organization.setChoiceimages(choiceimages);
						}
						
						// Called only after a successful query; a failed query leaves the form as
						// init built it.
						initdata(organization);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initdata(Organization data) {
		// Empty server values become "" so the fields show blank rather than the stored value.
		club_name.setText(StringUtils.isEmpty(data.getOrgName())?"":data.getOrgName());
		club_num.setText(StringUtils.isEmpty(data.getContacts())?"":data.getContacts());
		license_num.setText(StringUtils.isEmpty(data.getOcc())?"":data.getOcc());
		// Each fixed slot with a server key shows that image and hides its take-photo layout, but
		// nothing is added to bitMapMap, so check() still needs new picks.
		if(!StringUtils.isEmpty(data.getIdFront())){
			photo.setBackgroundResource(R.drawable.ic_launcher);
			ImageLoader.getInstance().displayImage(Url.imgHost + data.getIdFront(), photo, AppConfig.options(R.drawable.ic_launcher));
			photo.setVisibility(View.VISIBLE);
			modifyPhoto.setVisibility(View.VISIBLE);
			takePhotoLayout.setVisibility(View.GONE);
		}
		
		if(!StringUtils.isEmpty(data.getIdBack())){
			photo1.setBackgroundResource(R.drawable.ic_launcher);
			ImageLoader.getInstance().displayImage(Url.imgHost + data.getIdBack(), photo1, AppConfig.options(R.drawable.ic_launcher));
			photo1.setVisibility(View.VISIBLE);
			modifyPhoto1.setVisibility(View.VISIBLE);
			takePhotoLayout1.setVisibility(View.GONE);
		}
		
		
		
		if(!StringUtils.isEmpty(data.getLicencePhoto())){
			photo2.setBackgroundResource(R.drawable.ic_launcher);
			ImageLoader.getInstance().displayImage(Url.imgHost + data.getLicencePhoto(), photo2, AppConfig.options(R.drawable.ic_launcher));
			photo2.setVisibility(View.VISIBLE);
			modifyPhoto2.setVisibility(View.VISIBLE);
			takePhotoLayout2.setVisibility(View.GONE);
		}
		
		if(!StringUtils.isEmpty(data.getLocalCertificatePhoto())){
			photo3.setBackgroundResource(R.drawable.ic_launcher);
			ImageLoader.getInstance().displayImage(Url.imgHost + data.getLocalCertificatePhoto(), photo3, AppConfig.options(R.drawable.ic_launcher));
			photo3.setVisibility(View.VISIBLE);
			modifyPhoto3.setVisibility(View.VISIBLE);
			takePhotoLayout3.setVisibility(View.GONE);
		}
		name.setText(StringUtils.isEmpty(data.getLegalRep())?"":data.getLegalRep());
		id.setText(StringUtils.isEmpty(data.getLegalIdentity())?"":data.getLegalIdentity());
		
		
		// Checking a radio fires the listener set in init, which updates the label that
		// submitEnterPriseInfo later reads to pick idType.
		if(data.getIdType().equals("1")){
			radio1.setChecked(true);
		}else if(data.getIdType().equals("2")){
			radio2.setChecked(true);
		}
		
		
		if(data.getChoiceimages() != null && data.getChoiceimages().size()>0){
			for (int i = 0; i < data.getChoiceimages().size(); i++) {
				// Image 0 reuses the row inflated by init; each later image gets a new row tagged
				// i, so dealImage and the keyMap merge address image i.
				if(i != 0){
					
					View uploadPhotoView =  LayoutInflater.from(this).inflate(R.layout.upload_photo_layout1, null);
					LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ls.topMargin = DensityUtil.dip2px(this, 12);
					uploadPhotoView.setLayoutParams(ls);
					
					uploadPhotoLayout.addView(uploadPhotoView);
					uploadView.add(uploadPhotoView);
					
					TextView takePhotoMore = (TextView) uploadPhotoView.findViewById(R.id.take_photo);
					takePhotoMore.setOnClickListener(this);
					takePhotoMore.setTag(i);
					
					TextView modifyPhotoMore = (TextView) uploadPhotoView.findViewById(R.id.modify_photo);
					modifyPhotoMore.setOnClickListener(this);
					modifyPhotoMore.setTag(i);
					
					ImageView photoMore = (ImageView) uploadPhotoView.findViewById(R.id.photo);
					LinearLayout take_photo_layout = (LinearLayout) uploadPhotoView.findViewById(R.id.take_photo_layout);
				
					photoMore.setBackgroundResource(R.drawable.ic_launcher);
					ImageLoader.getInstance().displayImage(Url.imgHost + data.getChoiceimages().get(i).getUrl(), photoMore, AppConfig.options(R.drawable.user_defult_photo));
					
					photoMore.setVisibility(View.VISIBLE);
					modifyPhotoMore.setVisibility(View.VISIBLE);
					take_photo_layout.setVisibility(View.GONE);
					
					// Certified records keep the image but lose the modify button of each extra
					// row.
					if(isCertified){
						modifyPhotoMore.setVisibility(View.GONE);
					}
					
				}else{
					photoMore.setBackgroundResource(R.drawable.ic_launcher);
					ImageLoader.getInstance().displayImage(Url.imgHost + data.getChoiceimages().get(i).getUrl(), photoMore, AppConfig.options(R.drawable.user_defult_photo));
					photoMore.setVisibility(View.VISIBLE);
					modifyPhotoMore.setVisibility(View.VISIBLE);
					takePhotoLayoutMore.setVisibility(View.GONE);
					
					if(isCertified){
						modifyPhotoMore.setVisibility(View.GONE);
					}
				}
			}
		}else{
			// For a certified record with no extra images, the whole extra-photo section, its add
			// button and its label are hidden.
			if(isCertified){
				uploadPhotoLayout.setVisibility(View.GONE);
				addView.setVisibility(View.GONE);
				morePic.setVisibility(View.GONE);
			}
		}
		// Locks every text field and hides the modify buttons of the four fixed slots and of row
		// 0.
		if(isCertified){
			club_name.setEnabled(false);
			club_num.setEnabled(false);
			license_num.setEnabled(false);
			name.setEnabled(false);
			id.setEnabled(false);
			modifyPhoto.setVisibility(View.GONE);
			modifyPhoto1.setVisibility(View.GONE);
			modifyPhoto2.setVisibility(View.GONE);
			modifyPhoto3.setVisibility(View.GONE);
			modifyPhotoMore.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Adds a blank extra row and tags its buttons with its new index in uploadView; after init's
	 * row 0, the first call tags 1 and the next tags 2.
	 */
	private void addPhoto() {
		View uploadPhotoView =  LayoutInflater.from(this).inflate(R.layout.upload_photo_layout1, null);
		LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ls.topMargin = DensityUtil.dip2px(this, 12);
		uploadPhotoView.setLayoutParams(ls);
		uploadPhotoLayout.addView(uploadPhotoView);
		uploadView.add(uploadPhotoView);
		
		TextView takePhoto = (TextView) uploadPhotoView.findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(this);
		takePhoto.setTag(uploadView.size()-1);
		
		TextView modifyPhoto = (TextView) uploadPhotoView.findViewById(R.id.modify_photo);
		modifyPhoto.setOnClickListener(this);
		modifyPhoto.setTag(uploadView.size()-1);
		
	}
	
	private boolean check(){
		// True only when all five text fields are non-empty and all four fixed photos were picked
		// this session; photos shown from the server don't count.
		return (StringUtils.isEmpty(club_name.getText().toString()) || StringUtils.isEmpty(club_num.getText().toString())|| StringUtils.isEmpty(license_num.getText().toString()) || StringUtils.isEmpty(name.getText().toString()) || StringUtils.isEmpty(id.getText().toString())
				|| bitMapMap.get(1000) == null || bitMapMap.get(1001) == null || bitMapMap.get(1002) == null||bitMapMap.get(1003) == null) ? false : true;
	}
	
}
