/*
 * Binds MyOrderInfo entries to order rows: number, time, period dates, price and status, plus the
 * product's title, description and cover, and the customer's avatar. Both images are loaded
 * asynchronously through Universal Image Loader's singleton. The cover URL is Url.imgHost plus the
 * product's image path, while the avatar URL is used exactly as stored. Each row maps the refund
 * code to a label and colours the status text. getItem returns only the position, so callers index
 * their own list.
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
import com.weltemex.tripawaySp.bean.MyOrderInfo;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.view.image.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private List<MyOrderInfo> list;
	private Context mContext;
	/**
	 * Set only by the three-argument constructor; it stays null with the two-argument one.
	 */
	private OnOrderDelListener listener;
	
	public MyOrderAdapter(List<MyOrderInfo> list, Context mContext,OnOrderDelListener listener) {
		super();
		this.list = list;
		this.mContext = mContext;
		this.listener = listener;
	}

	public MyOrderAdapter(List<MyOrderInfo> list, Context mContext) {
		super();
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list yields no rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the MyOrderInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myorder_item, parent, false);
			
			holder.orderNum = (TextView) convertView.findViewById(R.id.myorder_num);
			holder.orderTime = (TextView) convertView.findViewById(R.id.myorder_time);
			holder.orderPic = (ImageView) convertView.findViewById(R.id.myorder_pic);
			holder.orderTitle = (TextView) convertView.findViewById(R.id.myorder_itemtitle);
			holder.orderContent = (TextView) convertView.findViewById(R.id.myorder_itemcontent);
			holder.orderPeriodStart = (TextView) convertView.findViewById(R.id.myorder_periodstart);
			holder.orderPeriodEnd = (TextView) convertView.findViewById(R.id.myorder_periodend);
			holder.orderUserHeadIv = (RoundImageView) convertView.findViewById(R.id.myorder_itemicon);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.myorder_itemstatus);
			holder.orderEasy = (TextView) convertView.findViewById(R.id.myorder_itemreimburse);
			holder.orderPrice = (TextView) convertView.findViewById(R.id.myorder_itemprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resetting to the launcher icon first keeps a recycled row from showing the previous
		// order's cover while the new image loads.
		holder.orderPic.setImageResource(R.drawable.ic_launcher);
		
		// getMyProductInfo must return non-null here and again below. The URL is the image host
		// prefix followed by the relative title-image path.
		ImageLoader.getInstance().displayImage(Url.imgHost+list.get(position).getMyProductInfo().getTitleImg(), holder.orderPic);
		holder.orderNum.setText(list.get(position).getOrderNum());
		holder.orderTime.setText(list.get(position).getOrderTime());
		holder.orderTitle.setText(list.get(position).getMyProductInfo().getTitle());
		holder.orderContent.setText(list.get(position).getMyProductInfo().getDescription());
		holder.orderPeriodStart.setText(list.get(position).getPeriodStart());
		holder.orderPeriodEnd.setText(list.get(position).getPeriodEnd());
		// The customer, like the product, must be non-null. Its avatar URL is passed without the
		// host prefix.
		ImageLoader.getInstance().displayImage(list.get(position).getCustomer().getcHeadIconUrl(), holder.orderUserHeadIv);
		
   // The constant is compared first, so a null refund value falls through without throwing. Any
   // other value clears the text, so a recycled row does not keep the previous order's rule.
   if ("super".equals(list.get(position).getRefundEasy())) {
		// The four codes map from strictest to most flexible: "super" very strict, "high" strict,
		// "middle" moderate and "low" flexible.
		holder.orderEasy.setText("非常严格");
	   }else if ("high".equals(list.get(position).getRefundEasy())) {
			holder.orderEasy.setText("严格");
	   }else if ("middle".equals(list.get(position).getRefundEasy())) {
			holder.orderEasy.setText("适中");
	   }else if ("low".equals(list.get(position).getRefundEasy())) {
			holder.orderEasy.setText("灵活");
     }else{
			holder.orderEasy.setText("");
     }
   
    	holder.orderStatus.setText(list.get(position).getOrderStatusCh());
	    
	    // The status text must be non-null here. Rows whose status is "要求退订" get pink text, all
	    // others the layout's dark gray, so a recycled row does not keep the pink.
	    if (list.get(position).getOrderStatusCh().equals("要求退订")) {
	    	holder.orderStatus.setTextColor(mContext.getResources().getColor(R.color.pink));
		} else {
			holder.orderStatus.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
		}
	    // Price is shown as the stored string, with no formatting.
	    holder.orderPrice.setText(list.get(position).getPrice());
		return convertView;
	}
	
	 /**
	  * Callback for removing an order, identified by its order ID string.
	  */
	 public interface OnOrderDelListener{
	    	public void delOrderById(String orderId);
	    }

	
	class ViewHolder {
		TextView orderNum;
		TextView orderTime;
		ImageView orderPic;
		TextView  orderTitle;
		TextView orderContent;
		TextView orderPeriodStart;
		TextView orderPeriodEnd;
		RoundImageView orderUserHeadIv;
		TextView orderStatus;
		TextView orderEasy;
		TextView orderPrice;
	}

}
