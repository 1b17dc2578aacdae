/*
 * Binds MySchedule entries to trip rows: cover image, order code, title, start date with weekday,
 * traveller count, dispatcher and a status label. getView fills every field and then calls
 * setStatus. Subclasses override setStatus to change only the status text and colour. The activity
 * passed in serves as the inflater context and as the resource source for subclasses.
 */
package com.weltemex.tripawaySp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.MySchedule;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.DateUtil;
import com.weltemex.tripawaySp.utils.EnumUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 派给我的行程（待处理）
 */
public class MytraAdapter extends BaseAdapter {

	/**
	 * Protected so that subclasses can read resources when they override setStatus.
	 */
	protected Activity mActivity;

	private List<MySchedule> lists;

	public MytraAdapter(Activity activity, List<MySchedule> list) {
		this.mActivity = activity;
		this.lists = list;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MySchedule schedule = lists.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_mytra, null);
			holder.image = (ImageView) convertView.findViewById(R.id.mytra_image);
			holder.code = (TextView) convertView.findViewById(R.id.mytra_code);
			holder.status = (TextView) convertView.findViewById(R.id.mytra_status);
			holder.title = (TextView) convertView.findViewById(R.id.mytra_title);
			holder.time = (TextView) convertView.findViewById(R.id.mytra_time);
			holder.week = (TextView) convertView.findViewById(R.id.mytra_week);
			holder.partnerNum = (TextView) convertView.findViewById(R.id.mytra_partnerNum);
			holder.dispatchedBy = (TextView) convertView.findViewById(R.id.mytra_dispatchedBy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image is reset to the launcher icon first, so a recycled row never shows the
		// previous schedule's cover. The remote image loads only when a product and its title
		// image path both exist.
		holder.image.setImageResource(R.drawable.ic_launcher);
		if (schedule.getProduct() != null && !StringUtils.isEmpty(schedule.getProduct().getTitleImg())) {
			ImageLoader.getInstance().displayImage(Url.imgHost + schedule.getProduct().getTitleImg(), holder.image,
					AppConfig.options(R.drawable.ic_launcher));
		}
		holder.code.setText("行程单号：" + schedule.getCode());
		holder.title.setText(schedule.getTitle());
		holder.time.setText(DateUtil.formateDateToTime(schedule.getBeginDate(), "yyyy/MM/dd"));
		// The weekday is computed from the start date reformatted as yyyy-MM-dd, while the visible
		// date uses yyyy/MM/dd.
		holder.week.setText(DateUtil.getWeek(DateUtil.formateDateToTime(schedule.getBeginDate(), "yyyy-MM-dd")));
		// An empty partner count shows as "0人出行". An empty dispatcher leaves the line blank
		// instead of showing a bare label.
		holder.partnerNum.setText((StringUtils.isEmpty(schedule.getPartnerNum()) ? "0" : schedule.getPartnerNum()) + "人出行");
		holder.dispatchedBy.setText(StringUtils.isEmpty(schedule.getDispatchedBy()) ? "" : "派单人：" + schedule.getDispatchedBy());
		setStatus(holder.status, schedule);
		return convertView;
	}

	/** 行程状态的文字和颜色 */
	protected void setStatus(TextView status, MySchedule schedule) {
		// A null type is passed as an empty string, and EnumUtil decides the text and colour for
		// it.
		EnumUtil.Status scheduleStatus = EnumUtil.getStatus(schedule.getType() == null ? "" : schedule.getType(), mActivity);
		status.setText(scheduleStatus.getValue());
		status.setTextColor(scheduleStatus.getColor());
	}

	class ViewHolder {
		ImageView image;
		TextView code;
		TextView status;
		TextView title;
		TextView time;
		TextView week;
		TextView partnerNum;
		TextView dispatchedBy;
	}
}
