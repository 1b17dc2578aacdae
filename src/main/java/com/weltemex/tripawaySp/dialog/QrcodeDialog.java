/*
 * Bottom-anchored, full-width dialog that shows a user's nickname, avatar and a QR code encoding a
 * share address built from the user id, and can save that code as a PNG. onCreate sets the layout
 * and finds the views, so setUserInfo must be called after the dialog has been created through
 * show or create. The save button encodes the code again from the stored user and hands the bitmap
 * to saveBitmap. saveBitmap writes into the folder that onCreate prepared on external storage.
 */
package com.weltemex.tripawaySp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.DensityUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.weltemex.tripawaySp.zxing.encode.EncodingHandler;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: QrcodeDialog.java
 * 
 * 
 */
public class QrcodeDialog extends AlertDialog {
	private Context context;
	private ImageView qrcode;
	private TextView clubName;
	private ImageView clubIcon;
	private LinearLayout product_service_share_button;
	private UserInfo userInfo;
	/**
	 * Side of the square QR bitmap in pixels, converted from 197 dp, used for both the on-screen
	 * code and the saved code.
	 */
	private int widthAndHeight;
	/**
	 * Folder for saved codes. It stays null when external storage is not mounted, which the save
	 * button checks.
	 */
	private File imageFile;
	private SimpleDateFormat dateFormat;

	public QrcodeDialog(Context context) {
		super(context);
		this.context = context;
		widthAndHeight = DensityUtil.dip2px(context, 197.0F);
	}

	/**
	 * userInfo must not be null. An empty nickname clears the label instead of leaving earlier
	 * text. A WriterException leaves the QR view unchanged. Without an avatar, clubIcon keeps
	 * whatever it already showed.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;

		if (!StringUtils.isEmpty(userInfo.getNickname())) {
			clubName.setText(userInfo.getNickname());
		} else {
			clubName.setText("");
		}

		try {
			qrcode.setImageBitmap(EncodingHandler.createQRCode("http://www.app.example/site/wap/share.do?token=" + userInfo.getUserId(), widthAndHeight));
		} catch (WriterException e) {
			e.printStackTrace();
		}

		if (!StringUtils.isEmpty(userInfo.getAvatar())) {
			ImageLoader.getInstance().displayImage(Url.imgHost + userInfo.getAvatar(), clubIcon,
					AppConfig.options(R.drawable.user_defult_photo));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Names saved files by date and time down to the second, so two saves within the same
		// second use the same file name.
		dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			// The folder sits directly under the root of external storage.
			imageFile = new File(android.os.Environment.getExternalStorageDirectory() + "/myImage");
			imageFile.mkdirs();
		}

		Window window = getWindow();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = 0;
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			width = wm.getDefaultDisplay().getWidth();
		} else {
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);
			width = point.x;
		}

		window.setGravity(Gravity.BOTTOM);
		// Copies the current attributes and overrides only the width, so the window spans the
		// display while keeping its other settings.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = width;
		getWindow().setAttributes(lp);
		// The views looked up below exist only after this layout is set.
		window.setContentView(R.layout.qrcode_layout);

		clubName = (TextView) window.findViewById(R.id.club_name);
		clubIcon = (ImageView) window.findViewById(R.id.club_icon);
		qrcode = (ImageView) window.findViewById(R.id.qrcode);
		
		product_service_share_button = (LinearLayout) window.findViewById(R.id.product_service_share_button);
		product_service_share_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved without the folder, nor until setUserInfo has supplied a user.
				if (imageFile == null) {
					ToastUtil.showToast(context, "存储卡不可用");
				} else if (userInfo != null) {
					try {
						saveBitmap(EncodingHandler.createQRCode("http://www.app.example/site/wap/share.do?token=" + userInfo.getUserId(), widthAndHeight));
						ToastUtil.showToast(context, "已保存在目录" + imageFile.getAbsolutePath());
					} catch (WriterException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		ImageView cancel = (ImageView) window.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * 
	 * 将二维码保存到本地
	 * 
	 * @param bm
	 */
	public void saveBitmap(Bitmap bm) {

		// Needs imageFile to be non-null and dateFormat to have been set in onCreate; the click
		// handler checks only the first.
		String qrcodeFileName = dateFormat.format(new Date()) + ".png";
		File file = new File(imageFile.getAbsolutePath() + "/" + qrcodeFileName);

		try {
			FileOutputStream out = new FileOutputStream(file);
			// For PNG the quality value 100 has no effect, because the format is lossless.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
