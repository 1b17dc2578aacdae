package com.weltemex.tripawaySp.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.activity.BaseActivity;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 扫描组织的二维码（名片的分享地址，带组织的userId），挂靠该组织，
 * 返回 orgId、orgName、tel、logo 和 text（组织名称）
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private int previewWidth, previewHeight;
	private String lastText;// 上次处理过的二维码内容，同一内容不再处理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		AppManager.getAppManager().addActivity(this);
		setSecondTitle("扫一扫");
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		if (camera == null) {
			ToastUtil.showToast(this, "无法打开相机");
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// 预览帧（NV21，前 宽×高 个字节为亮度）中找二维码
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
							0, 0, previewWidth, previewHeight, false)))).getText();
		} catch (ReaderException e) {
			return;// 这一帧没有二维码
		}
		if (text.equals(lastText)) {
			return;
		}
		lastText = text;
		String orgId = orgIdOf(text);
		if (StringUtils.isEmpty(orgId)) {
			ToastUtil.showToast(this, "不是组织的二维码");
		} else {
			joinClub(orgId);
		}
	}

	/** 名片地址中的userId：share.do?token=userId 或 .../userId.html */
	private String orgIdOf(String text) {
		Uri uri = Uri.parse(text);
		if (!uri.isHierarchical()) {
			return null;
		}
		String last = uri.getLastPathSegment();
		if (!StringUtils.isEmpty(uri.getQueryParameter("token"))) {
			return uri.getQueryParameter("token");
		} else if (last != null && last.endsWith(".html")) {
			return last.substring(0, last.length() - 5);
		}
		return null;
	}

	private void joinClub(String orgId) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orgId", orgId);
			jsonObject.put("orgName", "");
			StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
			HttpUtil.post("http://app.travelclub.example/api/club/join", entity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							JSONObject data = response.optJSONObject("data");
							if ("00000".equals(response.optString("code")) && data != null) {
								Intent intent = new Intent();
								intent.putExtra("orgId", data.optString("orgId"));
								intent.putExtra("orgName", data.optString("orgName"));
								intent.putExtra("tel", data.optString("tel"));
								intent.putExtra("logo", data.optString("logo"));
								intent.putExtra("text", data.optString("orgName"));
								setResult(RESULT_OK, intent);
								finish();
								activityAnimationClose();
							} else {
								ToastUtil.showToast(CaptureActivity.this,
										response.optString("msg"));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
