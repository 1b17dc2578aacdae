/*
 * Binds ProductNewInfo entries to product rows: cover image, title, topics joined with " · ",
 * length in days and distance in km. For products whose receiveList is not empty, it also builds a
 * strip of user avatars sized to about 60% of the screen width, shows a "more" icon when they
 * overflow, and shows a count. Tapping the count opens ProductJoinMebActivity with the full user
 * list. An Activity is needed because getView reads display metrics from its window manager and
 * starts the next screen from it.
 */
package com.weltemex.tripawaySp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.activity.ProductJoinMebActivity;
import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyProductAdapter extends BaseAdapter {

	private List<ProductNewInfo> productList;
	/**
	 * Must be an Activity, not just a Context: getWindowManager and startActivity are called on it
	 * during binding.
	 */
	private Activity mContext;

	public MyProductAdapter(List<ProductNewInfo> producList, Activity mContext) {
		super();
		this.productList = producList;
		this.mContext = mContext;
	}

	public List<ProductNewInfo> getProductList() {
		return productList;
	}

	public void setProductList(List<ProductNewInfo> productList) {
		this.productList = productList;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ProductNewInfo productItem = productList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the layout_* attributes on the row's root are ignored.
			convertView = inflater.inflate(R.layout.item_myproduct, null);
			holder.myProductIconView = (ImageView) convertView
					.findViewById(R.id.product_logo_iv);
			holder.myProductNameTv = (TextView) convertView
					.findViewById(R.id.product_name_tv);
			holder.myProductLabelTv = (TextView) convertView
					.findViewById(R.id.my_product_label_tv);
			holder.myProductDaysTv = (TextView) convertView
					.findViewById(R.id.product_days_tv);
			holder.myProductMilesAwayTv = (TextView) convertView
					.findViewById(R.id.product_location_tv);
			holder.myProductOrderedContainer = (LinearLayout) convertView
					.findViewById(R.id.layout_myProduct_ordered_gridlist_container);
			holder.myProductItemContainer = (RelativeLayout) convertView
					.findViewById(R.id.myproduct_item);
			holder.myProductOrderedMoreIv = (ImageView) convertView
					.findViewById(R.id.myProduct_moreIv);
			holder.myProductOrderedNumberTv = (TextView) convertView
					.findViewById(R.id.myProduct_CountsTv);
			holder.myProductOrderedNumberContainer=(LinearLayout) convertView  
			        .findViewById(R.id.layout_myProduct_ordered_count_container);
			holder.myProductOrderLayout=(RelativeLayout) convertView.findViewById(R.id.layout_myProduct_ordered_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The launcher icon is reset on every bind. If getTitleImg is null, no load starts and the
		// row keeps that icon instead of a recycled cover.
		holder.myProductIconView.setImageResource(R.drawable.ic_launcher);
		if (productItem.getTitleImg() != null) {
			ImageLoader.getInstance().displayImage(
					Url.imgHost + productItem.getTitleImg(),
					holder.myProductIconView);
		}
		holder.myProductNameTv.setText(productItem.getTitle());

		String tagStr = "";

		// Adds " · " after every topic except the last: [A, B, C] gives "A · B · C", and an empty
		// list gives "". getTopics must be non-null.
		for (int i = 0; i < productItem.getTopics().size(); i++) {
			if (i != (productItem.getTopics().size() - 1)) {
				tagStr += productItem.getTopics().get(i) + " · ";
			} else {
				tagStr += productItem.getTopics().get(i);
			}
		}
		holder.myProductLabelTv.setText(tagStr);

		holder.myProductDaysTv.setText(productItem.getDays() + "天");

		// An empty distance is shown as "0km"; "3.2" is shown as "3.2km".
		holder.myProductMilesAwayTv.setText(StringUtils.isEmpty(productItem
				.getDistance()) ? "0km" : productItem.getDistance() + "km");
		
		// The row may be recycled with the previous product's avatars still attached. Without
		// clearing them, head views would pile up on every bind.
		holder.myProductOrderedContainer.removeAllViews();  
        // Must be non-null. It is final so the click listener below can capture this row's list.
        final ArrayList<UserInfo> list = productItem.getReceiveList(); 
        if(list.size()>0){
        	  holder.myProductOrderLayout.setVisibility(View.VISIBLE); 
        	  
              DisplayMetrics dm = new DisplayMetrics();  
              mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);  
              
              // Pixel budget for the avatar strip: on a screen 1080 pixels wide this is 648.0.
              double width = dm.widthPixels* 0.6 ;

              // Assumed avatar slot width, in the same pixel units as the budget.
              int avatarWidth = 80;
              
        	// The budget is compared with the width of all avatars: 9 users need 720 > 648, which
        	// takes the limited branch and shows "more"; 8 users need 640, which fits, so all are
        	// added.
        	if(list.size()*avatarWidth > width){
              holder.myProductOrderedMoreIv.setVisibility(View.VISIBLE);  
    
                 for(int i = 0 ; i<list.size(); i++)  
                 {  
                      
                     // The loop stops once i*80 exceeds the budget. With 648, indices 0 to 8 pass
                     // (8*80 = 640), so 12 users give 9 head views.
                     if( i *avatarWidth > width)  
                     {  
                           
                         break;  
                     }  
                     else  
                     {  
                         View orderedHeadItemView = inflater.inflate(R.layout.item_myproduct_ordered_headitem, null);
                         holder.myProductOrderedContainer.addView(orderedHeadItemView); 
                         // An empty avatar path gets the default photo directly. Otherwise the
                         // image loads from the host-prefixed path, with options built from the
                         // same default photo.
                         if(!StringUtils.isEmpty(list.get(i).getAvatar())){
                         	ImageLoader.getInstance().displayImage(Url.imgHost + list.get(i).getAvatar(),(ImageView)orderedHeadItemView.findViewById(R.id.myProduct_ordered_iv),AppConfig.options(R.drawable.user_defult_photo));
                         }else{
                         	((ImageView)orderedHeadItemView.findViewById(R.id.myProduct_ordered_iv)).setImageResource(R.drawable.user_defult_photo);
                         }
                     }  


                }  
              }else{  
                  for(int i = 0 ; i<list.size(); i++)  
                 {  
                 
                     View orderedHeadItemView = inflater.inflate(R.layout.item_myproduct_ordered_headitem, null);
                     holder.myProductOrderedContainer.addView(orderedHeadItemView); 
                      if(!StringUtils.isEmpty(list.get(i).getAvatar())){
                     	ImageLoader.getInstance().displayImage(Url.imgHost + list.get(i).getAvatar(),(ImageView)orderedHeadItemView.findViewById(R.id.myProduct_ordered_iv),AppConfig.options(R.drawable.user_defult_photo));
                     }else{
                     	((ImageView)orderedHeadItemView.findViewById(R.id.myProduct_ordered_iv)).setImageResource(R.drawable.user_defult_photo);
                     }

                } 

              }  
              // Shows the total number of users, not just the avatars that fit.
              holder.myProductOrderedNumberTv.setText(list.size() +"");

              // The listener is replaced on every bind so that a recycled row opens the current
              // product's users. putParcelableArrayListExtra needs UserInfo to be Parcelable.
              holder.myProductOrderedNumberContainer.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View v) {
  					Intent intent = new Intent(mContext, ProductJoinMebActivity.class);
  					intent.putParcelableArrayListExtra("userList", list);
  					mContext.startActivity(intent);
  				}
  			});
        }else{
        	// Products without receivers hide the whole avatar section, including the count.
        	holder.myProductOrderLayout.setVisibility(View.GONE);
        }
		return convertView;
	}

	private class ViewHolder {
		ImageView myProductIconView;
		TextView myProductNameTv;
		TextView myProductLabelTv;
		TextView myProductDaysTv;
		TextView myProductMilesAwayTv;
		RelativeLayout myProductItemContainer;
		LinearLayout myProductOrderedContainer;
		ImageView myProductOrderedMoreIv;
		TextView myProductOrderedNumberTv;
		LinearLayout myProductOrderedNumberContainer;
		RelativeLayout myProductOrderLayout;
	}
}
