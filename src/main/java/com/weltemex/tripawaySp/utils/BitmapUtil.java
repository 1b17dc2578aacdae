/*
 * Loads and transforms photos. The Uri overload of scaleImage downsamples while decoding, and the
 * Bitmap overload scales and rotates. getBitmapDegree reads the EXIF rotation, which callers can
 * pass to that overload as degree.
 */
package com.weltemex.tripawaySp.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtil {
	/** 图片的最大边长 */
	private static final int MAX_SIDE = 1024;

	/** 读取图片并按比例缩小，最长边不超过 MAX_SIDE */
	public static Bitmap scaleImage(Uri uri, Activity activity) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
		// The sample size doubles until the longer side divided by it is at most MAX_SIDE. A
		// 4000×3000 image gives 2000, then 1000, so sample is 4 and the result is about 1000×750.
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// A second stream is opened because the bounds-only pass consumed the first.
		return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri), null, options);
	}

	/** 缩放到给定大小并旋转 degree 度 */
	public static Bitmap scaleImage(Bitmap bitmap, int width, int height, int degree) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Rotation is applied after scaling, and createBitmap sizes the output to the transformed
		// bounds. So 800×600 scaled to 400×300 and rotated 90 gives a 300×400 bitmap.
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 照片的旋转角度（EXIF） */
	public static int getBitmapDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Flipped orientations, a missing tag and read errors all give 0.
		return 0;
	}
}
