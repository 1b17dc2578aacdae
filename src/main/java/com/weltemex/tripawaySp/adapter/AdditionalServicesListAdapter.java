/*
 * Shows a list of ResourceInfo services as rows of an icon and a name. The list can be swapped
 * through setAdditionalList, after which getCount and getView read the new list, but the adapter
 * does not notify its view by itself. Row widgets are looked up once and cached in a ViewHolder
 * stored as the row's tag.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.ResourceInfo;

import java.util.List;

public class AdditionalServicesListAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	private List<ResourceInfo> additionalList;
	private Context context;

	public List<ResourceInfo> getAdditionalList() {
		return additionalList;
	}

	public void setAdditionalList(List<ResourceInfo> additionalList) {
		this.additionalList = additionalList;
	}

	public AdditionalServicesListAdapter(Context context, List<ResourceInfo> additionalList) {
		this.context = context;
		this.additionalList = additionalList;
	}

	@Override
	public int getCount() {
		return additionalList.size();
	}

	@Override
	public Object getItem(int position) {
		return additionalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 控件缓存
	 */
	private class ViewHolder {
		/**
		 * 服务item图片显示
		 */
		public ImageView orderServiceIcon;
		/**
		 * 服务item文字显示
		 */
		public TextView orderServiceTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The inflater is created only when a new row has to be built; recycled rows never
			// need it.
			inflator = LayoutInflater.from(context);
			holder = new ViewHolder();
			// Inflating with a null root means layout params declared on the item layout's root
			// element are not applied.
			convertView = inflator.inflate(R.layout.item_product_order_detail_order_service_listview, null);
			holder.orderServiceIcon = (ImageView) convertView.findViewById(R.id.product_order_detail_order_service_img);
			holder.orderServiceTv = (TextView) convertView.findViewById(R.id.product_order_detail_order_service_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getimgType is used directly as a drawable resource id and set as the icon's background,
		// so it must name a valid resource.
		holder.orderServiceIcon.setBackgroundResource(additionalList.get(position).getimgType());
		holder.orderServiceTv.setText(additionalList.get(position).getServName());
		
		return convertView;
	}



}
