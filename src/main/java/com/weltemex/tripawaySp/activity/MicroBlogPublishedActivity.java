/*
 * Shows the bitmaps passed in the listArgs extra in a grid, one item_trip_blog_photo cell per
 * bitmap, through an inner adapter that reads the imageList field.
 */
package com.weltemex.tripawaySp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.utils.AppManager;

import java.util.ArrayList;

/**
 * 发布微游记：显示选好的图片
 */
public class MicroBlogPublishedActivity extends BaseActivity {
	private ArrayList<Bitmap> imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro_blog_published);
		setSecondTitle(R.string.micro_blog_published_title);
		AppManager.getAppManager().addActivity(this);
		imageList = getIntent().getParcelableArrayListExtra("listArgs");
		// A missing extra becomes an empty list, so the adapter's size and get calls never see
		// null.
		if (imageList == null) {
			imageList = new ArrayList<Bitmap>();
		}
		GridView photoGv = (GridView) findViewById(R.id.micro_blog_published_gv);
		photoGv.setAdapter(new PhotoAdapter());
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused; only the bitmap is set per position.
			if (convertView == null) {
				convertView = LayoutInflater.from(MicroBlogPublishedActivity.this).inflate(R.layout.item_trip_blog_photo, parent, false);
			}
			ImageView photo = (ImageView) convertView.findViewById(R.id.item_blog_photo);
			photo.setImageBitmap(imageList.get(position));
			return convertView;
		}
	}
}
