/*
 * Fills a grid with eight fixed cells, each built from the drawable and label at the same index of
 * two parallel arrays. Each cell's height is a quarter of the height given to the four-argument
 * constructor. The cell at position 2 shows a badge holding the static count string, unless that
 * string is "-1". Because the count is static, setNum changes it for every instance, and the
 * change appears only when getView runs again. When isOrg is true, the last cell's icon and label
 * are hidden.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;

public class HomeGridviewAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Index i of mImages and index i of mStrings together make cell i, so both arrays must keep
	 * the same length; getCount uses only mImages.length, which is 8.
	 */
	private int [] mImages = {R.drawable.my_newproduct,R.drawable.my_neworder,R.drawable.my_newmessage,R.drawable.my_tra,R.drawable.my_conten,R.drawable.my_newmicrotravel,R.drawable.my_newmoney,R.drawable.my_newclub};
	private String [] mStrings = {"我的产品","我的订单","消息","出行单","联系人","微游记","我的账户","挂靠"};
	/**
	 * Static, so it is shared by all grids. It must be non-null before position 2 is bound; the
	 * one-argument constructor does not set it, so setNum or the four-argument constructor has to
	 * run first.
	 */
	private  static String num ;

	/**
	 * Total grid height in pixels; it stays 0 with the one-argument constructor.
	 */
	private int mGVHeight;
	private boolean isOrg = false;
	
	public HomeGridviewAdapter (Context context){
		this.mContext = context;
	}
	
	public HomeGridviewAdapter(Context mContext, int mGVHeight,String count,boolean isOrg) {
		super();
		this.mContext = mContext;
		this.mGVHeight = mGVHeight;
		num = count;
		this.isOrg = isOrg;
	}
	
	public static void setNum(String num) {
		HomeGridviewAdapter.num = num;
	}
	
	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;  
        if(convertView == null){  
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homegridview, parent, false);  
            LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.homeItemId);
            ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
            // Integer division: a height of 802 gives 200-pixel cells. Setting it only when
            // inflating is enough, because recycled views keep it.
            params.height = mGVHeight/4;
            itemLayout.setLayoutParams(params);
            
            //布局优化 ViewHolder 缓存布局  
            holder = new ViewHolder();  
            holder.mImageView = (ImageView)convertView.findViewById(R.id.homeItemImg);  
            holder.mTextView = (TextView)convertView.findViewById(R.id.homeItemtv);  
            holder.hint_layout = (FrameLayout) convertView.findViewById(R.id.hint_layout);
            holder.count_txt = (TextView) convertView.findViewById(R.id.count_txt);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }  
      
        holder.mImageView.setImageResource(mImages[position]);  
        holder.mTextView.setText(mStrings[position]); 
        // Only the third cell (index 2) can show a badge. All other positions, and a count of
        // "-1", set GONE so that a recycled view drops an old badge.
        if (position == 2 && !num.equals("-1")) {
        	holder.hint_layout.setVisibility(View.VISIBLE);
        	holder.count_txt.setText(num);
		}else {
			holder.hint_layout.setVisibility(View.GONE);
		}
        
        // With isOrg set, the last of the eight cells keeps its slot in the grid but shows neither
        // icon nor label.
        if (isOrg && position == mImages.length-1) {
        	holder.mImageView.setVisibility(View.GONE);
        	holder.mTextView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	 class ViewHolder{  
		 ImageView mImageView;  
		 TextView mTextView;          
		 FrameLayout hint_layout;
		 TextView count_txt;
	 } 
}
