package com.weltemex.tripawaySp.zxing.encode;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

public class EncodingHandler {
	public static Bitmap createQRCode(String text, int size) throws WriterException {
		return null;
	}
}
