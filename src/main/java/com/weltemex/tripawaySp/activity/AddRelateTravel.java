/*
 * Lets the user add, edit or delete one day of an experience: its date, scale, reviews and
 * pictures. onCreate reads the experience, the operation and a position from the Intent, and init
 * fills the views from the day at that position. Save checks the date and scale, then sends the
 * data one of two ways. With no new bitmaps it posts the detail at once. Otherwise it fetches an
 * upload token, uploads each new bitmap, gathers the returned keys in uploadedKeys, and posts once
 * every key is back. After a successful post or delete, the updated experience goes back through
 * setResult and the activity finishes.
 */
package com.weltemex.tripawaySp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.TripawaySpApplication;
import com.weltemex.tripawaySp.adapter.RelatedTravelAdapter;
import com.weltemex.tripawaySp.adapter.ReviewAdapter;
import com.weltemex.tripawaySp.bean.AppraiseInfo;
import com.weltemex.tripawaySp.bean.Experience;
import com.weltemex.tripawaySp.bean.ExperienceDetail;
import com.weltemex.tripawaySp.bean.ImageInfo;
import com.weltemex.tripawaySp.db.UploadPicturesRecordDB;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.BitmapUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.weltemex.tripawaySp.view.date.DayPicker;
import com.weltemex.tripawaySp.view.listview.MyListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRelateTravel extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private static final String TAG = "AddRelateTravel";
	
	private UploadPicturesRecordDB uploadPicturesRecord; //数据库操作对象
	
	private FrameLayout fullHalfTransParentLayout;//全屏透明层
	private SlidingDrawer attachDrawer ;   //菜单抽屉
	
	private RelativeLayout photoTakenbyPhoneLayout ; //手机拍照Ui container
	private RelativeLayout photoTakenbyAlbumLayout; //手机相册Ui container
	private SimpleDateFormat dateFormat;
	private File imageFile;
	/**
	 * Digits sent as travelTime; at save it is rebuilt from time_txt with the dashes removed.
	 */
	private String time;
	private GridView photoView;        //相关旅阁图片显示
	
	private TextView time_txt;
	private EditText scale_people; 
	
	private ArrayList<String> picKeyList = new ArrayList<String>(); // 上传图片地址集合   编辑 需要  服务端返回集合类
	private ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();// 服务端返回集合类    显示图片
	private ArrayList<Bitmap> picList = new ArrayList<Bitmap>();//本地新添加的图片
	
	private ArrayList<AppraiseInfo> appraiseList = new ArrayList<AppraiseInfo>();
	private MyListView review_listview;
	
	
	private File file;  //相机照片位置
	private RelativeLayout timeLayout;
	private DayPicker mdayPicker;
	private ImageView closeSlidingDrawer;

	/**
	 * Compared against "add" and "edit"; any other value hides nothing and sends no expDetailId.
	 */
	private String operation;

	private String uploadToken;  //上传图片token
	private RelatedTravelAdapter relatedTravelAdapter;
	private SparseArray<String> uploadedKeys=new SparseArray<String>(5);//封装上传图片顺序集合
	private AlertDialog dateDialog;

	private ArrayList<ExperienceDetail> experienceDetails=new ArrayList<ExperienceDetail>();
	private ExperienceDetail expDetail;
	private Experience experience;
	private TextView saveBtn;
	private RelativeLayout delete_relatetravel;
	private ReviewAdapter reviewAdapter;
	/**
	 * Index of the day in experienceDetails; -1 when the Intent carries none.
	 */
	private int position;
	/**
	 * Review JSON sent as "appraise"; rebuilt from the shown reviews at each save.
	 */
	JSONArray appraiseArray=new JSONArray();
	
	
	public GridView getPhotoView() {
		return photoView;
	}

	public void setPhotoView(GridView photoView) {
		this.photoView = photoView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_related_travel);
		// With no experience extra, experienceDetails stays the empty list created with the field.
		experience=getIntent().getParcelableExtra("experience");
		if(experience==null){
		}else{
			experienceDetails=experience.getExpDetail();
		}
		operation=getIntent().getStringExtra("operation");
		// With a missing extra this is -1, which init treats as nothing to prefill.
		position=getIntent().getIntExtra("position", -1);
		init();
	}

	private void init() {
		// Each start begins with no locally added bitmaps, so only pictures picked in this session
		// are uploaded.
		picList.clear();
		uploadPicturesRecord = new UploadPicturesRecordDB();
		dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss"); //相机文件名
		// Camera shots are written into this folder under external storage; mkdirs creates it if
		// it is absent.
		imageFile = new File(Environment.getExternalStorageDirectory() + "/myImage");
		imageFile.mkdirs();
		
		fullHalfTransParentLayout = (FrameLayout) findViewById(R.id.trip_blog_publish_fullTransParentLayout);
		
		attachDrawer = (SlidingDrawer) findViewById(R.id.attachSlidingDrawer);
		photoTakenbyPhoneLayout = (RelativeLayout) findViewById(R.id.layout_photo_by_phone_taken_container);
		photoTakenbyAlbumLayout = (RelativeLayout) findViewById(R.id.layout_photo_by_album_taken_container);
		time_txt=(TextView) findViewById(R.id.time_txt);
		delete_relatetravel=(RelativeLayout) findViewById(R.id.delete_relatetravel);
		reviewAdapter=new ReviewAdapter(this,appraiseList);
		review_listview=(MyListView) findViewById(R.id.review_listview);
		review_listview.setAdapter(reviewAdapter);
		scale_people=(EditText) findViewById(R.id.scale_people);
		timeLayout=(RelativeLayout) findViewById(R.id.timeLayout);
		closeSlidingDrawer=(ImageView) findViewById(R.id.closeSlidingLayout);
		// The add-photo icon, rotated, serves as the drawer's close button.
		closeSlidingDrawer.setImageBitmap(MatrixBitmap());
		closeSlidingDrawer.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeSlidingDrawer.setOnClickListener(this);
		
		initTitleLayout(getIntent().getStringExtra("relate_travel_operator"),"保存");
		

		photoView = (GridView) findViewById(R.id.trip_blogPhoto_gridView);
		relatedTravelAdapter=new RelatedTravelAdapter(picList,picKeyList,this,imageInfos);
		photoView.setAdapter(relatedTravelAdapter);
		photoView.setOnItemClickListener(this);
		photoTakenbyPhoneLayout.setOnClickListener(this);   //照相机
		photoTakenbyAlbumLayout.setOnClickListener(this);       //图库
		fullHalfTransParentLayout.setOnClickListener(this);//全屏透明层
		timeLayout.setOnClickListener(this);
		delete_relatetravel.setOnClickListener(this);
		
		//设置编辑天数之前显示
		if(operation.equals("add")){
			delete_relatetravel.setVisibility(View.GONE);
		}else{
			delete_relatetravel.setVisibility(View.VISIBLE);
		}
		// No prefill when there is no position, no list, or the position is one past the last day.
		// That last case means a new day is being appended.
		if(position==-1||experienceDetails==null||position==experienceDetails.size()){
			
		}else{
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");  
			StringBuilder beginBuilder = new StringBuilder();
			try {
				// If the stored date does not parse, beginBuilder stays empty and the date field
				// is cleared.
				Date date=format.parse(experienceDetails.get(position).getTravelTime());
				Calendar beginCalendar = Calendar.getInstance();
				beginCalendar.setTime(date);
				int mYear = beginCalendar.get(Calendar.YEAR); 
				int mMonth = beginCalendar.get(Calendar.MONTH); 
				int mDay = beginCalendar.get(Calendar.DAY_OF_MONTH);
				// Month and day are zero-padded to two digits. For example, month index 2 becomes
				// "03" and day 5 becomes "05".
				beginBuilder.append(mYear).append("-") .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-") .append((mDay < 10) ? "0" + mDay : mDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			time_txt.setText(beginBuilder);
			scale_people.setText(experienceDetails.get(position).getScale());
			List<AppraiseInfo> appraises = reviewAdapter.getAppraiseList();
			appraises.clear();
			List<AppraiseInfo> originalAppraises=new ArrayList<AppraiseInfo>();
			// Each review is copied into a new object holding only name and content. The shown
			// list therefore does not share objects with the day's own reviews.
			for(AppraiseInfo appraise:experienceDetails.get(position).getAppraise()){
				originalAppraises.add(appraise);
				AppraiseInfo appraiseInfo=new AppraiseInfo();
				appraiseInfo.setName(appraise.getName());
				appraiseInfo.setContent(appraise.getContent());
				appraises.add(appraiseInfo);
			}
			picKeyList=experienceDetails.get(position).getPhotoList();
			//添加无id的图片
			if(picKeyList!=null){
				// The keys are copied before the adapter's list is cleared. Even if both names
				// refer to one list object, clearing cannot wipe the source.
				List<String> keysCopy = new ArrayList<String>();
				for(int i=0;i<picKeyList.size();i++){
					keysCopy.add(picKeyList.get(i));
				}
				
				List<String> images = relatedTravelAdapter.getPicKeyList();
				if (images!=null) {
					images.clear();
				}
				for (int i=0; i<keysCopy.size(); i++) {
					images.add(keysCopy.get(i));
				}
			}
			//添加有id的图片
			imageInfos=experienceDetails.get(position).getImages();
			// Server images follow the same copy-then-clear pattern as the keys above.
			if(imageInfos!=null){
				List<ImageInfo> infosCopy = new ArrayList<ImageInfo>();
				for(int i=0;i<imageInfos.size();i++){
					infosCopy.add(imageInfos.get(i));
				}
				
				List<ImageInfo> images = relatedTravelAdapter.getImageInfos();
				if (images!=null) {
					images.clear();
				}
				for (int i=0; i<infosCopy.size(); i++) {
					images.add(infosCopy.get(i));
				}
			}
		}
		// Both lists were changed in place, so the adapters are told to redraw.
		reviewAdapter.notifyDataSetChanged();
		relatedTravelAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Rotates the add-photo drawable by 45 degrees at scale 1 into a new bitmap. The bitmap grows
	 * to fit the rotated image, e.g. 100x100 becomes about 141x141.
	 */
	private Bitmap MatrixBitmap() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo_unselect);
		Matrix matrix=new Matrix();
		matrix.postScale(1, 1); //长和宽放大缩小的比例
		matrix.postRotate(45);//旋转的角度
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	 }
	
	/**
	 * 设置布局
	 */
	private void initTitleLayout(String title,String rightBtn) {
		// The title comes from the caller's Intent extra. The right-hand button becomes the save
		// button and is handled by onClick.
		TextView titleTV = (TextView) findViewById(R.id.second_title_text); //设置title text
		LinearLayout backButton = (LinearLayout) findViewById(R.id.layout_back_button);
		saveBtn = (TextView) findViewById(R.id.event_commit_button); //设置发送按钮
		saveBtn.setVisibility(View.VISIBLE);
		titleTV.setText(title);
		saveBtn.setText(rightBtn);

		saveBtn.setOnClickListener(this);
		backButton.setOnClickListener(mOnClickListener);//给返回按钮添加一个点击事件
	}

	/**
	 * 所有的点击事件
	 */
	@Override
	public void onClick(View v) {
		// A single click handler for the title save button, date row, delete row, drawer items,
		// shade and date dialog's ok button.
		switch (v.getId()) {
			case R.id.timeLayout:
				dayPickerDialog();
				break;
			case R.id.delete_relatetravel:
				deleteExpDetail();
				break;
			case R.id.trip_blog_publish_fullTransParentLayout:    //点击灰色层
				fullHalfTransParentLayout.setVisibility(View.GONE);

				// The shade is hidden whatever the drawer's state; the drawer only animates closed
				// if it is open.
				if(attachDrawer != null && attachDrawer.isOpened()){
					attachDrawer.animateClose();
				}
				break;
			case  R.id.ok_button_date:
				// Reads the date chosen in the dialog opened by dayPickerDialog; mdayPicker and
				// dateDialog are set there.
				Calendar calendar = mdayPicker.getCalendar();
				int mYear = calendar.get(Calendar.YEAR); 
				int mMonth = calendar.get(Calendar.MONTH); 
				int mDay = calendar.get(Calendar.DAY_OF_MONTH);
				String tempText = mYear + "-" + ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)) + "-" + ((mDay < 10) ? "0" + mDay : mDay);
				time=String.format("%d%d%d", mYear,(mMonth + 1),mDay);
				time_txt.setText(tempText);
				time_txt.setTextColor(getResources().getColor(R.color.dark_gray));
				// The dialog is rebuilt on each tap of the date row, so cancelling it here
				// discards the picker.
				dateDialog.cancel();
				
				break;
			case  R.id.event_commit_button:
				
				// The date must have been chosen or prefilled before anything is sent.
				if(StringUtils.isEmpty(time_txt.getText().toString())){
					ToastUtil.showToast(AddRelateTravel.this, "请选择时间");
					return;
				}else{
					// The sent date is taken from the shown text, so "yyyy-MM-dd" becomes
					// "yyyyMMdd" whichever way the text was set.
					time=time_txt.getText().toString().replace("-", "");
				}
				
				if(StringUtils.isEmpty(scale_people.getText().toString())){
					ToastUtil.showToast(AddRelateTravel.this, "请输入规模");
					return;
				}
				// Each save starts again from the reviews shown and the keys the day held when it was
				// opened, so a save after a failed one sends nothing twice.
				appraiseArray=new JSONArray();
				picKeyList=new ArrayList<String>(relatedTravelAdapter.getPicKeyList());
				uploadedKeys.clear();
				try {
					// Each review becomes an object with "content" and "name", in list order.
					for(AppraiseInfo appraiseInfo:reviewAdapter.getAppraiseList()){
						JSONObject jObject=new JSONObject();
						jObject.put("content", appraiseInfo.getContent());
						jObject.put("name", appraiseInfo.getName());
						appraiseArray.put(jObject);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//有图片上传图片
				if( picList.size()>0){
					// Pictures are uploaded first; the token callback posts the detail once keys
					// exist.
					testGetUploadTokenUrl();
				}else{//没图片
					// Server image URLs are merged into the keys, skipping any already present, so
					// none is sent twice.
					for(int i=0;i<imageInfos.size();i++){
						if(!picKeyList.contains(imageInfos.get(i).getUrl())) picKeyList.add(imageInfos.get(i).getUrl());
					}
					createExperienceDetail();
				}
				
				break;
				
			case R.id.layout_photo_by_phone_taken_container: //照相机
				String currMapName = null;
				// The file name is the current time to the second, so two shots in the same second
				// share one file.
				currMapName = dateFormat.format(new Date()) + ".jpg";
				file = new File(imageFile.getAbsolutePath() + "/" + currMapName);
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image to this file.
				// onActivityResult then reads it from file rather than from the result Intent.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 1 is matched in onActivityResult as the camera result.
				startActivityForResult(cameraIntent, 1);
				
				fullHalfTransParentLayout.setVisibility(View.GONE);
				attachDrawer.close();
				break;
			case R.id.layout_photo_by_album_taken_container: //图库
				fullHalfTransParentLayout.setVisibility(View.GONE);
				attachDrawer.close();
				
				Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
				albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 2 is matched in onActivityResult as the album result.
				startActivityForResult(albumIntent, 2);
				
				break;
			case R.id.closeSlidingLayout:
				attachDrawer.animateClose();
				fullHalfTransParentLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Posts the day as JSON and, if the reply's code matches, updates or appends the day in
	 * experienceDetails. The updated experience is then returned to the caller. Call it only once
	 * picKeyList holds every key to send and appraiseArray is built.
	 */
	private void createExperienceDetail(){
		try {
			// An empty review list is replaced by null before it is stored on the day.
			if (appraiseList!=null&&appraiseList.size()<=0) {
				appraiseList=null;
			}
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("experienceId", experience.getExperienceId());
			// Only an edit names the existing day by its id; an add lets the server create one.
			if (operation.equals("edit")) {
				jsonObject.put("expDetailId", experience.getExpDetail().get(position).getId());
			}
			jsonObject.put("travelTime", time);
			jsonObject.put("scale", scale_people.getText().toString());
			jsonObject.put("appraise", appraiseArray);
			// Keys keep their list order: the day's earlier keys, then server image URLs, then
			// uploaded keys in picture order.
			jsonObject.put("pics", new JSONArray(picKeyList));
			// The body is encoded as UTF-8 so the Chinese text survives the post.
			StringEntity stringEntity=new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.post("http://app.travel-api.example/api/myexp/detail", stringEntity, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Any other code leaves the screen open with no message; a failed request is
					// only printed.
					if(response.optString("code").equals("00000")){
						if (operation.equals("edit")) {
							for (ExperienceDetail experienceDetail : experienceDetails) {
								// The day to update is found by the id in the reply's "data", not
								// by position.
								if(experienceDetail.getId().equals(response.optString("data"))){
									experienceDetail.setAppraise(appraiseList);
									experienceDetail.setImages(imageInfos);
									experienceDetail.setPhotoList(picKeyList);
									experienceDetail.setScale(scale_people.getText().toString());
									experienceDetail.setTravelTime(time_txt.getText().toString());
									break;
								}
							}
						} else if(operation.equals("add")){
							// A new day takes its id from the reply's "data" and goes at the end
							// of the list.
							ExperienceDetail expDetail=new ExperienceDetail();
							expDetail.setId(response.optString("data"));
							expDetail.setAppraise(appraiseList);
							expDetail.setImages(imageInfos);
							expDetail.setPhotoList(picKeyList);
							expDetail.setScale(scale_people.getText().toString());
							expDetail.setTravelTime(time_txt.getText().toString());
							experienceDetails.add(expDetail);
						}
						
						experience.setExpDetail(experienceDetails);
						Intent intent = new Intent();
						intent.putExtra("experience", experience);//返回此天数
						// The caller receives the whole experience with its full day list, not
						// just the changed day.
						setResult(1001, intent);
						finish();
						activityAnimationClose();
					 }
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					throwable.printStackTrace();
				}
				
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void deleteExpDetail(){
		// The id comes from the day at position, so this assumes an existing day, as when
		// operation is not "add".
		String id=experienceDetails.get(position).getId();
		HttpUtil.delete("http://app.travel-api.example/api/myexp/detail/"+id,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Any successful HTTP reply removes the day locally by position, whatever its body
				// says; a failure leaves the screen open.
				experienceDetails.remove(position);
				experience.setExpDetail(experienceDetails);
				Intent intent = new Intent();
				intent.putExtra("experience", experience);//返回此天数
				setResult(1001, intent);
				finish();
				activityAnimationClose();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	/**
	 * A new dialog is built on each call. Its ok button is routed to this activity's onClick,
	 * where the chosen date is read.
	 */
	private void dayPickerDialog(){
		dateDialog = new AlertDialog.Builder(this).create();
		dateDialog.show();
		Window window = dateDialog.getWindow();
		window.setContentView(R.layout.day_picker_dialog);
		mdayPicker = (DayPicker) window.findViewById(R.id.alarm_date_picker);

		Button ok = (Button) window.findViewById(R.id.ok_button_date);
		Button cancel = (Button) window.findViewById(R.id.cancel_button_date);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateDialog.cancel();
			}
		});
	}
	
	/**
	 * 图片展开选择
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Only a tap on the cell after the last picture opens the drawer. That cell's index is the
		// count of new plus server pictures, or the key count when keys exist.
		if(position == picList.size()+imageInfos.size()||(picKeyList.size()>0&&position==picKeyList.size())){
			if (!attachDrawer.isOpened()) {
				fullHalfTransParentLayout.setVisibility(View.VISIBLE); //显示遮盖部分
				
				// Grid taps stay disabled while the drawer and shade are shown.
				photoView.setClickable(false);
				
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				
				int inputBack = getWindow().getAttributes().softInputMode;  //记录一下当前键盘状态
				
				attachDrawer.animateOpen();
			} 
		}
	}
	
	/**
	 * 展开时点击回退按钮，关闭展开部分
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back is consumed while the drawer is open, so the first press only closes the drawer and
		// the shade.
		boolean isBack = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) { 
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (attachDrawer != null && attachDrawer.isOpened()) { 
					isBack = false;
					attachDrawer.animateClose();
					fullHalfTransParentLayout.setVisibility(View.GONE);
				}
			}
		} 
		
		// In every other case the key goes to the default handling.
		if(!isBack) 
			return true; 
		else 
			return super.onKeyDown(keyCode, event); 
	} 
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
    	super.onActivityResult(requestCode, resultCode, data);    
        // The image is in file, set when the camera was launched; the result Intent is not read.
        if (requestCode == 1 && resultCode == RESULT_OK) {    // 相机
        	Uri newuri = Uri.fromFile(file);
        	
        	// The same URI string is stored in both fields of the upload record.
        	uploadPicturesRecord.saveloadPicturesRecord(newuri.toString(), newuri.toString(), true); //用新保存的 保存到数据库
        	
        	try {
        		// The image is loaded scaled rather than at full size. If the file cannot be
        		// opened, the picture is skipped and only a trace is printed.
        		Bitmap bitmap = BitmapUtil.scaleImage(newuri, this);
        		picList.add(bitmap);
        		// The grid is refreshed through the handler after the new bitmap is added to
        		// picList.
        		mHandler.sendEmptyMessage(4710);
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	}
        } else if (requestCode == 2 && resultCode == RESULT_OK) { // 相册
        	if(data == null){
        		Toast.makeText(getBaseContext(),"无法加载此图片!",Toast.LENGTH_SHORT).show();
        	}else{
        		// The album path does not use the camera file, so the last camera file reference
        		// is dropped.
        		file = null;
        		
        		try {
        			Bitmap bitmap = BitmapUtil.scaleImage(data.getData(), this);
        			picList.add(bitmap);
        			mHandler.sendEmptyMessage(4710);
        		} catch (FileNotFoundException e) {
        			e.printStackTrace();
        		}
        	}
        } else if(requestCode == 3 && resultCode == RESULT_OK){ //系统拍照
			// The thumbnail bitmap is read from the result's "data" extra.
			Bitmap selectedBitMap = (Bitmap) (data.getExtras().get("data"));
			picList.add(selectedBitMap);
			mHandler.sendEmptyMessage(4710);
        }
    } 
    
    /**
     * Message 4710 only tells the picture adapter to redraw; other message codes are ignored.
     */
    private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){

			case 4710:
				relatedTravelAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	
	/**
     * 获取上传图片的token
     */
    private void testGetUploadTokenUrl(){
    	// Asks for an upload token for the bucket. On a matching reply it finishes the key list,
    	// uploads each new bitmap, or posts directly when there are none.
    	RequestParams params = new RequestParams();
    	params.put("bucket", "example-bucket");
		HttpUtil.get(Url.getUploadToken_url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if("00000".equals(response.optString("code"))){
					// The token is kept in a field for testUploadToYunCode, which reads it on
					// every upload.
					uploadToken=response.optJSONObject("data").optString("token");
					// With no new and no server pictures, a toast is shown and nothing is saved.
					if(picList.size()==0&&imageInfos.size()==0)
					{

						Toast.makeText(AddRelateTravel.this, "请添加图片", 1000).show();
						return;
					}
					
					//添加无id的数据
					for(int i=0;i<imageInfos.size();i++){
						// Server image URLs are added ahead of the uploaded keys, with duplicates
						// skipped.
						if(!picKeyList.contains(imageInfos.get(i).getUrl())) picKeyList.add(imageInfos.get(i).getUrl());
					}
					// With no new bitmaps there is nothing to upload, so the detail is posted
					// directly.
					if(picList.size()==0){
						//不添加新的图片
						createExperienceDetail();
						return;
					}
					//添加的新的数据
					for(int i=0;i<picList.size();i++){
						Bitmap picBitmap=picList.get(i);
						ByteArrayOutputStream os=new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument has no effect and the full
						// bitmap is encoded.
						picBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
						// The index is the bitmap's place in picList; the completion handler uses
						// it to restore the order.
						testUploadToYunCode(os.toByteArray(),i);
					}

				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("结果:="+responseString);
			}
		});
    }
    /**
	 * 上传图片
	 * @param bytes  图片数据
	 * @param index  图片顺序
	 */
	private void testUploadToYunCode(final byte[] bytes, final int index) {
      // With no token, the picture is not uploaded, so uploadedKeys never reaches picList.size()
      // and no post follows.
      if(uploadToken!=null){
   		// No key is given, so the stored key is taken from the upload response.
   		TripawaySpApplication.uploadManager.put(bytes, null, uploadToken,
   			new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info,JSONObject response) {
				// A failed upload returns here without recording a key. The count then stays below
				// picList.size(), and this save never posts.
				if (!info.isOK()) return;
				System.out.println("ResponseInfo="+response);
				// The key recorded for this picture is the response's "key" value.
				String picKey=response.optString("key");
				// Keys are 0..n-1 with no gaps, so the loop below can read uploadedKeys.get(i) by
				// position.
				uploadedKeys.put(index, picKey);
				// Completion counter: it reaches picList.size() only once every new picture has
				// returned a key.
				if(uploadedKeys.size()==picList.size()){//都上传完毕
					// Callbacks can finish in any order, so the new keys follow the day's keys and
					// server images (added before the uploads) by their picList index from
					// uploadedKeys, e.g. three uploads give keys for 0, 1 and 2 whatever order they
					// finished in.
					for(int i=0;i<uploadedKeys.size();i++){
						picKeyList.add(uploadedKeys.get(i));
					}
					createExperienceDetail();
				}
				
			}
		}, null);
      }
	}
}
