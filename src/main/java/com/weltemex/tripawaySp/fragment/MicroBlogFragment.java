/*
 * Shows a travel-blog screen whose add button opens an overlay and a sliding drawer offering two
 * ways to get a photo: the camera or an image picker. Every click goes through onClick by view id.
 * isRotate records whether the overlay is open, so the add button alternates between opening and
 * closing it. Choosing a photo source first plays a short rotation and launches the camera
 * (request 1) or picker (request 3) only when that animation ends. onActivityResult sends a camera
 * shot through a crop screen (request 2), then passes the resulting bitmap as a one-item list to
 * MicroBlogPublishedActivity.
 */
package com.weltemex.tripawaySp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.activity.MicroBlogPublishedActivity;
import com.weltemex.tripawaySp.bean.TripArticle;
import com.weltemex.tripawaySp.utils.BitmapUtil;
import com.weltemex.tripawaySp.view.scrollview.MicroBlogScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MicroBlogFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Found in the inflated layout and given the host activity in onCreateView; the setter can
	 * replace it afterwards.
	 */
	private MicroBlogScrollView mBlogScrollView;

	/**
	 * Overlay (topPhotoLayout) shown while the photo options are open; tapping it closes the
	 * overlay, the button rotation and the drawer.
	 */
	private LinearLayout fullScreenLayout;

	/**
	 * 拍照布局，相册选图布局
	 */
	private RelativeLayout photoTakenByPhoneLayout,
			photoTakenByAlbumLayout;
	/**
	 * 图片文件夹，相机图片
	 */
	private File imageFile, file;
    /**
     * Holds the two photo-source rows; the add button toggles it, and choosing a source closes it.
     */
    private SlidingDrawer drawle;  //抽屉布局
	/**
	 * 图片格式的日期
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * Rotated to 135 degrees on opening and back to 0 on closing; fill-after keeps it at the end
	 * angle between taps.
	 */
	private ImageView addPhotoBtn;

    /**
     * True while the overlay is open and the add button sits at 135 degrees; every branch of
     * onClick sets it.
     */
    private boolean isRotate;

	/**
	 * Rebuilt on each accepted result with exactly one bitmap, then sent as the "listArgs" extra.
	 */
	private ArrayList<Bitmap> imageList;

	/**
	 * 文章列表fragment包含
	 */
	private List<TripArticle> articleList;

	/**
	 * 存放图片的list
	 */
	private ArrayList<ArrayList<String>> blogPhotoList;

	public MicroBlogFragment() {
		super();
	}

	public void setBlogPhotoList(ArrayList<ArrayList<String>> blogPhotoList) {
		this.blogPhotoList = blogPhotoList;
	}

	public MicroBlogScrollView getmBlogScrollView() {
		return mBlogScrollView;
	}

	public void setmBlogScrollView(MicroBlogScrollView mBlogScrollView) {
		this.mBlogScrollView = mBlogScrollView;
	}

	public List<TripArticle> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<TripArticle> articleList) {
		this.articleList = articleList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pattern for the timestamp used to name each new jpg, so names only differ when taken in
		// different seconds.
		dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
		// imageFile is set only when external storage is mounted, and both photo paths build their
		// file paths from it; without it they open nothing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			imageFile = new File(Environment.getExternalStorageDirectory()
					+ "/myImage");
			// Creates the folder and any missing parents; the result is ignored, so a folder that
			// already exists is fine.
			imageFile.mkdirs();
		} else {
			Toast.makeText(getActivity(), "无sd卡", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View tripBlogView = inflater.inflate(R.layout.trip_blog_layout,
				container, false);

		// ================= 初始化控件
		mBlogScrollView = (MicroBlogScrollView) tripBlogView
				.findViewById(R.id.my_scroll_view);
		// The scroll view receives the host activity before the layout is returned.
		mBlogScrollView.setmActivity(getActivity());
		fullScreenLayout = (LinearLayout) tripBlogView
				.findViewById(R.id.topPhotoLayout);
		photoTakenByPhoneLayout = (RelativeLayout) tripBlogView
				.findViewById(R.id.layout_photo_by_phone_taken_container);
		photoTakenByPhoneLayout.setOnClickListener(this);

		photoTakenByAlbumLayout = (RelativeLayout) tripBlogView
				.findViewById(R.id.layout_photo_by_album_taken_container);
		photoTakenByAlbumLayout.setOnClickListener(this);

		addPhotoBtn = (ImageView) tripBlogView.findViewById(R.id.addPhotoBtn);
		// These four views all route their clicks to onClick below.
		fullScreenLayout.setOnClickListener(this);
		addPhotoBtn.setOnClickListener(this);
		// ================== 获取抽屉布局
		drawle = (SlidingDrawer) tripBlogView.findViewById(R.id.upSlidingDrawer);
		return tripBlogView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View view) {
		// Four ids are handled; a click from any other view does nothing.
		switch (view.getId()) {
		case R.id.layout_photo_by_phone_taken_container:
			
			// Turns the add button from 45 degrees back to 0 around its centre in 300 ms;
			// fill-after leaves it at 0.
			RotateAnimation rotateReserveAnimationPhone=new RotateAnimation(45, 0, 
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f); 
					rotateReserveAnimationPhone.setDuration(300); 
					rotateReserveAnimationPhone.setRepeatCount(0);// -1表示设置动画循环播放
					rotateReserveAnimationPhone.setFillAfter(true);
					addPhotoBtn.startAnimation(rotateReserveAnimationPhone);
					
					// Attached right after startAnimation, which only schedules the animation for
					// later frames, so the end callback is still received.
					rotateReserveAnimationPhone.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							if (imageFile == null) {
								Toast.makeText(getActivity(), "无sd卡", Toast.LENGTH_SHORT).show();
								return;
							}
							String currMapName = dateFormat.format(new Date()) + ".jpg";
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Kept in a field because request 1's result reads it as the crop
							// input; the camera writes its picture here.
							file = new File(imageFile.getAbsolutePath() + "/"
									+ currMapName);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(file)); // 因为调用了相机，所以传出参数就要定义为
															// MediaStore.EXTRA_OUTPUT了
							startActivityForResult(cameraIntent, 1);
						}
				     });

			// The overlay and drawer close at once, while the camera opens only after the 300 ms
			// rotation ends.
			fullScreenLayout.setVisibility(View.GONE);
			drawle.close();
			// Reset so the next add-button tap takes the opening branch again.
			isRotate=false;
			break;
		case R.id.layout_photo_by_album_taken_container:
			
			RotateAnimation rotateReserveAnimationAlbum=new RotateAnimation(45, 0, 
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f); 
					rotateReserveAnimationAlbum.setDuration(300); 
					rotateReserveAnimationAlbum.setRepeatCount(0);// -1表示设置动画循环播放
					rotateReserveAnimationAlbum.setFillAfter(true);
					addPhotoBtn.startAnimation(rotateReserveAnimationAlbum);
					
					rotateReserveAnimationAlbum.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							if (imageFile == null) {
								Toast.makeText(getActivity(), "无sd卡", Toast.LENGTH_SHORT).show();
								return;
							}
							File albumFile = new File(imageFile.getAbsolutePath() + "/"+dateFormat.format(new Date()) + ".jpg");
							Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
							albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
							albumIntent.setType("image/*");
							// Asks for a 1:1 crop scaled to 80 by 80 pixels.
							albumIntent.putExtra("crop", "true");
							albumIntent.putExtra("aspectX", 1);
							albumIntent.putExtra("aspectY", 1);
							albumIntent.putExtra("outputX", 80);
							albumIntent.putExtra("outputY", 80);
							// The crop comes back in the "data" extra because return-data is true.
							// The result for request 3 reads that extra, else the picked address.
							albumIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(albumFile
									.getAbsolutePath())));
							albumIntent.putExtra("outputFormat", "JPEG");
							albumIntent.putExtra("return-data", true);
							// The result arrives in onActivityResult under request code 3.
							startActivityForResult(albumIntent, 3);
						}
				     });

			drawle.close();
			fullScreenLayout.setVisibility(View.GONE);
			isRotate=false;
			break;

		// Tapping the overlay closes everything: fade out, rotate back from 135 degrees and slide
		// the drawer shut.
		case R.id.topPhotoLayout:

			Animation overlayFadeOutAnimation = AnimationUtils.loadAnimation(
					getActivity(), R.anim.alpha_animation2);
			fullScreenLayout.setAnimation(overlayFadeOutAnimation);
			fullScreenLayout.setVisibility(View.GONE);

			RotateAnimation rotateReserveAnimationTop = new RotateAnimation(135, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateReserveAnimationTop.setDuration(500);
			rotateReserveAnimationTop.setRepeatCount(0);
			rotateReserveAnimationTop.setFillAfter(true);
			addPhotoBtn.startAnimation(rotateReserveAnimationTop);
			isRotate = false;

			// animateClose only runs when the drawer is open.
			if (drawle != null)
				if (drawle.isOpened())
					drawle.animateClose();
			break;
		case R.id.addPhotoBtn:
			
			// Both fades are loaded on every tap, though each branch uses only one.
			final Animation fadeInAnimation = AnimationUtils.loadAnimation(
					getActivity(), R.anim.alpha_animation1);
			final Animation fadeOutAnimation = AnimationUtils.loadAnimation(
					getActivity(), R.anim.alpha_animation2);
             
			
			// Opening branch: fade the overlay in, turn the button 0 to 135 degrees and show the
			// drawer.
			if (!isRotate){
				
				
				
				fullScreenLayout.setAnimation(fadeInAnimation);
				fullScreenLayout.setVisibility(View.VISIBLE);
				
				RotateAnimation rotateAnimation = new RotateAnimation(0, 135,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(500);
				rotateAnimation.setRepeatCount(0);// -1表示设置动画循环播放
				rotateAnimation.setFillAfter(true);
				// view is the add button itself in this case.
				view.startAnimation(rotateAnimation);
				
				drawle.setVisibility(View.VISIBLE);
				
				isRotate = true;
			} else {
				
				// Closing branch: the fade-out is attached before the overlay is hidden, so the
				// hide is animated.
				fullScreenLayout.setAnimation(fadeOutAnimation);
				
				RotateAnimation rotateReserveAnimation = new RotateAnimation(135, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateReserveAnimation.setDuration(500);
				rotateReserveAnimation.setRepeatCount(0);// -1表示设置动画循环播放
				rotateReserveAnimation.setFillAfter(true);
				view.startAnimation(rotateReserveAnimation);
				
				fullScreenLayout.setVisibility(View.GONE);
				
				// The drawer stays visible; the toggle below is what slides it shut.
				drawle.setVisibility(View.VISIBLE);
				isRotate = false;
			}
			// Toggles in both branches, so the drawer's open state tracks isRotate only as long as
			// the two stay in step.
			drawle.animateToggle();   //切换抽屉布局
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 相机返回的data为空，所以,只能通过文件路径来获取图片资源
		 */
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(Uri.fromFile(file), "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 80);
			cropIntent.putExtra("outputY", 80);
			cropIntent.putExtra("return-data", true);

			startActivityForResult(cropIntent, 2);
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			String currentName = dateFormat.format(new Date()) + ".jpg";

			Bitmap selectedBitMap;
			try {
				// A picker that ignores the crop request returns only the picture's address.
				selectedBitMap = data.hasExtra("data") ? (Bitmap) extras.get("data") : BitmapUtil.scaleImage(data.getData(), getActivity());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			imageList = new ArrayList<Bitmap>();
			imageList.add(selectedBitMap);
			Intent intent = new Intent(getActivity(),
					MicroBlogPublishedActivity.class);
			// A one-bitmap list is sent under "listArgs"; the publishing screen reads it there.
			intent.putParcelableArrayListExtra("listArgs", imageList);
			startActivity(intent);
			// Replaces the default transition with the app's enter and exit animations.
			getActivity().overridePendingTransition(R.anim.activity_new,
					R.anim.activity_out);
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			// Request 2 reads only the "data" extra the crop screen returns because return-data
			// was set.
			Bitmap currentBitMap = (Bitmap) extras.get("data");
			imageList = new ArrayList<Bitmap>();
			imageList.add(currentBitMap);
			Intent intent = new Intent(getActivity(),
					MicroBlogPublishedActivity.class);
			intent.putParcelableArrayListExtra("listArgs", imageList);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new,
					R.anim.activity_out);
		}

	}
}
