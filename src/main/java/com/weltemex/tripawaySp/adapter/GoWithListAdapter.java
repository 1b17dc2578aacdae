/*
 * Shows travel-companion posts, one row each, with the author photo, author name, creation date,
 * destination, description and two people counts. Rows are inflated against the parent and reused
 * through ViewHolder. All seven fields are rewritten on every bind from the GoWithInfo at that
 * position.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.GoWithInfo;

import java.util.ArrayList;

/**
 * 结伴列表：发起人、时间、路线、描述和人数
 */
public class GoWithListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GoWithInfo> list;

	public GoWithListAdapter(Context context, ArrayList<GoWithInfo> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null, because getCount reads its size directly. It is the caller's
		// list, so changes to it need notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_go_with_list, parent, false);
			holder.authorPhoto = (ImageView) convertView.findViewById(R.id.author_photo);
			holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
			holder.createDate = (TextView) convertView.findViewById(R.id.create_date);
			holder.goWithAddress = (TextView) convertView.findViewById(R.id.destination_address);
			holder.goWithDes = (TextView) convertView.findViewById(R.id.go_with_des);
			holder.invitePeopleNum = (TextView) convertView.findViewById(R.id.invite_people_num);
			holder.responcePeopleNum = (TextView) convertView.findViewById(R.id.responce_people_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoWithInfo goWithInfo = list.get(position);
		// The author photo URL goes to the image loader as is, without the image host prefix the
		// other adapters add. The default user photo serves as the placeholder.
		ImageLoader.getInstance().displayImage(goWithInfo.getAuthorPhotoUrl(), holder.authorPhoto,
				AppConfig.options(R.drawable.user_defult_photo));
		holder.authorName.setText(goWithInfo.getAuthorName());
		holder.createDate.setText(goWithInfo.getCreateDate());
		holder.goWithAddress.setText(goWithInfo.getGoWithAddress());
		holder.goWithDes.setText(goWithInfo.getGoWithDes());
		// Both counts go through format string resources, so the resource text decides how each
		// number is worded, and the getter values fill the format argument.
		holder.invitePeopleNum.setText(mContext.getString(R.string.go_with_invite_people, goWithInfo.getInvitePeopleNum()));
		holder.responcePeopleNum.setText(mContext.getString(R.string.go_with_responce_people, goWithInfo.getResponcePeopleNum()));
		return convertView;
	}

	class ViewHolder {
		ImageView authorPhoto;
		TextView authorName;
		TextView createDate;
		TextView goWithAddress;
		TextView goWithDes;
		TextView invitePeopleNum;
		TextView responcePeopleNum;
	}
}
