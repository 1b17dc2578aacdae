/*
 * Renders a list of string maps as two kinds of rows, selected by the map's "type" value. Type "1"
 * gives an order summary row with count, state, paid price and remaining balance. Any other value,
 * or none, gives a traveller row with name, sex and id. getItemViewType and getViewTypeCount make
 * the list view recycle each layout only into rows of the same type, so getView can rely on the
 * holder fields filled by the branch that inflated the view.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouristAdapter extends BaseAdapter {

	private Context mcontext;
	private List<HashMap<String, String>> mapList;
	private boolean isService;

	public TouristAdapter(Context mContext, List<HashMap<String, String>> mapList) {
		super();
		this.mcontext = mContext;
		this.mapList = mapList;
	}

	@Override
	public int getCount() {
		return mapList.size();
	}


	@Override
	public Object getItem(int position) {
		return mapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// A null or unrecognised type falls back to 0, the traveller layout; results must stay
		// within 0 to getViewTypeCount()-1.
		String type=mapList.get(position).get("type");
		if(type!=null){
		if (type.equals("0")) {
			return 0;
		} else if (type.equals("1")) {
			return 1;
		}
		}
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, 0 and 1.
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup container) {

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflator = LayoutInflater.from(mcontext);
			holder = new ViewHolder();

			// Only this layout's four fields are filled; the other layout's fields stay null,
			// which works because recycled views return with the same type.
			if(getItemViewType(position)==1){
				convertView = inflator.inflate(R.layout.item_tourist_info_layout1, null);
				holder.num = (TextView)convertView.findViewById(R.id.num);
				holder.state = (TextView)convertView.findViewById(R.id.state);
				holder.price = (TextView)convertView.findViewById(R.id.price);
				holder.deposit = (TextView)convertView.findViewById(R.id.deposit);
			}else{
				convertView = inflator.inflate(R.layout.item_tourist_info_layout, null);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.sex = (TextView)convertView.findViewById(R.id.sex);
				holder.id = (TextView)convertView.findViewById(R.id.id);
				holder.sexIcon=(ImageView)convertView.findViewById(R.id.sexIcon);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> user = mapList.get(position);
		
		if(getItemViewType(position)==1){
			// An empty value clears its field, so a reused row keeps no text from its previous item.
			if (!StringUtils.isEmpty(user.get("num")))
				holder.num.setText(user.get("num")+"人");
			else
				holder.num.setText("");
			if (!StringUtils.isEmpty(user.get("state")))
				holder.state.setText(user.get("state"));
			else
				holder.state.setText("");
			if (!StringUtils.isEmpty(user.get("price")))
				holder.price.setText("已支付：￥"+user.get("price"));
			else
				holder.price.setText("");
			if (!StringUtils.isEmpty(user.get("deposit"))){
				// A value of "0" is shown in grey and any other non-empty value in the highlight
				// colour; e.g. "120" is highlighted. The colour is set in both branches because
				// rows are recycled.
				if(!user.get("deposit").equals("0")){
					holder.deposit.setTextColor(Color.parseColor("#ff5f5f"));
				}else{
					holder.deposit.setTextColor(Color.parseColor("#666666"));
				}
				holder.deposit.setText("剩余尾款：￥"+user.get("deposit"));
			}else{
				holder.deposit.setText("");
			}
		}else{
			if (!StringUtils.isEmpty(user.get("name")))
				holder.name.setText(user.get("name"));
			else
				holder.name.setText("");
			// Only "1" and "0" set the label and icon; any other non-empty value leaves both as
			// the view held them before.
			if (!StringUtils.isEmpty(user.get("sex"))) {
				holder.sex.setVisibility(View.VISIBLE);
				if (user.get("sex").equals("1")) {
					holder.sex.setText("（男）");
					holder.sexIcon.setImageResource(R.drawable.man);
				} else if (user.get("sex").equals("0")) {
					holder.sex.setText("（女）");
					holder.sexIcon.setImageResource(R.drawable.woman);
				}
			}else{
				// INVISIBLE keeps the label's space in the layout, unlike GONE, and the icon falls
				// back to the male drawable.
				holder.sex.setVisibility(View.INVISIBLE);
				holder.sexIcon.setImageResource(R.drawable.man);
			}
			if (!StringUtils.isEmpty(user.get("id")))
			holder.id.setText(user.get("id"));
			else
				holder.id.setText("");
		}

		return convertView;
	}

	private class ViewHolder {
		 TextView name;
		 TextView sex;
		 TextView id;
		 TextView state;
		 TextView num;
		 TextView price;
		 TextView deposit;
		 ImageView sexIcon;
	}

}
