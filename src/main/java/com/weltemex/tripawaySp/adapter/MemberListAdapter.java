/*
 * Lists PartnerInfo entries, showing each entry's real name and ID number in a reused row.
 * setMemberList only swaps the list reference, so rows change only once notifyDataSetChanged is
 * called or the list view rebinds. getCount and getView read the list directly, so it must be
 * non-null.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.PartnerInfo;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {

	private Context context;
	private List<PartnerInfo> memberList;
	
	
	
	public MemberListAdapter(Context context, List<PartnerInfo> memberList) {
		super();
		this.context = context;
		this.memberList = memberList;
	}

	public List<PartnerInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<PartnerInfo> memberList) {
		this.memberList = memberList;
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
	   // Returns the PartnerInfo itself, so click handlers can read the member without a second
	   // lookup.
	   return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Inflating with a null parent means the layout_* attributes on the row's root are
			// ignored.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_order_detail_member_listview, null);
			holder = new ViewHolder();
			holder.relationshipTv = (TextView)convertView.findViewById(R.id.product_order_detail_member_relationship_tv);
			holder.memberNameTv = (TextView)convertView.findViewById(R.id.product_order_detail_member_name_tv);
			holder.numberTv = (TextView)convertView.findViewById(R.id.product_order_detail_member_number_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The name and the ID number both come from the PartnerInfo at this position, so the two
		// texts always describe the same member.
		holder.memberNameTv.setText(memberList.get(position).getRealName());
		holder.numberTv.setText(memberList.get(position).getIdNo());
		return convertView;
	}
	
	private class ViewHolder{
		private TextView relationshipTv;
		private TextView memberNameTv;
		private TextView numberTv;
	}

}
