/*
 * Feeds a ListView from a list of AccountWaterDetailItem entries, where each entry is either a
 * month title row or a single expense row. getView inflates one layout that holds both sections
 * and caches its widgets in a ViewHolder kept as the view's tag. On every call it shows exactly
 * one section, chosen by whether the item's month date is null. The list is held by reference, so
 * changes made by the caller show only after the adapter is notified.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.AccountWaterDetailItem;

import java.util.List;

public class AccountWaterExpenseDetailListAdapter extends BaseAdapter {
	private List<AccountWaterDetailItem> list;
	private Context mContext;

	/*
	 * AccountWaterExpenseDetailListAdapter的有参构造方法
	 */
	public AccountWaterExpenseDetailListAdapter(List<AccountWaterDetailItem> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay tied to an item when the list changes.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//布局缓存设置
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false lets the row keep the layout params from
			// its XML root while the ListView still does the attaching.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_water_detail_child_view_layout, parent, false);
			//每一笔消费的布局
			holder.accountExpenseChildContainer = (RelativeLayout) convertView.findViewById(R.id.account_water_expenses_detail_relative);
			//消费笔目的客户名字
			holder.accountCustomerNameTv = (TextView) convertView.findViewById(R.id.account_water_expenses_customer_name_tv);
			//消费服务订单号
			holder.accountCustomerNumberTv = (TextView) convertView.findViewById(R.id.account_water_expenses_customer_number_tv);
			//总消费金额
			holder.accountExpenseNumberTv = (TextView) convertView.findViewById(R.id.account_water_expenses_number_tv);
			//消费时间（精确到天）
			holder.accountDateTv = (TextView) convertView.findViewById(R.id.account_water_expenses_date_tv);
			//标题月份
			holder.accountExpenseDateContainer = (RelativeLayout) convertView.findViewById(R.id.account_water_expenses_date_relative);
			//标题月份
			holder.accountDateMonthTv = (TextView) convertView.findViewById(R.id.account_water_expenses_date_name_tv);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder stored by setTag above, so the
			// findViewById lookups are not repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		// A null month date marks an expense row; any non-null value, even an empty string, turns
		// the item into a month title. Both containers get their visibility set on every call
		// because a recycled view may last have shown the other kind of row.
		if (list.get(position).getMonthDate() == null) {
			holder.accountExpenseChildContainer.setVisibility(View.VISIBLE);
			holder.accountExpenseDateContainer.setVisibility(View.GONE);
			holder.accountCustomerNameTv.setText(list.get(position).getFromUser().getNickname());
			holder.accountCustomerNumberTv.setText(list.get(position).getOrderNo());
			holder.accountDateTv.setText(list.get(position).getRecordTime());
			holder.accountExpenseNumberTv.setText(list.get(position).getAmount());
			// The flag is compared as a string: "0" paints the amount dark green and "1" shadow
			// pink, and a null flag matches neither branch.
			if ("0".equals(list.get(position).getFlag())) {
				holder.accountExpenseNumberTv.setTextColor(mContext.getResources().getColor(R.color.dark_green));
			} else if ("1".equals(list.get(position).getFlag())) {
				holder.accountExpenseNumberTv.setTextColor(mContext.getResources().getColor(R.color.shadow_pink));
			}
		} else {
			holder.accountExpenseChildContainer.setVisibility(View.GONE);
			holder.accountExpenseDateContainer.setVisibility(View.VISIBLE);
			holder.accountDateMonthTv.setText(list.get(position).getMonthDate());
		}

		return convertView;
	}

	// 定义一个类来存储item的控件，优化加载显示
	class ViewHolder {
		//每一笔消费的布局
		RelativeLayout accountExpenseChildContainer;
		//消费笔目的客户名字
		TextView accountCustomerNameTv;
		//消费服务订单号
		TextView accountCustomerNumberTv;
		//总消费金额
		TextView accountExpenseNumberTv;
		//消费时间（精确到天）
		TextView accountDateTv;
		//标题月份
		RelativeLayout accountExpenseDateContainer;
		//标题月份
		TextView accountDateMonthTv;
	}


}
