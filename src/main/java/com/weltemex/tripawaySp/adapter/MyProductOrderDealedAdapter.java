/*
 * Binds a list of LeavewordInfo items to rows of a list view. Each row layout is inflated once and
 * its child views are cached in a ViewHolder stored as the view's tag. Every row shows the item's
 * update time and message, and only the last row hides its bottom divider.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.LeavewordInfo;
import com.weltemex.tripawaySp.view.image.RoundImageView;

import java.util.List;

public class MyProductOrderDealedAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the caller's later changes appear after
	 * notifyDataSetChanged; a null list makes getCount throw.
	 */
	private List<LeavewordInfo> LeavewordList;
	private Context mContext;
	private LayoutInflater inflator;

	public MyProductOrderDealedAdapter(List<LeavewordInfo> LeavewordList,
			Context mContext) {
		super();
		this.LeavewordList = LeavewordList;
		this.mContext = mContext;
		this.inflator = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return LeavewordList.size();
	}

	@Override
	public Object getItem(int position) {
		return LeavewordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids do not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		LeavewordInfo LeavewordListItem = LeavewordList.get(position);  //item对应的对象
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.item_my_product_order_deal_layout, null);
			holder.headIconIv = (RoundImageView) convertView.findViewById(R.id.product_order_deal_head_icon_iv);
			holder.orderDateTv = (TextView) convertView.findViewById(R.id.product_order_deal_date_tv);
			holder.customerNameTv = (TextView) convertView.findViewById(R.id.product_order_deal_customer_name_tv);
			holder.customerMessageTv = (TextView) convertView.findViewById(R.id.product_order_deal_customer_leave_message_tv);
			holder.orderBottomGrayDividerLayout = convertView.findViewById(R.id.product_order_deal_bottom_gray_divider);
			// The tag lets a recycled convertView skip the findViewById lookups in the else
			// branch.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row may come from the old last row
		// with its divider GONE; with 3 items only position 2 hides it.
		if (position == LeavewordList.size() -1) {
			holder.orderBottomGrayDividerLayout.setVisibility(View.GONE);
		}else {
			holder.orderBottomGrayDividerLayout.setVisibility(View.VISIBLE);
		}

		// Only date and message are bound; the head icon and customer name keep whatever the
		// layout defines.
		holder.orderDateTv.setText(LeavewordListItem.getUpdatetime());
		holder.customerMessageTv.setText(LeavewordListItem.getLeaveWord());

		return convertView;
	}

	private class ViewHolder{
		RoundImageView headIconIv;
		TextView orderDateTv;
		TextView customerNameTv;
		TextView customerMessageTv;
		View orderBottomGrayDividerLayout;
	}
}
