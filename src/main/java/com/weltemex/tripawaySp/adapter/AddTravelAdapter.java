/*
 * Binds ExperienceDetail entries to rows showing the travel time, a "规模：N人" scale line and one
 * thumbnail. getView reuses rows through ViewHolder and picks the thumbnail from images first,
 * then from photoList. getExperienceDetalList returns the list field set in the constructor, so a
 * caller that changes it must call notifyDataSetChanged.
 */
package com.weltemex.tripawaySp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.ExperienceDetail;
import com.weltemex.tripawaySp.net.Url;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 一条旅行经历的详细经历（按天）：时间、规模和第一张图片
 */
public class AddTravelAdapter extends BaseAdapter {
	private Context mContext;
	private Activity mActivity;
	private List<ExperienceDetail> experienceDetalList;

	public AddTravelAdapter(Context context, Activity activity, List<ExperienceDetail> list) {
		this.mContext = context;
		this.mActivity = activity;
		this.experienceDetalList = list;
	}

	public List<ExperienceDetail> getExperienceDetalList() {
		return experienceDetalList;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty here.
		return experienceDetalList == null ? 0 : experienceDetalList.size();
	}

	@Override
	public Object getItem(int position) {
		return experienceDetalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.add_travel_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.travel_detail_img);
			holder.time = (TextView) convertView.findViewById(R.id.travel_detail_time);
			holder.scale = (TextView) convertView.findViewById(R.id.travel_detail_scale);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExperienceDetail detail = experienceDetalList.get(position);
		holder.time.setText(detail.getTravelTime());
		holder.scale.setText("规模：" + detail.getScale() + "人");
		// Example: a detail with no images but photoList [a, b] uses a. With neither, key stays
		// null and no load starts.
		String key = null;
		if (detail.getImages() != null && detail.getImages().size() > 0) {
			key = detail.getImages().get(0).getUrl();
		} else if (detail.getPhotoList() != null && detail.getPhotoList().size() > 0) {
			key = detail.getPhotoList().get(0);
		}
		// Clearing first keeps a recycled row from holding the previous item's picture when this
		// item has none.
		holder.img.setImageDrawable(null);
		if (key != null) {
			ImageLoader.getInstance().displayImage(Url.imgHost + key, holder.img,
					AppConfig.options(R.drawable.default_photo));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView time;
		TextView scale;
	}
}
