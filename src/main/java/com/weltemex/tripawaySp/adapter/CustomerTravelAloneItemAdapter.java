/*
 * Lists TravelAlone trip orders, showing a title image, code, product code, price, partner count,
 * start date with weekday, title and a status text with its colour. The adapter is also each row's
 * click listener. getView records the row position as the title image's tag, and onClick reads it
 * back to open TripOrdeDetailActivity with the matching order id. The same tag also tells getView
 * whether a recycled image view last showed this position.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.activity.TripOrdeDetailActivity;
import com.weltemex.tripawaySp.bean.TravelAlone;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.DateUtil;
import com.weltemex.tripawaySp.utils.EnumUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CustomerTravelAloneItemAdapter extends BaseAdapter implements View.OnClickListener {

	Context mContext;

	/**
	 * The empty list set here is replaced by the constructor argument.
	 */
	ArrayList<TravelAlone> lists = new ArrayList<TravelAlone>();

	public CustomerTravelAloneItemAdapter(Context mContext, ArrayList<TravelAlone> lists) {
		this.mContext = mContext;
		this.lists = lists;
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
		ViewHolder holder = null;
		TravelAlone tAlone = lists.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.customer_travel_alone_item, null);
			holder.titleimage = (ImageView) convertView.findViewById(R.id.titleimage);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.productCode = (TextView) convertView.findViewById(R.id.productCode);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.partnerNum = (TextView) convertView.findViewById(R.id.partnerNum);
			holder.beginDate = (TextView) convertView.findViewById(R.id.tvtime);
			holder.week = (TextView) convertView.findViewById(R.id.tvweek);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.status = (TextView) convertView.findViewById(R.id.status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The placeholder goes into the background while the loader sets the foreground image. The
		// background is reset only when the view is new or last showed another position, so a row
		// redrawn for its own position keeps its image.
		if (!StringUtils.isEmpty(tAlone.getProductNewInfo().getTitleImg())) {
			if (holder.titleimage.getTag() != null) {
				int boundPosition = (Integer) holder.titleimage.getTag();
				if (position != boundPosition) {
					holder.titleimage.setBackgroundResource(R.drawable.ic_launcher);
				}
			} else {
				holder.titleimage.setBackgroundResource(R.drawable.ic_launcher);
			}
			ImageLoader.getInstance().displayImage(Url.imgHost + tAlone.getProductNewInfo().getTitleImg(), holder.titleimage,
					AppConfig.options(R.drawable.ic_launcher));
		} else {
			holder.titleimage.setBackgroundResource(R.drawable.ic_launcher);
			// With no image URL, any pending load for this recycled view is cancelled and its
			// image cleared, so a late load cannot show another order's picture.
			ImageLoader.getInstance().cancelDisplayTask(holder.titleimage);
			holder.titleimage.setImageDrawable(null);
		}
		holder.code.setText(StringUtils.isEmpty(tAlone.getCode()) ? "" : tAlone.getCode());
		holder.partnerNum.setText(tAlone.getPartnerNum() == 0 ? "0" : String.valueOf(tAlone.getPartnerNum()));
		// An empty price is shown as "0.00".
		holder.price.setText(StringUtils.isEmpty(tAlone.getProductNewInfo().getPrice()) ? "0.00" : tAlone.getProductNewInfo().getPrice());
		holder.title.setText(StringUtils.isEmpty(tAlone.getTitle()) ? "" : tAlone.getTitle());
		holder.productCode.setText(StringUtils.isEmpty(tAlone.getProductNewInfo().getProductCode()) ? "" : tAlone.getProductNewInfo().getProductCode());
		// EnumUtil supplies both the text and the colour for the order status, which keeps the two
		// in step.
		EnumUtil.Status status = EnumUtil.getStatus(tAlone.getStatus(), mContext);

		holder.status.setText(status.getValue());
		holder.status.setTextColor(status.getColor());

		// 记录位置，供点击时取出对应数据
		holder.titleimage.setTag(position);

		String time = tAlone.getBeginDate();
		holder.week.setText(DateUtil.getWeek(DateUtil.formateDateToTime(time, "yyyy-MM-dd")));
		// The begin date must have at least eight characters in yyyyMMdd form, otherwise substring
		// throws; yyyyMMdd becomes yyyy/MM/dd.
		time = time.substring(0, 4) + "/" + time.substring(4, 6) + "/" + time.substring(6, 8);
		holder.beginDate.setText(time);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only a view whose id is travel_alone_item reacts, and it must contain the title image
		// whose tag holds the row position.
		switch (v.getId()) {
		case R.id.travel_alone_item:
			ImageView titleImage = (ImageView) v.findViewById(R.id.titleimage);
			// The position comes from the tag that getView wrote, so the click opens the order
			// shown in that row even after recycling.
			int position = (Integer) titleImage.getTag();
			Intent intent = new Intent(mContext, TripOrdeDetailActivity.class);
			intent.putExtra("id", lists.get(position).getId());
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	class ViewHolder {
		ImageView titleimage;
		TextView title;
		TextView code;
		TextView partnerNum;
		TextView beginDate;
		TextView week;
		TextView status;
		TextView price;
		TextView productCode;
	}

}
